/*
 * Retrofit declaration of two form-encoded POST calls: one for the user's coupon page and one for
 * coupon counts per status. Each map entry is sent as one form field, and each response arrives as
 * an RxJava Observable.
 */
package com.obvivio.guangnyu.module.main.personal.coupon;

import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CouponApiService {
    //获取我的优惠券
    @FormUrlEncoded
    @POST("index.php/home/api/useryouhuilist")
    Observable<Data<Coupon>> userCouponList(@FieldMap Map<String, String> map);
    //获取我的优惠券数量
    @FormUrlEncoded
    @POST("/index.php/Home/Api/useryouhuicount")
    Observable<Data> couponNum(@FieldMap Map<String, String> map);
}
