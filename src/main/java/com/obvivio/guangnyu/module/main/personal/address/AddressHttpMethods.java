/*
 * Singleton gateway for address requests, built on the Retrofit proxy of AddressApiService. Each
 * method asks the proxy for the matching Observable, applies RxSchedulers.obcompose() and
 * subscribes the caller's Observer, so outcomes arrive only through that observer. Maps of
 * parameters are forwarded unchanged. In the edit screen, for example, the caller puts "addrid"
 * into the map for detail, edit and delete requests.
 */
package com.obvivio.guangnyu.module.main.personal.address;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.DiQu;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.util.Map;

public class AddressHttpMethods {
    private AddressApiService service;
    /**
     * 获取单例
     */
    public static AddressHttpMethods getInstance(){
        return signalInstance.instance;
    }

    /**
     * 使用静态内部类实现的单列
     */
    private static class signalInstance {
        static final AddressHttpMethods instance = new AddressHttpMethods();
    }
    private AddressHttpMethods()
    {
        // Runs once, when the holder class first initializes. GuangYuApp.retrofit must be non-null
        // by then.
        service=GuangYuApp.retrofit.create(AddressApiService.class);
    }

    //地址列表
    public void addressList(Observer<Data<Address>> observer, Map<String, String> params) {
        service.addressList(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    //添加地址
    public void addAddress(Observer<Data> observer, Map<String, String> params) {
        service.addAddress(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    /**
     * Takes no map. It delivers the region list typed as Data of DiQu.
     */
    public void getEnableAddress(Observer<Data<DiQu>> observer) {
        service.getEnableAddress().compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void getAddressDetail(Observer<Data> observer, Map<String, String> params) {
        service.getAddressDetail(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void editAddress(Observer<Data> observer, Map<String, String> params) {
        service.editAddress(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }

    public void delAddress(Observer<Data> observer, Map<String, String> params) {
        service.delAddress(params).compose(RxSchedulers.obcompose()).subscribe(observer);
    }
}
