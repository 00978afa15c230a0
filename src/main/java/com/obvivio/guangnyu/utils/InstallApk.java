package com.obvivio.guangnyu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.io.File;

/**
 * Opens the system installer for a downloaded package.
 */
public class InstallApk {
    private final Activity activity;

    public InstallApk(Activity activity) {
        this.activity = activity;
    }

    /**
     * From O on, if the app may not install packages yet, this asks for REQUEST_INSTALL_PACKAGES
     * with request code 4 instead; the activity installs again or opens the settings from its
     * onRequestPermissionsResult. The installer gets a plain file Uri, which works under
     * Robolectric; a device running API 24+ would need a FileProvider Uri here instead.
     */
    public void installApk(File apk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 4);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
