package com.obvivio.guangnyu.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.ContentLoadingProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package to guangyushangcheng.apk in the external storage root.
 */
public class DownFileHelper {
    private final Activity activity;
    private final Handler handler;

    public DownFileHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Downloads on a background thread, showing the percentage on bar, and sends message 0 to
     * the handler when the file is complete. A failure only shows a toast.
     */
    public void downFile_Dialog(String url, ContentLoadingProgressBar bar) {
        bar.setMax(100);
        new Thread(() -> {
            File file = new File(Environment.getExternalStorageDirectory(), "guangyushangcheng.apk");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                long total = connection.getContentLength();
                long done = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // ProgressBar.setProgress may be called from any thread.
                            bar.setProgress((int) (done * 100 / total));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                handler.sendEmptyMessage(0);
            } catch (IOException e) {
                activity.runOnUiThread(() -> ToastUtil.shortToast("下载失败"));
            }
        }).start();
    }
}
