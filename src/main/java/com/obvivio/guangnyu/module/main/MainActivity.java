/*
 * Hosts the shop's four bottom-tab pages and keeps the app up to date. onCreate builds one
 * instance of each tab fragment and wires the tabs to changePage, which swaps the shown fragment
 * and recolours the tab icons. Each onResume recounts the cart badge from the local goods table
 * and asks the server for the latest version. A differing version shows a dimmed popup that
 * outside taps and the back key do not close, and its button runs the permission check, download,
 * signature check and install in that order. While an update is pending, isNeedUpdate blocks
 * touches and the back key on the activity.
 */
package com.obvivio.guangnyu.module.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.UpdateData;
import com.obvivio.guangnyu.module.main.classification.ClassificationMainFragment;
import com.obvivio.guangnyu.module.main.main.MainFragment;
import com.obvivio.guangnyu.module.main.main.MainHttpMethods;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterFragment;
import com.obvivio.guangnyu.module.main.shoppingCart.ShoppingCartFragment;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.utils.DownFileHelper;
import com.obvivio.guangnyu.utils.InstallApk;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.PermissionsUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends AppCompatActivity {
    public ConstraintLayout main;
    public ConstraintLayout home, classification, cart, personal;
    public ImageView ivHome, ivCart, ivClassification, ivPersonal;
    public TextView tvHome, tvCart, tvClassification, tvPersonal;
    /**
     * One instance per tab is created in onCreate and reused, so switching tabs shows the same
     * fragment object again; nowFragment is the one currently shown.
     */
    public Fragment mainFragment, classificationFragment, cartFragment, personalCenterFragment, nowFragment;
    public Badge badge;
    /**
     * Simple class name of nowFragment; it is null until the first changePage call, and that null
     * is what tells changePage to replace rather than switch.
     */
    private String nowFragmentName;
    private TextView tvGetUpdate;
    private ContentLoadingProgressBar progressBar;
    /**
     * Only checkVersion assigns this, and only to true, so once an update is found
     * dispatchTouchEvent and onBackPressed keep blocking input for the rest of this activity's
     * life.
     */
    private Boolean isNeedUpdate = false;//是否更新
    /**
     * Source of the update package handed to DownFileHelper; installDownloadedApk looks for a file
     * of the same name at the root of external storage.
     */
    private String url = "http://shop.example/guangyushangcheng.apk";
    private CommonPopupWindow window;
    /**
     * lp is the activity window's own attributes object; its alpha goes to 0.3 when the update
     * popup shows and back to 1 on dismiss, each time pushed with setAttributes.
     */
    private WindowManager.LayoutParams lp;
    private Window whole;
    /**
     * Same object as this, kept for the anonymous Handler and popup classes, where this would name
     * the inner object.
     */
    private AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Asks at start for every permission still lacking, under request code 233;
        // onRequestPermissionsResult has no case for 233, so the answer triggers nothing here.
        PermissionsUtil.applyPermissions(this, PermissionsUtil.getLacksPermissions(this), 233);
        setContentView(R.layout.activity_main);
        // Views must be bound before changePage and the click listeners use them.
        initView();
        mainFragment = new MainFragment();
        classificationFragment = new ClassificationMainFragment();
        cartFragment = new ShoppingCartFragment();
        personalCenterFragment = new PersonalCenterFragment();
        // First call, with nowFragmentName still null, so the home page is placed by replace
        // rather than switch.
        changePage(mainFragment);
        initClickListener();
        // User info is fetched only when logged in, since the request sends the stored user id and
        // cid.
        if (SPUtils.isLogin())
            refreshUserInfo();
        // The popup and the window attributes are set up here, before onResume runs checkVersion,
        // whose callback uses window, lp and whole.
        initPopupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so cart changes made on other screens show in the
        // badge.
        refreshCartNum();
        checkVersion();
    }

    private void initClickListener() {
        home.setOnClickListener(view -> changePage(mainFragment));
        classification.setOnClickListener(view -> {
            // Set on every tap of this tab, even when it is already shown and changePage does
            // nothing.
            ClassificationMainFragment.isNeedRefresh = true;
            changePage(classificationFragment);
        });
        cart.setOnClickListener(view -> changePage(cartFragment));
        personal.setOnClickListener(view -> changePage(personalCenterFragment));
    }

    private void initView() {
        main = findViewById(R.id.cl_main);
        home = findViewById(R.id.cl_nav_home);
        classification = findViewById(R.id.cl_nav_classification);
        cart = findViewById(R.id.cl_nav_shopping_cart);
        personal = findViewById(R.id.cl_nav_personal_center);
        ivHome = findViewById(R.id.iv_nav_home);
        ivCart = findViewById(R.id.iv_nav_shopping_cart);
        ivClassification = findViewById(R.id.iv_nav_classification);
        ivPersonal = findViewById(R.id.iv_nav_personal_center);
        tvHome = findViewById(R.id.tv_nav_home);
        tvCart = findViewById(R.id.tv_nav_shopping_cart);
        tvClassification = findViewById(R.id.tv_nav_classification);
        tvPersonal = findViewById(R.id.tv_nav_personal_center);
        // The badge is drawn over the whole cart tab layout; its number and style are set in
        // refreshCartNum.
        badge = new QBadgeView(this).bindTarget(cart);
    }

    /**
     * Tabs are told apart by simple class name, e.g.
     * "com.obvivio.guangnyu.module.main.main.MainFragment" becomes "MainFragment". The case labels
     * below must match these names exactly, or the tab highlight stops changing after a rename.
     */
    public void changePage(Fragment nowFragment) {
        String name = nowFragment.getClass().getName();
        String newFragmentName = name.substring(name.lastIndexOf('.') + 1);
        if (nowFragmentName == null) {
            //开始
            PageChangeUtil.ReplaceFragment(this, R.id.fl_main, nowFragment);
            this.nowFragment = nowFragment;
            nowFragmentName = newFragmentName;
        } else {
            // Tapping the tab already shown does nothing, not even a reload.
            if (!nowFragmentName.equals(newFragmentName)) {
                //与之前不同
                switch (nowFragmentName) {
                    case "MainFragment":
                        ivHome.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_home));
                        tvHome.setTextColor(ResUtils.getColor(R.color.black));
                        break;
                    case "ClassificationMainFragment":
                        ivClassification.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_classification));
                        tvClassification.setTextColor(ResUtils.getColor(R.color.black));
                        break;
                    case "ShoppingCartFragment":
                        ivCart.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_shopping_cart));
                        tvCart.setTextColor(ResUtils.getColor(R.color.black));
                        break;
                    case "PersonalCenterFragment":
                        ivPersonal.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_person));
                        tvPersonal.setTextColor(ResUtils.getColor(R.color.black));
                        break;
                }
                // The new tab gets its selected icon and pink text.
                switch (newFragmentName) {
                    case "MainFragment":
                        ivHome.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_home_select));
                        tvHome.setTextColor(ResUtils.getColor(R.color.mainPink));
                        break;
                    case "ClassificationMainFragment":
                        ivClassification.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_classification_select));
                        tvClassification.setTextColor(ResUtils.getColor(R.color.mainPink));
                        break;
                    case "ShoppingCartFragment":
                        ivCart.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_shopping_cart_select));
                        tvCart.setTextColor(ResUtils.getColor(R.color.mainPink));
                        break;
                    case "PersonalCenterFragment":
                        ivPersonal.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_person_select));
                        tvPersonal.setTextColor(ResUtils.getColor(R.color.mainPink));
                        break;
                }
                // switchFragment needs the old fragment, still held in this.nowFragment, so the
                // two assignments below must stay after this call.
                PageChangeUtil.switchFragment(this, this.nowFragment, nowFragment, R.id.fl_main);
                this.nowFragment = nowFragment;
                this.nowFragmentName = newFragmentName;
            }

        }

    }

    /**
     * Counts every locally stored Goods row whose user id is the logged-in user's or "-1" and
     * shows that count on the cart badge; e.g. 2 rows for the user plus 1 row for "-1" shows 3.
     * Rows are counted, not item quantities, and the badge style is set again on each call.
     */
    public void refreshCartNum() {
        Query<Goods> goodsQuery = GuangYuApp.context.getDaoSession().getGoodsDao().queryBuilder().whereOr(GoodsDao.Properties.Userid.eq(SPUtils.getUserId()), GoodsDao.Properties.Userid.eq("-1")).build();
        badge.setBadgeNumber(goodsQuery.list().size());
        // The offsets come from dimension resources that are already in pixels, hence false for
        // the dp flag, while text size and padding below are given in dp.
        badge.setGravityOffset(ResUtils.getDimension(R.dimen.dp_20), -ResUtils.getDimension(R.dimen.dp_1), false);
        badge.setShowShadow(false);
        badge.setBadgeTextSize(9, true);
        badge.setBadgePadding(2, true);
        badge.setBadgeBackgroundColor(Color.parseColor("#FF1D6C"));
    }

    /**
     * Asks the server for the user's profile with the stored user id and cid, and on success
     * copies name, login name and photo path into the user SharedPreferences.
     */
    public void refreshUserInfo() {//刷新用户信息
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("cid", SPUtils.getCid());
        MainHttpMethods.getInstance().getUserInfo(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 counts as failure and leaves the stored values untouched; network
                // errors are likewise ignored.
                if (data.getStatus() == 0) {
                    return;
                } else {
                    SharedPreferences.Editor edit = SPUtils.getUserSp().edit();
                    edit.putString("userName", data.getObject().getString("userName"));
                    // The server's login name is what is stored under userPhone.
                    edit.putString("userPhone", data.getObject().getString("loginName"));
                    // The photo path from the server is passed through StringUtils.delZhuanYi and
                    // prefixed with the shop host to form a full address.
                    edit.putString("userPhoto", "http://shop.example/" + StringUtils.delZhuanYi(data.getObject().getString("userPhoto")));
                    // apply writes to disk in the background, but readers in this process see the
                    // new values at once.
                    edit.apply();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * Handed to every DownFileHelper created here; a message with what 0 starts
     * installDownloadedApk and any other code is ignored. Built during construction on the main
     * thread, so messages are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                installDownloadedApk();
            }
        }
    };

    /**
     * Installs only when the package in external storage carries this app's package name and
     * signing certificates; otherwise the user is told to download again.
     */
    private void installDownloadedApk() {
        File apk = new File(Environment.getExternalStorageDirectory(), "guangyushangcheng.apk");
        if (isSignedAsThisApp(apk)) {
            new InstallApk(activity).installApk(apk);
        } else {
            ToastUtil.shortToast("安装包校验失败，请重新下载");
        }
    }

    /**
     * Reads the archive's package name and signatures without installing it, returning false if
     * the file cannot be parsed, has no signatures or names another package. Arrays.equals needs
     * the same signatures in the same order, so a package signed with an extra or different key is
     * rejected.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be read, the check returns false rather than
            // installing.
            return false;
        }
    }

    private void checkVersion() {
        //检查版本
        MainHttpMethods.getInstance().checkVersion(new Observer<UpdateData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UpdateData data) {
                // Status 0 ends the check without a popup.
                if (data.getStatus() == 0) {
                    return;
                } else {
                    // Stays empty if the package info cannot be read, and then any non-empty
                    // server version counts as different.
                    String currentVersion = "";
                    try {
                        currentVersion = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Plain string comparison, not ordering: a server version of 1.2 against an
                    // installed 1.3 still shows the popup.
                    if (!data.getVersion().equals(currentVersion)) {
                        //有更新
                        isNeedUpdate = true;
                        // The popup is centered over the root layout and the window behind it
                        // dimmed to 0.3 alpha; the dismiss listener set in initPopupWindow undoes
                        // the dimming.
                        window.showAtLocation(MainActivity.this.main, Gravity.CENTER, 0, 0);
                        lp.alpha = 0.3f;
                        whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        whole.setAttributes(lp);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initPopupWindow() {
        whole = getWindow();
        lp = whole.getAttributes();
        // The popup is 90% of the screen wide and as tall as its content, e.g. 972 pixels wide on
        // a 1080-pixel screen.
        window = new CommonPopupWindow(this, R.layout.window_get_update, (int) (ScreenUtil.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                // These two fields are filled from the popup's content view and used by the
                // download steps that follow.
                tvGetUpdate = view.findViewById(R.id.tv_get_update);
                progressBar = view.findViewById(R.id.ContentLoadingProgressBar);
            }

            @Override
            protected void initEvent() {
                // One tap swaps the button for the progress bar, which is then passed to
                // DownFileHelper, and starts the permission check.
                tvGetUpdate.setOnClickListener(view -> {
                    tvGetUpdate.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    permissionsCheckAndDownload();

                    ToastUtil.shortToast("新版本开始下载");
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // However the popup is dismissed, full alpha returns and the dim flag is cleared.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animAlpha);
        View view = window.getPopupWindow().getContentView();
        // Taps outside the popup do not close it.
        window.getPopupWindow().setOutsideTouchable(false);
        window.getPopupWindow().setFocusable(false);
        // The content view is made focusable so that its key listener can receive the back key. The
        // popup itself is not focusable, so the back key goes to the activity's onBackPressed.
        view.setFocusable(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while an update is pending; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && isNeedUpdate) {
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Runtime permissions only exist from Android 6.0 (M); below that they are granted at install,
     * so the download starts at once.
     */
    private void permissionsCheckAndDownload() {
        //权限的检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsCheck();
        } else {
            new DownFileHelper(activity, handler).downFile_Dialog(url, progressBar);
        }
    }

    /**
     * Downloads at once when nothing is lacking; otherwise requests the missing permissions under
     * code 3 and leaves onRequestPermissionsResult to start the download.
     */
    private void permissionsCheck() {
        String[] lacksPermissions = PermissionsUtil.getLacksPermissions(this);
        if (lacksPermissions.length != 0) {
            //有权限没有通过，需要申请
            PermissionsUtil.applyPermissions(this, lacksPermissions, 3);
        } else {
            new DownFileHelper(activity, handler).downFile_Dialog(url, progressBar);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                // Only the first result is checked, so when several permissions were asked for,
                // the download starts as soon as the first is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownFileHelper(activity, handler).downFile_Dialog(url, progressBar);
                }
                break;
            case 4:
                // Code 4 concerns installing the package: if granted it installs at once, if
                // refused it opens the system page for allowing installs from this app, whose
                // return comes back under 10012.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installDownloadedApk();
                } else {
                    //跳转到设置界面去打开未知来源
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 10012);
                }
                break;
            // Code 233, requested in onCreate, lands here and does nothing.
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page's resultCode is only logged; whether installs are now allowed is read
        // from canRequestPackageInstalls instead, and below Android 8.0 (O) nothing happens.
        if (requestCode == 10012) {
            Log.d("resultCode", resultCode + "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    installDownloadedApk();
                } else {
                    ToastUtil.shortToast("您未打开未知来源权限不能及时更新");
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While an update is pending every touch on the activity is dropped; the popup is its own
        // window, so its button still receives taps.
        if (isNeedUpdate) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The popup is not focusable, so the back key reaches the activity; while an update is
        // pending it neither closes the app nor skips the update.
        if (isNeedUpdate) {
            return;
        }
        super.onBackPressed();
    }
}
