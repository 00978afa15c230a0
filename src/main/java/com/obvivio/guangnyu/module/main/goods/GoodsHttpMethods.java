/*
 * Wraps the Retrofit GoodsApiService in one shared instance. Each public method passes its params
 * map to the matching service call and applies the RxSchedulers.obcompose() transformer. It then
 * subscribes the caller's Observer, which starts the request and receives the result. Callers get
 * no return value; to cancel a request they keep the Disposable handed to onSubscribe.
 */
package com.obvivio.guangnyu.module.main.goods;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Brand;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.GuiGe;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

/**
 * 商品网络请求
 */

public class GoodsHttpMethods {
    private GoodsApiService service;

    private GoodsHttpMethods() {
        // GuangYuApp.retrofit must already be set when getInstance is first called, because the
        // service is created once here and reused for every request.
        service = GuangYuApp.retrofit.create(GoodsApiService.class);
    }

    //单例模式，静态内部类
    private static class signalInstance {
        /**
         * The holder class is initialised on the first getInstance call, so the instance is built
         * lazily. JVM class initialisation makes that creation happen once even with concurrent
         * callers.
         */
        static final GoodsHttpMethods instance = new GoodsHttpMethods();
    }

    public static GoodsHttpMethods getInstance() {
        return signalInstance.instance;
    }

    /**
     * 商品列表
    * */
    public void goodsList(Observer<Data<Goods>> observer, Map<String, String> params) {
        service.goodsList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 品牌分类列表
     * */
    public void goodsBrand(Observer<Data<Brand>> observer, Map<String, String> params){
        service.goodsBrand(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 品牌中的具体商品详情
     */
    public void goodsDetail(Observer<Data> observer,Map<String, String> params){
        // The service returns Data<Brand>, while the observer takes the raw Data type, so onNext
        // receives that object without the Brand type argument.
        service.goodsDetail(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 获取运费
     * */
    public void yunfei(Observer<Data> observer){
        // This is the only call here without parameters; it sends a GET with no query.
        service.yunfei().compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 根据当前商品推荐其余商品
     * */
    public void tuijian(Observer<Data<Goods>> observer, Map<String, String> params){
        service.tuijian(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 根据当前商品id获取所有规格属性
     */
    public void guige(Observer<Data<GuiGe>> observer, Map<String, String> params){
        service.guige(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 根据当前商品id获取所有优惠卷
     * */
    public void youhuiquan(Observer<Data<Coupon>> observer, Map<String, String> params){
        service.youhuiquan(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }
    /**
     * 根据当前商品id和用户收藏/取消商品
     * */
    public void goodsStar(Observer<Data> observer, Map<String, String> params){
        service.goodsStar(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }
    /**
     * 根据当前商品id获取所有评价列表
     * */
    public void getPingJiaList(Observer<Data> observer, Map<String, String> params){
        service.getPingJiaList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }
    /**
     * 获取分享链接
     * */
    public void getGoodsShareLink(Observer<Data<String>> observer, Map<String, String> params){
        service.getGoodsShareLink(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * 获取选完规格之后价格
     */
    public void getGoodsAttrPrice(Observer<Data> observer, Map<String, String> params){
        service.getGoodsAttrPrice(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }
}
