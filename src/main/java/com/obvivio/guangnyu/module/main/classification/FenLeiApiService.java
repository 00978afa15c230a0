/*
 * Declares one Retrofit POST that sends the given map as form fields to the erjifenlei endpoint
 * and emits the reply as Data.
 */
package com.obvivio.guangnyu.module.main.classification;

import com.obvivio.guangnyu.entity.Data;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FenLeiApiService {
    @FormUrlEncoded
    @POST("index.php/home/api/erjifenlei")
    Observable<Data> erJiFenLei(@FieldMap Map<String, String> params);
}
