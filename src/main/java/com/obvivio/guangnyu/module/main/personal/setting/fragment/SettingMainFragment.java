/*
 * Main settings screen: rows open ResetPassWordFragment, ResetPhoneFragment, AboutUsFragment and
 * MakeBillFragment in the activity's content container, and the screen shows the app version and
 * image cache size. It also offers cache clearing and logout. Rows that need an account check
 * SPUtils.isLogin and show a toast instead of navigating. Cache clearing and logout share one
 * popup: the row that opens it writes the prompt text, and the confirm button branches on that
 * text. While the popup is showing the activity window is dimmed, and the popup's dismiss listener
 * undoes the dimming.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.bill.MakeBillFragment;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

public class SettingMainFragment extends Fragment{
    //布局view
    private SettingActivity context;
    /**
     * Root layout, used as the anchor view when the popup is shown centred.
     */
    private ConstraintLayout clSettingMain;
    private ConstraintLayout clResetPassWord;
    private ConstraintLayout clAboutUs;
    private ConstraintLayout clClearCache;
    private ConstraintLayout clMakeBill;
    private ConstraintLayout clVersionCode;
    private TextView cacheSize;
    private Button exit;
    private TextView versionCode;
    private ConstraintLayout clResetPhone;
    //popupwindow以及相关view
    private CommonPopupWindow window;
    private Button confirm;
    private Button cancel;
    private TextView tips;
    /**
     * Attributes of the activity window. Their alpha is set to 0.3 while the popup shows and back
     * to 1 on dismiss.
     */
    private WindowManager.LayoutParams lp;
    private Window whole;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_setting_main,container,false);

        // initView and initPopupWindow run before initClickListener because the listeners use the
        // popup, the window and the attributes they assign.
        initView(root);
        initPopupWindow();
        initClickListener();

        // The exit button is hidden for guests, and its listener still repeats the login check.
        if(!SPUtils.isLogin()) {
            exit.setVisibility(View.GONE);
        }

        // Shows the installed versionName prefixed with "v ". A NameNotFoundException only prints
        // its stack trace and leaves the label unchanged.
        try {
            versionCode.setText("v "+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return root;
    }

    private void initClickListener() {

        clResetPassWord.setOnClickListener(v -> {
            if(!SPUtils.isLogin()) {
                ToastUtil.shortToast("您还没有登录，请先登录");
            } else {
                PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content,new ResetPassWordFragment());
            }
        });

        clResetPhone.setOnClickListener(v -> {
            if(!SPUtils.isLogin()) {
                ToastUtil.shortToast("您还没有登录，请先登录");
            } else {
                PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, new ResetPhoneFragment());
            }
        });
        clAboutUs.setOnClickListener(v -> {
            PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, new AboutUsFragment());
        });
        clClearCache.setOnClickListener(v -> {
            // The confirm button later compares against this prompt text to choose the clear-cache
            // branch.
            tips.setText("确定清理缓存？");
            window.showAtLocation(clSettingMain, Gravity.CENTER, 0, 0);
            // Dims the activity behind the popup. The popup's dismiss listener restores alpha 1
            // and clears the flag.
            lp.alpha = 0.3f;
            whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            whole.setAttributes(lp);
        });
        clMakeBill.setOnClickListener(v -> {
            if(!SPUtils.isLogin()) {
                ToastUtil.shortToast("您还没有登录，请先登录");
            } else {
                PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content,new MakeBillFragment());
            }
        });
        clVersionCode.setOnClickListener(v -> {
        });
        exit.setOnClickListener(v -> {
            if(!SPUtils.isLogin()) {
                ToastUtil.shortToast("您还没有登录，请先登录");
            } else {
                tips.setText("确定退出？");
                window.showAtLocation(clSettingMain, Gravity.CENTER, 0, 0);
                lp.alpha = 0.3f;
                whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                whole.setAttributes(lp);
            }
        });

    }

    private void initPopupWindow() {
        whole = context.getWindow();
        lp = whole.getAttributes();
        // The popup is 95% of the screen width, for example 1026 px on a 1080 px wide screen, and
        // wraps its content vertically.
        window = new CommonPopupWindow(context, R.layout.window_clear_cache,(int) (ScreenUtil.getScreenWidth(context)*0.95),
                ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                confirm = view.findViewById(R.id.bt_confirm);
                cancel = view.findViewById(R.id.bt_cancel);
                tips = view.findViewById(R.id.tv_tips);
            }
            @Override
            protected void initEvent() {
                //取消按钮
                cancel.setOnClickListener(v -> {
                    window.getPopupWindow().dismiss();
                });
                //确认按钮
                confirm.setOnClickListener(v -> {
                    //确认清理缓存
                    if(tips.getText().equals("确定清理缓存？")) {
                        ToastUtil.shortToast("正在清理缓存");
                        // The callback refreshes the displayed cache size once clearing reports
                        // done.
                        GlideUtils.getInstance().clearImageAllCache(GuangYuApp.context, new GlideUtils.ClearCacheOkListener() {
                            @Override
                            public void clearOk() {
                                cacheSize.setText(GlideUtils.getInstance().getCacheSize(SettingMainFragment.this.context));
                                ToastUtil.shortToast("缓存清理成功");
                            }
                        });
                    } else {//确认退出
                        // Logs out through SPUtils and closes the whole settings activity.
                        SPUtils.quit();
                        ToastUtil.shortToast("退出成功");
                        SettingMainFragment.this.context.finish();
                    }
                    // Dismissing in either branch fires the dismiss listener, which undoes the
                    // dimming.
                    window.getPopupWindow().dismiss();
                });
            }
            @Override
            protected void initWindow() {
                super.initWindow();

                // Restores full opacity and removes the dim flag however the popup closes,
                // including through the cancel button.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animAlpha);
    }


    private void initView(View root) {
        context.setBarTitle("设置");
        clSettingMain = root.findViewById(R.id.cl_setting_main);
        clResetPassWord = root.findViewById(R.id.cl_reset_passWord);
        clAboutUs = root.findViewById(R.id.cl_about_us);
        clClearCache = root.findViewById(R.id.cl_clear_cache);
        clMakeBill = root.findViewById(R.id.cl_make_bill);
        clVersionCode = root.findViewById(R.id.cl_version_code);
        clResetPhone = root.findViewById(R.id.cl_reset_phone);
        cacheSize = root.findViewById(R.id.tv_cache_size);
        exit = root.findViewById(R.id.bt_exit);
        versionCode = root.findViewById(R.id.tv_version_code);
        // The cache size is read once when the views are built and again after a successful clear.
        cacheSize.setText(GlideUtils.getInstance().getCacheSize(GuangYuApp.context));
    }
}
