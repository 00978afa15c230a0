/*
 * Retrofit declarations of the three feedback endpoints. Each one is a form-encoded POST whose
 * fields come from a string map and whose reply arrives as an RxJava Observable of Data. Only the
 * list call is typed with FeedBack; the add and detail replies are read untyped.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack;

import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FeedBack;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedBackApiService {

    /** 意见反馈（添加）
     */
    @POST("index.php/home/api/feedbackadd")
    @FormUrlEncoded
    Observable<Data> addFeedBack(@FieldMap Map<String, String> params);

    /** 意见反馈（列表）
     */
    @POST("index.php/home/api/feedbacklist")
    @FormUrlEncoded
    Observable<Data<FeedBack>> feedBackList(@FieldMap Map<String, String> params);

    /** 意见反馈（详情）
     */
    @POST("index.php/home/api/feedbackdetails")
    @FormUrlEncoded
    Observable<Data> feedBackDetail(@FieldMap Map<String, String> params);
}
