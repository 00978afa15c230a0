package com.obvivio.guangnyu.entity;

/**
 * An order in a list. orderStatus is one of "-1" and "1" to "5"; returnType is "1" return or "2"
 * exchange; goods holds the order's goods as JSON array text.
 */
public class OrderItem {

    private Integer orderId;
    private String orderNo;
    private String needPay;
    private String goods;
    private String orderStatus;
    private String returnType;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }
}
