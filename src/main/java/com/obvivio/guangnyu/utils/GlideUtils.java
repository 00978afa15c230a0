package com.obvivio.guangnyu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.obvivio.guangnyu.GuangYuApp;

import java.io.File;

/**
 * Image loading and Glide's cache, through the application context.
 */
public class GlideUtils {
    private static GlideUtils instance;

    public interface ClearCacheOkListener {
        void clearOk();
    }

    public static synchronized GlideUtils getInstance() {
        if (instance == null) {
            instance = new GlideUtils();
        }
        return instance;
    }

    public void loadImage(String url, ImageView iv) {
        Glide.with(GuangYuApp.context).load(url).into(iv);
    }

    /**
     * Clears the memory cache at once and the disk cache on a background thread, then calls the
     * listener on the main thread.
     */
    public void clearImageAllCache(Context context, ClearCacheOkListener listener) {
        Glide.get(context).clearMemory();
        new Thread(() -> {
            Glide.get(context).clearDiskCache();
            new Handler(Looper.getMainLooper()).post(listener::clearOk);
        }).start();
    }

    /**
     * The size of Glide's disk cache, formatted for display, e.g. "1.2 MB".
     */
    public String getCacheSize(Context context) {
        File dir = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        return Formatter.formatFileSize(context, sizeOf(dir));
    }

    private long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
