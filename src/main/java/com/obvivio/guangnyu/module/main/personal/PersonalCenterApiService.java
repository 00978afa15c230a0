/*
 * Retrofit interface for the personal-center endpoints: browsing history, purchase check,
 * order-status counts, messages, returns, unread notices, the app share link and the service
 * contact. Retrofit generates the implementation, and each call returns an RxJava Observable of a
 * Data response. GET methods send their map as query parameters via @QueryMap, while POST methods
 * send it form-encoded via @FieldMap, which needs @FormUrlEncoded. Retrofit rejects null keys or
 * values in these maps. Paths starting with "/" resolve from the host root, and the others resolve
 * relative to the base URL's path.
 */
package com.obvivio.guangnyu.module.main.personal;

import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.Message;
import com.obvivio.guangnyu.entity.OrderItem;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 我的(个人中心) apiservice（retrofit)
 */
public interface PersonalCenterApiService {

    /**
     * 获取商品历史列表
     *
     * @param params map类型
     * @return 返回一个实体
     */
    @GET("index.php/home/api/goodsshoucanglist")
    Observable<Data<Goods>> getHistoryList(@QueryMap Map<String, String> params);


    /**
     * 检测该商品是否采购过
     *
     * @param params map类型
     * @return 返回状态
     */
    @FormUrlEncoded
    @POST("/index.php/home/api/purchaseCheck")
    Observable<Data<Goods>> cartCheck(@FieldMap Map<String, String> params);

    /**
     * 统计各订单状态的数量
     *
     * @param params map类型
     * @return 返回统计结果
     */
    @GET("/index.php/home/api/countEachOrderStatus")
    Observable<Data> countEachOrderStatus(@QueryMap Map<String, String> params);


    /***************************************消息箱****************************************************/


    /**
     * 消息列表
     *
     * @param params map类型
     * @return 返回状态
     */
    @GET("index.php/home/api/messagesList")
    Observable<Data<Message>> messageList(@QueryMap Map<String, String> params);

    /**
     * 消息详情
     *
     * @param params map类型
     * @return 返回状态
     */
    @GET("index.php/home/api/getMessageDetails")
    Observable<Data> messageDetail(@QueryMap Map<String, String> params);


    /*********************************退货***********************************************/
    /**
     * 退单列表
     */
    @GET("index.php/home/api/returnGoodsList")
    Observable<Data<OrderItem>> returnGoodsList(@QueryMap Map<String, String> params);

    /**
     * 退换货详情
     */
    @GET("index.php/home/api/returnGoodsView")
    Observable<Data>returnDetails(@QueryMap Map<String, String> params);

    //查询有否未读的通知消息
    @FormUrlEncoded
    @POST("/index.php/home/api/messagesRead")
    Observable<Data<String>> isHasMessageRead(@FieldMap Map<String, String> params);



    /**
     * 获取应用下载路径
     */
    @GET("/index.php/Home/api/appShare")
    Observable<Data<String>>AppDownlaodShare();


    /**
     * Takes no parameters and returns a raw Data with no element type, so callers must cast
     * whatever it contains. The path has no leading slash, so it resolves relative to the base
     * URL.
     */
    @GET("index.php/home/api/serviceqq")
    Observable<Data> serviceQQ();
}
