package com.obvivio.guangnyu.utils;

import android.widget.Toast;

import com.obvivio.guangnyu.GuangYuApp;

public class ToastUtil {

    /**
     * Shows a short toast. A null message (e.g. from e.getMessage()) shows an empty toast.
     */
    public static void shortToast(String msg) {
        Toast.makeText(GuangYuApp.context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }
}
