/*
 * Lazily created singleton that wraps InformationApiService and runs its calls through
 * RxSchedulers.obcompose before subscribing the caller's Observer. resetName forwards the query
 * map unchanged. resetHead turns a userid string and an image File into multipart request bodies.
 * Each call starts the request at once and returns nothing; results reach only the Observer.
 */
package com.obvivio.guangnyu.module.main.personal.information;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class InformationHttpMethods {
    private InformationApiService service;

    /**
     * GuangYuApp.retrofit must already be initialized when getInstance is first called.
     */
    private InformationHttpMethods() {
        service = GuangYuApp.retrofit.create(InformationApiService.class);
    }

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call, under its
     * class-initialization locking.
     */
    private static class signalInstance {
        static final InformationHttpMethods instance = new InformationHttpMethods();
    }

    public static InformationHttpMethods getInstance() {
        return signalInstance.instance;
    }

    public void resetName(Observer<Data> observer, Map<String, String> params) {
        service.resetName(params)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    public void resetHead(Observer<Data> observer, String userid, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("photo", file.getName(), requestFile);
        MultipartBody multipartBody = builder.build();
        MultipartBody.Part photo = multipartBody.part(0);
        // The userid is sent as its own text/plain part to match the "userid" @Part.
        RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), userid);

        service.resetHead(userId, photo)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }
}
