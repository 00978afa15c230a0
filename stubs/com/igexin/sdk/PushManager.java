// Stand-in for the Getui push SDK's PushManager: gives the app's push service this install's client id.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * There is no push server here: the client id is made once, at random, and kept in the
 * preferences for the install; registering a service hands it to a new instance of that service
 * on the main thread.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Makes the install's client id if there is none yet. */
    public void initialize(Context context) {
        clientId(context);
    }

    /** Hands the client id to service's onReceiveClientId, posted to the main thread. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        Context app = context.getApplicationContext();
        String clientId = clientId(app);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                service.newInstance().onReceiveClientId(app, clientId);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String clientId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String clientId = sp.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientId).apply();
        }
        return clientId;
    }
}
