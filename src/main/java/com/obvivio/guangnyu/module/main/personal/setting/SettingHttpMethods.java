/*
 * Wraps SettingApiService in a lazily built singleton. Each method takes an observer and, where
 * needed, the form-field map. It starts the matching request, passes it through the shared
 * RxSchedulers.obcompose transformer and subscribes the observer, so callers only handle the
 * callbacks.
 */
package com.obvivio.guangnyu.module.main.personal.setting;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class SettingHttpMethods {
    /**
     * Created when the singleton is built, so GuangYuApp.retrofit must already be set by the first
     * getInstance call.
     */
    private SettingApiService service = GuangYuApp.retrofit.create(SettingApiService.class);

    private SettingHttpMethods() {
    }

    public static SettingHttpMethods getInstance() {
        return signalInstance.instance;
    }

    /**
     * 关于我们
     */
    public void aboutUs(Observer<Data> subscriber){
        service.aboutUs()
                .compose(RxSchedulers.<Data>obcompose())
                .subscribe(subscriber);
    }

    /**
     * 重置密码
     */
    public void resetPassword(Observer<Data> subscriber, Map<String, String> map){
        service.resetPassword(map)
                .compose(RxSchedulers.<Data>obcompose())
                .subscribe(subscriber);
    }
    /**
     * 获取发票订单列表
     */
    public void getBillList(Observer<Data<OrderItem>> subscriber, Map<String, String> map){
        service.billList(map)
                .compose(RxSchedulers.<Data<OrderItem>>obcompose())
                .subscribe(subscriber);
    }

    /**
     * 申请发票
     */
    public void addBill(Observer<Data> subscriber, Map<String, String> map){
        service.addBill(map)
                .compose(RxSchedulers.<Data>obcompose())
                .subscribe(subscriber);
    }
    public void updateUserTel(Observer<Data> subscriber, Map<String,String> map){
        service.updateUserTel(map)
                .compose(RxSchedulers.<Data>obcompose())
                .subscribe(subscriber);
    }

    /**
     * Holder class: the JVM initializes it only once, on first access from getInstance, so all
     * callers share one instance without explicit locking.
     */
    private static class signalInstance {
        static final SettingHttpMethods instance = new SettingHttpMethods();
    }
}
