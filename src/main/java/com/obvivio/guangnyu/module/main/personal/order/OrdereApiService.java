/*
 * Retrofit declarations for the order endpoints, each returning an RxJava Observable of the
 * server's Data envelope. Lookup and action calls use GET, so every map entry is sent as a query
 * parameter. Order creation and the two payment calls use POST with @FormUrlEncoded, so their map
 * is sent in the request body as form fields.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface OrdereApiService {

    /**
     * 获取订单金额
     */
    @GET("index.php/home/api/orderSumPrice")
    Observable<Data> orderPrice(@QueryMap Map<String, String> map);

    /**
     * 获取订单列表
     */
    @GET("index.php/home/api/orderList")
    Observable<Data<OrderItem>> orderList(@QueryMap Map<String, String> map);

    /**
     * 查看订单详情
     */
    @GET("index.php/home/api/orderView")
    Observable<Data> orderDetail(@QueryMap Map<String, String> map);

    /**
     * 取消订单
     */
    @GET("index.php/home/api/deleOrder")
    Observable<Data> delOrder(@QueryMap Map<String, String> map);

    /**
     * 申请退货
     */
    @GET("index.php/home/api/applyQuitGoods")
    Observable<Data> applyQuitGoods(@QueryMap Map<String, String> map);

    /**
     * 微信支付
     */
    @FormUrlEncoded
    @POST("index.php/home/api/WeChatHikePay")
    Observable<Data> wexinPay(@FieldMap Map<String, String> map);

    /**
     * 支付宝支付
     */
    @FormUrlEncoded
    @POST("index.php/home/api/AlipayHikePay")
    Observable<Data> zhifubaoPay(@FieldMap Map<String, String> map);

    /**
     * 获取可用红包券
     */
    @GET("index.php/home/api/orderyouhuiquanlist")
    Observable<Data<Coupon>> couponList(@QueryMap Map<String, String> map);

    /**
     * 提交订单
     */
    @FormUrlEncoded
    @POST("index.php/home/api/createOrder")
    Observable<Data> orderxiadan(@FieldMap Map<String, String> map);

    /**
     * 获取默认地址
     */
    @GET("index.php/home/api/checkDefaultSite")
    Observable<Data> getDefaultAddress(@QueryMap Map<String, String> map);

    /**
     * 确认收货
     */
    @GET("index.php/home/api/affirmOrder")
    Observable<Data> confirmOrder(@QueryMap Map<String, String> map);

}
