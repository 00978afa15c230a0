/*
 * Wraps the Retrofit service for the main module so that each call builds the request, applies the
 * shared RxSchedulers transformer and subscribes the caller's observer. One instance is created
 * lazily through a holder class. It builds its service once from the app-wide GuangYuApp.retrofit,
 * so that field must be set before the first getInstance call. No method returns anything:
 * results, errors and completion reach only the observer. Methods that take a map pass it straight
 * to the service as request parameters.
 */
package com.obvivio.guangnyu.module.main.main;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Ad;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.entity.FenLei3;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.Search;
import com.obvivio.guangnyu.entity.UpdateData;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class MainHttpMethods {
    private MainApiService service;

    /**
     * Private, so the holder's instance is the only one; the service is created here once and
     * reused by every call.
     */
    private MainHttpMethods() {
        service = GuangYuApp.retrofit.create(MainApiService.class);
    }

    public static MainHttpMethods getInstance() {
        return MainHttpMethods.InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder only when getInstance first touches it, so the instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        static final MainHttpMethods instance = new MainHttpMethods();
    }

    /**
     * 搜索页面‘搜索推荐’
     * @param observer
     */
    public void sousuotuijian(Observer<Data<Search>> observer){
        // Every method follows this shape: get the observable from the service, compose the shared
        // transformer, then subscribe, which starts the request. Nothing is returned, so the
        // Disposable handed to the observer's onSubscribe is the only handle for cancelling.
        service.sousuotuijian()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取banner
     * @param observer
     */
    public void banner(Observer<Data<Ad>> observer){
        service.banner()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取所有优惠券
     * @param observer
     */
    public void coupon(Observer<Data> observer){
        service.Coupon()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取优惠券分类
     * @param observer
     */
    public void getCouponList(Observer<Data<FenLei1>> observer){
        service.CouponFenLei()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取所有广告
     */
    public void adClass(Observer<Data> observer){
        service.adClass()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取推荐模块
     * @param observer
     */
    public void recommendBlock(Observer<Data<Ad>> observer){
        service.recommendBlock()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取推荐分类
     * @param observer
     */
    public void recommendClass(Observer<Data<FenLei3>> observer){
        service.recommendClass()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取首页分类
     * @param observer
     */
    public void shouYeFenLei(Observer<Data<FenLei1>> observer){
        service.shouYeFenLei()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取精品分类数据
     * @param observer
     * @param param
     */
    public void jingPinCuXiao(Observer<Data<Goods>> observer, Map<String,String> param){
        service.jingPinCuXiao(param)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 根据优惠券id获取优惠券
     * @param observer
     * @param param
     */
    public void getCoupon(Observer<Data> observer, Map<String,String> param){
        // Used by the coupon list's claim button with the keys youhuiid and userid; the observer
        // gets a raw Data whose status and msg the caller reads.
        service.getCoupon(param)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取全部优惠券
     * @param observer
     * @param param
     */
    public void viewAllCoupon(Observer<Data<Coupon>> observer,Map<String,String> param){
        service.viewAllCouon(param)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 获取个人信息
     * @param observer
     * @param param
     */
    public void getUserInfo(Observer<Data> observer,Map<String,String> param){
        service.getUserInfo(param)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * 检测版本
     * @param observer
     */
    public void checkVersion(Observer<UpdateData> observer){
        // Unlike the other calls, the observer here receives UpdateData directly rather than a
        // Data wrapper.
        service.checkVersion()
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }
}
