/*
 * Declares the Retrofit endpoints of the home and coupon screens, each returning an RxJava
 * Observable of the parsed reply. Paths are relative to the Retrofit base URL. Endpoints without
 * parameters send no body; form-encoded ones send their map as form fields, and QueryMap ones send
 * it as query parameters.
 */
package com.obvivio.guangnyu.module.main.main;

import com.obvivio.guangnyu.entity.Ad;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.entity.FenLei3;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.Search;
import com.obvivio.guangnyu.entity.UpdateData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface MainApiService {
    @POST("index.php/home/api/shouyebanner")
    Observable<Data<Ad>> banner();

    /**
     * Raw Data is returned without a type argument here and for Coupon, getCoupon and getUserInfo.
     */
    @POST("index.php/home/api/fenleiads")
    Observable<Data> adClass();

    @POST("index.php/home/api/shouyefenlei")
    Observable<Data<FenLei1>> shouYeFenLei();

    @POST("index.php/home/api/feileituijian")
    Observable<Data<Ad>> recommendBlock();

    @POST("index.php/home/api/shouyetuijianfenlei")
    Observable<Data<FenLei3>> recommendClass();

    @POST("index.php/home/api/shouyeyouhuiquan")
    Observable<Data> Coupon();

    @POST("index.php/home/api/shouyeyouhuifenlei")
    Observable<Data<FenLei1>> CouponFenLei();

    @GET("index.php/home/api/sousuotuijian")
    Observable<Data<Search>> sousuotuijian();

    /**
     * The platform type is fixed in the path's query string, so the method takes no parameter.
     */
    @GET("index.php/home/api/getAppVersion?type=Android")
    Observable<UpdateData> checkVersion();

    /**
     * Each map entry becomes one form field of the POST body.
     */
    @FormUrlEncoded
    @POST("index.php/home/api/fenleiyouhuiquan")
    Observable<Data<Coupon>> viewAllCouon(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("index.php/home/api/youhuiquanlingqu")
    Observable<Data> getCoupon(@FieldMap Map<String, String> map);

    @GET("index.php/home/api/shouyecuxiaogoodsliebiao")
    Observable<Data<Goods>> jingPinCuXiao(@QueryMap Map<String, String> map);

    @GET("index.php/home/api/getUserInfo")
    Observable<Data> getUserInfo(@QueryMap Map<String, String> map);

}
