/*
 * Wraps the Retrofit-generated PersonalCenterApiService in a lazily created singleton and gives
 * the personal-center screens one call per request. Each method builds the request Observable from
 * the service, applies RxSchedulers.obcompose() and subscribes the caller's Observer. No method
 * returns a value: results and errors reach the caller only through that observer's callbacks.
 * Methods that take a map pass it on to the service unchanged as the request parameters.
 */
package com.obvivio.guangnyu.module.main.personal;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.Message;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class PersonalCenterHttpMethods {
    private PersonalCenterApiService service;
    /**
     * 获取单例
     */
    public static PersonalCenterHttpMethods getInstance(){
        // The holder class is loaded on the first call, so the single instance is built lazily,
        // and the JVM runs class initialization once even under concurrent calls.
        return signalInstance.instance;
    }

    /**
     * 使用静态内部类实现的单列
     */
    private static class signalInstance {
        static final PersonalCenterHttpMethods instance = new PersonalCenterHttpMethods();
    }
    private PersonalCenterHttpMethods()
    {
        // GuangYuApp.retrofit must already be set when getInstance is first called, because the
        // service proxy is created here exactly once and reused by every later call.
        service=GuangYuApp.retrofit.create(PersonalCenterApiService.class);

    }



    /**
     * Takes no parameters. The observer gets the untyped Data response.
     */
    public void serviceQQ(Observer<Data> observer) {
        service.serviceQQ().compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //我的收藏 和 浏览记录 公用
    public void starOrHistory(Observer<Data<Goods>> observer, Map<String, String> request) {
        service.getHistoryList(request).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //退货 列表
    public void returnGoodsList(Observer<Data<OrderItem>> observer, Map<String, String> params) {
        // The params map goes to the service as is. The caller chooses the keys the server
        // expects.
        service.returnGoodsList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //退货详情
    public void returnDetails(Observer<Data> observer, Map<String, String> params) {
        service.returnDetails(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //消息列表
    public void messaageList(Observer<Data<Message>> observer, Map<String, String> params) {
        service.messageList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //消息详情
    public void messageDetail(Observer<Data> observer, Map<String, String> params) {
        service.messageDetail(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //app下载 分享
    public void appDownlaodShare(Observer<Data<String>> observer) {
        service.AppDownlaodShare().compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //app是否有未阅读消息
    public void isHasMessageRead(Observer<Data> observer, Map<String, String>params) {
        service.isHasMessageRead(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * Typed like the favorites and history call, so the observer receives Data of Goods.
     */
    public void cartCheck(Observer<Data<Goods>> observer,Map<String, String> request) {
        service.cartCheck(request).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //个人中心 各种订单状态数量 的统计
    public void orderStatusNumCheck(Observer<Data> observer,Map<String, String> params) {
        service.countEachOrderStatus(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

}
