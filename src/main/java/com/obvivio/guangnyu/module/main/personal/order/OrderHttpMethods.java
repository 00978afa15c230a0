/*
 * Wraps the order-related Retrofit service in a lazily created singleton. Each public method calls
 * one OrdereApiService endpoint with the caller's form params, applies the shared
 * RxSchedulers.obcompose() transformer and subscribes the given Observer. The request therefore
 * starts at once, and every outcome reaches the caller only through that observer.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class OrderHttpMethods {

    private OrdereApiService service;

    /**
     * Runs once, on the first getInstance call; GuangYuApp.retrofit must already be set by then.
     */
    private OrderHttpMethods() {
        service = GuangYuApp.retrofit.create(OrdereApiService.class);
    }

    public static OrderHttpMethods getInstance() {
        return signalInstance.instance;
    }

    /**
     * Holder-class idiom: the JVM initializes this class on first access, which makes creation
     * lazy and thread-safe without locking.
     */
    private static class signalInstance {
        static final OrderHttpMethods instance = new OrderHttpMethods();
    }

    /**
     * Only couponList and orderList pass typed Data payloads; the other methods give the observer
     * untyped Data to read.
     */
    public void couponList(Observer<Data<Coupon>> observer, Map<String, String> params) {
        service.couponList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void getDefaultAddress(Observer<Data> observer, Map<String, String> params) {
        service.getDefaultAddress(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * Method names do not always match the service's: getOrderPrice calls orderPrice, and the two
     * payment methods call zhifubaoPay and wexinPay.
     */
    public void getOrderPrice(Observer<Data> observer, Map<String, String> params) {
        service.orderPrice(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void orderxiadan(Observer<Data> observer, Map<String, String> params) {
        service.orderxiadan(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void orderList(Observer<Data<OrderItem>> observer, Map<String, String> params) {
        service.orderList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void applyQuitGoods(Observer<Data> observer, Map<String, String> params) {
        service.applyQuitGoods(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void confirmOrder(Observer<Data> observer, Map<String, String> params) {
        service.confirmOrder(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void orderDetail(Observer<Data> observer, Map<String, String> params) {
        service.orderDetail(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void delOrder(Observer<Data> observer, Map<String, String> params) {
        service.delOrder(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void zhiFuBaoPay(Observer<Data> observer, Map<String, String> params) {
        service.zhifubaoPay(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void weiXinPay(Observer<Data> observer, Map<String, String> params) {
        service.wexinPay(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }
}
