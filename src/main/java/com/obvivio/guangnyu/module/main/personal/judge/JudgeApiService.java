/*
 * Retrofit declaration of the two review endpoints: a multipart upload of one review with its
 * photos, and a form-encoded request for the user's review list.
 */
package com.obvivio.guangnyu.module.main.personal.judge;

import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.MyJudge;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface JudgeApiService {



    /**
     * Each text field travels as its own RequestBody part. The photos list is attached as
     * ready-made parts, which JudgeHttpMethods builds under the name "photo[]" and passes as null
     * when there are no files.
     */
    @Multipart
    @POST("index.php/home/api/orderComments")
    Observable<Data> applyOrder(@Part("userid") RequestBody userid, @Part("orderid") RequestBody orderid,@Part("goodsid")
            RequestBody goodsid,
                                @Part("stade") RequestBody stade,
                                @Part("content")
            RequestBody content,@Part("goodsattr") RequestBody goodsattr,
                                @Part List<MultipartBody.Part> photos);

    /**
     * 获取我的评价列表
     */
    @FormUrlEncoded
    @POST("index.php/home/api/myComments")
    Observable<Data<MyJudge>> pingJiaList(@FieldMap Map<String, String> params);
}
