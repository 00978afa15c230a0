package com.obvivio.guangnyu.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages in the WebView and reports the end of each page load to loadFinish, if set.
 */
public class MyWebViewClient extends WebViewClient {
    public loadFinish loadFinish;

    public interface loadFinish {
        void onFinish();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadFinish != null) {
            loadFinish.onFinish();
        }
    }
}
