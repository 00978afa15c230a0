/*
 * Lazily created singleton wrapping the Retrofit-built CouponApiService. Each method takes the
 * caller's Observer and request map, applies the shared RxSchedulers transformer and subscribes at
 * once, so the request starts on the call.
 */
package com.obvivio.guangnyu.module.main.personal.coupon;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class CouponHttpMethods {

    private CouponApiService service;

    private CouponHttpMethods() {
        service = GuangYuApp.retrofit.create(CouponApiService.class);
    }

    public static CouponHttpMethods getInstance() {
        return signalInstance.instance;
    }

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialization runs that once, so GuangYuApp.retrofit must already be set by then.
     */
    private static class signalInstance {
        static final CouponHttpMethods instance = new CouponHttpMethods();
    }

    public void userCouponList(Observer<Data<Coupon>> observer, Map<String, String> map) {
        service.userCouponList(map)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    public void couponNum(Observer<Data> observer, Map<String, String> map) {
        service.couponNum(map)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }
}
