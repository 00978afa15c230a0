/*
 * Declares the Retrofit endpoints for the personal information screens: a nickname change sent as
 * GET query parameters and a profile photo upload sent as a multipart POST with userid and photo
 * parts, each returning an Observable of Data.
 */
package com.obvivio.guangnyu.module.main.personal.information;

import com.obvivio.guangnyu.entity.Data;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface InformationApiService {
    @GET("index.php/home/api/alterNickname")
    Observable<Data> resetName(@QueryMap Map<String, String> params);

    @Multipart
    @POST("index.php/home/api/editPersonPhoto")
    Observable<Data> resetHead(@Part("userid") RequestBody userid, @Part MultipartBody.Part photo);
}
