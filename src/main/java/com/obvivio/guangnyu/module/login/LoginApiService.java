package com.obvivio.guangnyu.module.login;

import com.obvivio.guangnyu.entity.Data;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Register and forgetPass send a form body. The other calls send their map as query parameters,
 * so those values appear in the URL.
 */
public interface LoginApiService {

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("index.php/home/api/register")
    Observable<Data> register(@FieldMap Map<String, String> requestBody);

    /**
     * 用户登录
     */
    @GET("index.php/home/api/login")
    Observable<Data> login(@QueryMap Map<String, String> map);


    @GET("index.php/home/api/sendVerifyCode")
    Observable<Data> getVerifyCode(@QueryMap Map<String, String> map);

    @GET("index.php/home/api/shoptcp")
    Observable<Data<String>> agreement();


    @FormUrlEncoded
    @POST("index.php/home/api/forget_pass")
    Observable<Data> forgetPass(@FieldMap Map<String, String> map);

}
