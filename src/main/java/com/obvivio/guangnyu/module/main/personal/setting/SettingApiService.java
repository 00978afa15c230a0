/*
 * Declares the settings-area endpoints as a Retrofit interface: the about page is a GET, every
 * other call is a form-encoded POST whose map entries become form fields, and each returns an
 * RxJava Observable of the Data wrapper.
 */
package com.obvivio.guangnyu.module.main.personal.setting;

import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface SettingApiService {
    /**
     * 关于我们
     */
    @GET("index.php/home/api/about")
    Observable<Data> aboutUs();
    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("index.php/home/api/save_pass")
    Observable<Data> resetPassword(@FieldMap Map<String, String> map);

    /**
     * The only call typed as Data<OrderItem>; the others return the raw Data.
     */
    @FormUrlEncoded
    @POST("index.php/home/api/fapiaoordelist")
    Observable<Data<OrderItem>> billList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("index.php/home/api/fapiaoorderadd")
    Observable<Data> addBill(@FieldMap Map<String, String> map);
    /**
     * 重置用户电话
     */
    @FormUrlEncoded
    @POST("index.php/home/api/updateUserTel")
    Observable<Data> updateUserTel(@FieldMap Map<String, String> map);
}
