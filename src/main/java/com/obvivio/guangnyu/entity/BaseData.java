package com.obvivio.guangnyu.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the server's reply envelope. They live in this class without a type parameter,
 * so a caller holding a raw Data still gets getList's own element type. data holds the raw JSON
 * text of "data" (a string value without its quotes), and getObject and getList parse it on each
 * call.
 */
public class BaseData {

    private int status;
    private String msg;
    private String data;
    /**
     * Only the createOrder reply carries it, next to data.
     */
    private String orderId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * data parsed as a JSON object; data that is an array makes it throw.
     */
    public JSONObject getObject() {
        return JSON.parseObject(data);
    }

    /**
     * data parsed as a JSON array of elementType, in a list the caller may change. A missing or empty data
     * gives an empty list.
     */
    public <E> List<E> getList(Class<E> elementType) {
        if (data == null || data.isEmpty()) {
            return new ArrayList<>();
        }
        return JSON.parseArray(data, elementType);
    }
}
