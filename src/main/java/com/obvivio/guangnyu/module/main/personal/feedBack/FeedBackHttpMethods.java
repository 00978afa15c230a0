/*
 * Wraps FeedBackApiService in a lazily created singleton. Each method builds the request
 * Observable, applies RxSchedulers.obcompose and subscribes the caller's observer. Results
 * therefore reach the caller only through that observer, and no method returns anything.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FeedBack;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class FeedBackHttpMethods {
    /**
     * The nested holder class is initialized on the first getInstance call. The JVM runs class
     * initialization once, so only one instance is ever built, even with concurrent callers.
     */
    private static class signalInstance {
        static final FeedBackHttpMethods instance = new FeedBackHttpMethods();
    }

    /**
     * 实现FeedBackHttpMethods单例
     */
    private FeedBackHttpMethods() {
    }

    public static FeedBackHttpMethods getInstance() {
        return signalInstance.instance;
    }

    /**
     * The service is created together with the singleton, so GuangYuApp.retrofit must already be
     * set before the first getInstance call.
     */
    private FeedBackApiService service = GuangYuApp.retrofit.create(FeedBackApiService.class);

    public void addFeedBack(Observer<Data> observer, Map<String, String> params) {
        service.addFeedBack(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void feedBackList(Observer<Data<FeedBack>> observer, Map<String, String> params) {
        service.feedBackList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void feedBackDetail(Observer<Data> observer, Map<String, String> params) {
        service.feedBackDetail(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

}
