/*
 * Receives callbacks from the push SDK's GTIntentService. A transmitted payload is parsed as JSON
 * and shown as a system notification whose title and content come from the payload. A new client
 * id is stored in the static GuangYuApp.cid field and in the user SharedPreferences. When
 * SPUtils.getUserId is not -1, the id is also sent with that user id through
 * MainHttpMethods.getUserInfo. The other callbacks have empty bodies.
 */
package com.obvivio.guangnyu.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.SplashActivity;
import com.obvivio.guangnyu.module.main.main.MainHttpMethods;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ServiceHelper;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class IntentService extends GTIntentService {


    /**
     * A null payload produces no notification. The bytes are decoded with the platform default
     * charset, and the id comes from nextInt(9999) + 1, giving 1 to 9999 (0 maps to 1, 9998 to
     * 9999). Posting with an id already on screen replaces that notification.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

        //获取消息传输内容
        byte[] payload = gtTransmitMessage.getPayload();

        //判断字节内容是否为空
        if (payload != null) {

            //将传递过来的字符串内容转化为JSONObject对象
            JSONObject obj = JSONObject.parseObject(new String(payload));

            //随机生成一个Notification唯一标识
            int notificationId = new Random().nextInt(9999) + 1;

            //创建Notification.Builder对象
            Notification.Builder builder = new Notification.Builder(context);

            //通过Builder对象创建通知栏信息
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(obj.getString("title"))
                    .setContentText(obj.getString("content"))
                    .setAutoCancel(true);

            //判断app进程是否存活
            if (ServiceHelper.isAppAlive(context, context.getPackageName()) == 0) {

                //如果APP进程已经被杀死，点击通知重新启动APP
                Intent push = new Intent(context, SplashActivity.class);
                // A service context has no task of its own, so starting an activity from here
                // needs NEW_TASK.
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_IMMUTABLE exists from API 23 (M), so it is passed only there; older
                // versions get flags 0.
                PendingIntent contentIntent = PendingIntent.getActivity
                        (context, 0, push, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                //点击跳转
                builder.setContentIntent(contentIntent);
            }
            // When the app process is alive, no content intent is attached, so the notification
            // has no tap target.
            Notification notification = builder.build();
            //从系统服务中获取通知管理器
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            //把Notification传递给 NotificationManager
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        GuangYuApp.cid = clientId;

        //将cid保存在本地
        SharedPreferences.Editor edit = SPUtils.getUserSp().edit();
        // apply() writes to disk asynchronously, but the in-memory value can be read at once.
        edit.putString("cid", clientId);
        edit.apply();

        //判断是否登录，如果登录则将cid上传给服务器
        Long userId = SPUtils.getUserId();
        // A value of -1 from SPUtils.getUserId is treated as not logged in, so the id is only
        // saved locally.
        if (userId == -1)
            return;


        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("cid", clientId);

        // All four observer callbacks are empty, so the server's reply and any network error are
        // discarded.
        MainHttpMethods.getInstance().getUserInfo(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }
}
