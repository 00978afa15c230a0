/*
 * Retrofit interface for the shipping-address endpoints. Each one is a GET whose @QueryMap entries
 * become query-string parameters, and each answers with an Observable of the Data wrapper. The
 * wrapper is typed with Address or DiQu where the response carries a list of those.
 */
package com.obvivio.guangnyu.module.main.personal.address;

import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.DiQu;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface AddressApiService {
    @GET("index.php/home/api/addSite")
    Observable<Data> addAddress(@QueryMap Map<String,String> params);
    @GET("index.php/home/api/mySiteList")
    Observable<Data<Address>> addressList(@QueryMap Map<String,String> params);
    /**
     * Takes no parameters. It returns the selectable regions that fill the region picker.
     */
    @GET("index.php/home/api/getAddSite")
    Observable<Data<DiQu>> getEnableAddress();
    @GET("index.php/home/api/siteView")
    Observable<Data> getAddressDetail(@QueryMap Map<String,String> params);
    @GET("index.php/home/api/editSite")
    Observable<Data> editAddress(@QueryMap Map<String,String> params);
    @GET("index.php/home/api/deleSite")
    Observable<Data> delAddress(@QueryMap Map<String,String> params);
}
