/*
 * Shows the splash layout, then after 1500 ms opens MainActivity and finishes itself. A
 * permission-result callback leads to the same jump after 1300 ms.
 */
package com.obvivio.guangnyu.module.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.utils.PermissionsUtil;
import com.obvivio.guangnyu.utils.SPUtils;

public class SplashActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView iv_splash;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        iv_splash = (ImageView) findViewById(R.id.iv_splash);

        // postDelayed queues the jump on the main thread through the view, so onCreate returns at
        // once and the image stays visible for the delay.
        iv_splash.postDelayed(() -> jump(), 1500);
    }


    private void init() {
        boolean firstRun = SPUtils.isFirstRun();
        if (firstRun) {
            PermissionsUtil.applyPermissions(this, PermissionsUtil.getLacksPermissions(this), 1);

            SharedPreferences.Editor edit = SPUtils.getAPPSp().edit();
            edit.putBoolean("isFirstRun", false);
            edit.apply();
        } else {
            iv_splash.postDelayed(() -> jump(), 1500);
        }
    }


    private void jump() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is not checked: whether permissions were granted or denied, the app moves
        // on after 1300 ms.
        iv_splash.postDelayed(() -> jump(), 1300);
    }
}
