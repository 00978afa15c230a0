package com.obvivio.guangnyu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivio.guangnyu.GuangYuApp;

/**
 * The user prefs hold userId (long), userName, userPhone, userPhoto, cid, disanfangstate and
 * disanfangid. The app prefs hold isFirstRun.
 */
public class SPUtils {

    public static SharedPreferences getUserSp() {
        return GuangYuApp.context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAPPSp() {
        return GuangYuApp.context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * Never null; -1 when no user is logged in.
     */
    public static Long getUserId() {
        return getUserSp().getLong("userId", -1L);
    }

    public static boolean isLogin() {
        return getUserId() != -1;
    }

    public static boolean isFirstRun() {
        return getAPPSp().getBoolean("isFirstRun", true);
    }

    /**
     * The push client id, or "" before the push service has reported one.
     */
    public static String getCid() {
        return getUserSp().getString("cid", "");
    }

    /**
     * Logs out: clears the user prefs but keeps cid, which belongs to the device and is only
     * written again when the push service reports it.
     */
    public static void quit() {
        String cid = getCid();
        getUserSp().edit().clear().putString("cid", cid).apply();
    }
}
