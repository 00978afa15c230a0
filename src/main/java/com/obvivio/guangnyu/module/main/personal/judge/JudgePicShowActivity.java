/*
 * Shows one image, taken from the "url" intent extra, in a zoomable view under a toolbar with a
 * back arrow.
 */
package com.obvivio.guangnyu.module.main.personal.judge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.view.MyZoomImageView;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class JudgePicShowActivity extends AppCompatActivity {
    private String url = "";
    private Toolbar toolbar;
    private TextView tvTitle;
    private MyZoomImageView zoomImageView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every menu selection is reported as handled.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_show);
        url = getIntent().getStringExtra("url");
        // initView must run first, because initImage writes into zoomImageView.
        initView();
        initImage();
    }

    private void initImage() {
        // The image is first loaded into the zoomable view through the app's GlideUtils helper.
        GlideUtils.getInstance().loadImage(url, zoomImageView);

        // Glide also fetches the same URL into a SimpleTarget, and its callback puts the drawable
        // on the view directly. Glide.with(this) ties this request to the activity's lifecycle.
        Glide.with(this).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                zoomImageView.setImageDrawable(resource);

            }
        });

    }

    private void initView() {
        StatusBarUtil.setStatusBar(this, true, false);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        zoomImageView = (MyZoomImageView) findViewById(R.id.iv_img_show);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("图片详情");
    }
}
