/*
 * Singleton that wraps the Retrofit LoginApiService. Each public method gets an Observable from
 * the service, applies RxSchedulers.obcompose(), and subscribes the caller's Observer. The request
 * therefore starts only at that subscribe call, and results arrive through the Observer.
 */
package com.obvivio.guangnyu.module.login;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.Map;

public class LoginHttpMethods {

    private LoginApiService service;


    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    public static LoginHttpMethods getInstance() {
        return signalInstance.instance;
    }

    private LoginHttpMethods() {
        // GuangYuApp.retrofit must be set before the first getInstance call, since it is read here
        // when the holder initializes.
        service = GuangYuApp.retrofit.create(LoginApiService.class);
    }

    public void register(Observer<Data> observer, Map<String, String> requestBody) {

        Observable<Data> register = service.register(requestBody);
        register.compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    public void login(Observer<Data> observer, Map<String, String> map) {

        Observable<Data> login = service.login(map);
        login.compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    public void agreement(Observer<Data<String>> observer) {
        Observable<Data<String>> agreement = service.agreement();
        agreement.compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    public void getVerifyCode(Observer<Data> observer, Map<String, String> map) {
        Observable<Data> verifyCode = service.getVerifyCode(map);
        verifyCode.compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    public void forgetPass(Observer<Data> observer, Map<String, String> map) {
        Observable<Data> forgetPass = service.forgetPass(map);
        forgetPass.compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    private static class signalInstance {
        static final LoginHttpMethods instance = new LoginHttpMethods();
    }

}
