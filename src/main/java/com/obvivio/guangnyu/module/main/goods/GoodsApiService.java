package com.obvivio.guangnyu.module.main.goods;

import com.obvivio.guangnyu.entity.Brand;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.GuiGe;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 商品网络请求接口
 */

public interface GoodsApiService {
    /**
     * 商品列表
     */
    @FormUrlEncoded
    @POST("index.php/home/api/goodslistsall")
    Observable<Data<Goods>> goodsList(@FieldMap Map<String, String> map);

    /**
     * 品牌分类列表
     */
    @FormUrlEncoded
    @POST("index.php/home/api/goosdpinpai")
    Observable<Data<Brand>> goodsBrand(@FieldMap Map<String, String> map);

    /**
     * 品牌中的具体商品详情
     */
    @FormUrlEncoded
    @POST("index.php/home/api/googdsdetails")
    Observable<Data<Brand>> goodsDetail(@FieldMap Map<String, String> map);

    /**
     * 获取运费
     */
    @GET("index.php/home/api/shoppice")
    Observable<Data> yunfei();

    /**
     * 根据当前商品推荐其余商品
     */
    @FormUrlEncoded
    @POST("index.php/home/api/goodsdetailstuijian")
    Observable<Data<Goods>> tuijian(@FieldMap Map<String, String> map);
    /**
     * 根据当前商品id获取所有规格属性
     */
    @FormUrlEncoded
    @POST("/index.php/Home/Api/goodsattr")
    Observable<Data<GuiGe>> guige(@FieldMap Map<String, String> map);

    /**
     * 根据当前商品id获取所有优惠卷
     */
    @GET("index.php/home/api/goodsdetailstyouhuiquanlist")
    Observable<Data<Coupon>> youhuiquan(@QueryMap Map<String, String> map);

    /**
     * 根据当前商品id和用户收藏/取消商品
     */
    @FormUrlEncoded
    @POST("index.php/home/api/goodshoucang")
    Observable<Data> goodsStar(@FieldMap Map<String, String> map);

    /**
     * 根据当前商品id获取所有评价列表
     */
    @GET("index.php/home/api/goodspingjialist")
    Observable<Data> getPingJiaList(@QueryMap Map<String, String> map);

    /**
     * 获取分享链接
     */
    @GET("/index.php/Home/api/goodsShare")
    Observable<Data<String>> getGoodsShareLink(@QueryMap Map<String, String> map);


    /**
     * 获取选完规格之后价格
     */
    @FormUrlEncoded
    @POST("/index.php/Home/Api/goodsattrprice")
    Observable<Data> getGoodsAttrPrice(@FieldMap Map<String,String> map);
}
