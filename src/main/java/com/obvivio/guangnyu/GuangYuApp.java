package com.obvivio.guangnyu;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.obvivio.guangnyu.db.DaoMaster;
import com.obvivio.guangnyu.db.DaoSession;
import com.obvivio.guangnyu.getui.IntentService;
import com.obvivio.guangnyu.utils.SPUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Sets up what every screen shares: the Retrofit used by all HttpMethods classes, the greenDAO
 * session of the local cart and the push service.
 */
public class GuangYuApp extends Application {

    /**
     * The running application, set first in onCreate.
     */
    public static GuangYuApp context;
    /**
     * Built in onCreate, so it is ready before any HttpMethods class is first used.
     */
    public static Retrofit retrofit;
    /**
     * The push client id; IntentService replaces it when the push service reports one.
     */
    public static String cid;
    /**
     * The WeChat app id, for WeChat login and WeChat pay.
     */
    public static String appId = "wx0000000000000000";

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The id saved by the last push registration, or "" before there was one.
        cid = SPUtils.getCid();

        // The server's address comes from the JVM property shop.baseUrl; it must end with "/".
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("shop.baseUrl", "http://shop.example/"))
                .addConverterFactory(new FastJsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "guangyu.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();

        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, IntentService.class);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Reads each reply body with fastjson into the type the service method declares. A String
     * field takes a JSON string value as its text and an object or array as its JSON text, which is
     * how Data keeps "data" raw.
     */
    private static class FastJsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> JSON.parseObject(body.string(), type);
        }
    }
}
