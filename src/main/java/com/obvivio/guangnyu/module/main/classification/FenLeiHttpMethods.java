/*
 * Keeps one lazily created Retrofit client for FenLeiApiService and runs its request through
 * RxSchedulers.obcompose before passing results to the caller's Observer.
 */
package com.obvivio.guangnyu.module.main.classification;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class FenLeiHttpMethods {
    private FenLeiApiService service;

    private FenLeiHttpMethods() {
        service = GuangYuApp.retrofit.create(FenLeiApiService.class);
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so GuangYuApp.retrofit
     * must be set by then.
     */
    private static class signalInstance {
        static final FenLeiHttpMethods instance = new FenLeiHttpMethods();
    }

    public static FenLeiHttpMethods getInstance() {
        return signalInstance.instance;
    }

    public void erJiFenLei(Observer<Data> observer, Map<String, String> params) {
        service.erJiFenLei(params)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }
}
