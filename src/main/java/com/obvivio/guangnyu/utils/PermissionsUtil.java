package com.obvivio.guangnyu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    /**
     * The runtime permissions the app needs: the camera for the head photo, storage for the
     * gallery and the update download.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The needed permissions that are not granted yet.
     */
    public static String[] getLacksPermissions(Activity activity) {
        List<String> lacks = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (lacksPermission(activity, permission)) {
                lacks.add(permission);
            }
        }
        return lacks.toArray(new String[0]);
    }

    /**
     * Asks for the permissions; the answer comes to onRequestPermissionsResult with requestCode.
     * An empty array asks nothing.
     */
    public static void applyPermissions(Activity activity, String[] permissions, int requestCode) {
        if (permissions.length != 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
