/*
 * Shows a web page under a toolbar. onCreate reads the URL from the intent and sets up the
 * toolbar. It then builds a WebView at run time, adds it to the content layout and loads the URL,
 * and the toolbar's up arrow acts as back.
 */
package com.obvivio.guangnyu.module.main.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.MyWebViewClient;

/**
 * Shows the page of an ad that has a link. The absolute URL comes in the "html" extra (MainFragment's
 * banner).
 */
public class WebViewActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;
    private LinearLayout layout;
    private String html;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        html = getIntent().getStringExtra("html");
        initView();
        // initView must run first, since initWeb adds the WebView to layout, which initView looks
        // up.
        initWeb();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        layout = findViewById(R.id.activity_content);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is emptied so the page title shows only through tvTitle, not
        // twice.
        getSupportActionBar().setTitle("");
        tvTitle.setText("活动详情");
    }

    /**
     * Same WebView set-up as AgreementFragment.initWeb, with JavaScript on.
     */
    private void initWeb() {
        // Created in code rather than inflated, so all its settings are applied here before it is
        // added as the last child of layout.
        WebView wv = new WebView(this);
        wv.setWebViewClient(new MyWebViewClient());
        WebSettings wSet = wv.getSettings();
        // 允许混合内容加载
        wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wSet.setJavaScriptEnabled(true);// 设置支持js脚本语言
        wSet.setUseWideViewPort(true);
        wSet.setBuiltInZoomControls(false);
        wSet.setSupportZoom(false);
        wSet.setDisplayZoomControls(false);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wSet.setLoadWithOverviewMode(true);
        layout.addView(wv);
        wv.loadUrl(html);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initView goes through the same back handling as the system back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
