/*
 * Singleton wrapper around JudgeApiService, which is created from the app's Retrofit instance. It
 * turns plain maps and files into request bodies, applies RxSchedulers.obcompose() to each call
 * and subscribes the caller's Observer. applyJudge sends one review per call.
 */
package com.obvivio.guangnyu.module.main.personal.judge;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.MyJudge;
import com.obvivio.guangnyu.utils.RxSchedulers;

import io.reactivex.Observer;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class JudgeHttpMethods {


    private JudgeHttpMethods() {
    }

    /**
     * Created when the single instance is built, so GuangYuApp.retrofit must already be set by the
     * first getInstance call.
     */
    private JudgeApiService service = GuangYuApp.retrofit.create(JudgeApiService.class);

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * once and only when first needed.
     */
    private static class signalInstance {
        public static final JudgeHttpMethods instance = new JudgeHttpMethods();
    }

    public static JudgeHttpMethods getInstance() {
        return signalInstance.instance;
    }

    public void myJudgeList(Observer<Data<MyJudge>> observer, Map<String, String> params){
        service.pingJiaList(params)
                .compose(RxSchedulers.obcompose())
                .subscribe(observer);
    }

    /**
     * Reads the keys userid, orderid, goodsid, stade, content and goodsattr from the map, and
     * sends each one as its own text/plain part.
     */
    public void applyJudge(Observer<Data> observer, Map<String,String> map , List<File> files){

        String userid = map.get("userid");
        String orderid = map.get("orderid");
        String goodsid = map.get("goodsid");
        String stade= map.get("stade");
        String content= map.get("content");
        String goodsattr= map.get("goodsattr");

        List<MultipartBody.Part> photo = null;
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody useridBody = RequestBody.create(MediaType.parse("text/plain"), userid);
        RequestBody orderidBody = RequestBody.create(MediaType.parse("text/plain"), orderid);
        RequestBody goodsidBody = RequestBody.create(MediaType.parse("text/plain"), goodsid);
        RequestBody stadeBody = RequestBody.create(MediaType.parse("text/plain"), stade);
        RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"), content);
        RequestBody goodsattrBody = RequestBody.create(MediaType.parse("text/plain"), goodsattr);

        if (files != null && files.size() > 0) {
            for (int i = 1; i <= files.size(); i++) {
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), files.get(i - 1));

                builder.addFormDataPart("photo[]", files.get(i - 1).getName(), imageBody);
            }
            // The builder is used only to produce the parts, which Retrofit then attaches one by
            // one. With no files this is skipped and photo stays null.
            photo = builder.build().parts();
        }
        // Both branches make the same call and differ only in the last argument.
        if (photo == null)
            service.applyOrder(useridBody,orderidBody,goodsidBody,stadeBody,contentBody,goodsattrBody,null)
                    .compose(RxSchedulers.obcompose())
                    .subscribe(observer);
        else
            service.applyOrder(useridBody,orderidBody,goodsidBody,stadeBody,contentBody,goodsattrBody,photo)
                    .compose(RxSchedulers.obcompose())
                    .subscribe(observer);
    }


}
