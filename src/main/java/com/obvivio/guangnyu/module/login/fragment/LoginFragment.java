/*
 * Handles sign-in by phone and password, and by QQ or WeChat through ShareSDK. On a successful
 * reply both paths take the same steps: the user's id, name, phone and photo address go into the
 * user SharedPreferences, local cart rows marked with user id "-1" are moved to the new id, and
 * the activity finishes. A third-party login whose reply says no phone is bound instead stores the
 * platform type and id and opens RegisterFragment. The loading dialog opened for third-party login
 * is closed after the server reply, on a platform error, or when the fragment resumes.
 */
package com.obvivio.guangnyu.module.login.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
import com.obvivio.guangnyu.module.view.WeiboDialogUtils;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private LoginActivity context;
    private EditText phone, passWord;
    private Button login;
    private ImageButton showPassWord;
    private TextView forgetPassWord;
    private Fragment fragment;
    /**
     * Loading dialog created by qqdenglu and weixindenglu. WeiboDialogUtils.closeDialog is called
     * on it from onResume, from the platform onError callbacks and at the end of Disanfanglogin's
     * onNext.
     */
    private Dialog mWeiboDialog;
    private ImageView iv_qq,
            iv_login_weixin;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (LoginActivity) getActivity();
        fragment = this;
        // Needed so that onCreateOptionsMenu below is called and the register menu is added to the
        // bar.
        setHasOptionsMenu(true);
        View inflate = inflater.inflate(R.layout.fragment_login, container, false);
        initView(inflate);
        initClickListener();
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any third-party loading dialog when the user comes back to this screen. The
        // platform onCancel callbacks do nothing, so this is what removes the dialog after a
        // cancelled authorization.
        WeiboDialogUtils.closeDialog(mWeiboDialog);
    }

    private void initClickListener() {
        login.setOnClickListener(v -> {
            String phoneNumber = phone.getText().toString();
            if (phoneNumber.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            String password = passWord.getText().toString();
            if (password.length() == 0) {
                ToastUtil.shortToast("密码不能为空");
                return;
            } else if (password.length() < 6) {
                ToastUtil.shortToast("密码错误");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("user", phoneNumber);
            map.put("password", password);
            // The cid from SPUtils is sent along with the credentials; the same value is also sent
            // with third-party logins.
            map.put("cid", SPUtils.getCid());
            LoginHttpMethods.getInstance().login(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Data data) {
                    // Status 0 shows the server message, status 1 means success, and any other
                    // status does nothing.
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast(data.getMsg());
                    } else if (data.getStatus() == 1) {
                        SharedPreferences.Editor edit = SPUtils.getUserSp().edit();
                        edit.putLong("userId", data.getObject().getLongValue("userId"));
                        edit.putString("userName", data.getObject().getString("userName"));
                        edit.putString("userPhone", data.getObject().getString("loginName"));
                        // The photo path is passed through StringUtils.delZhuanYi and appended to
                        // the fixed base address before it is stored; loginName is stored under
                        // userPhone.
                        edit.putString("userPhoto", "http://shop.example/" + StringUtils.delZhuanYi(data.getObject().getString("userPhoto")));
                        edit.apply();
                        // Reassigns cart rows before the activity finishes, using the same long
                        // that was written to userId, converted to a string.
                        updateShoppingCart(String.valueOf(data.getObject().getLongValue("userId")));
                        context.finish();
                        ToastUtil.shortToast("登录成功");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The throwable's message is the only error feedback; the input fields keep
                    // their contents for another try.
                    ToastUtil.shortToast(e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            }, map);
        });

        showPassWord.setOnClickListener(v -> {
            if (passWord.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passWord.setInputType(InputType.TYPE_CLASS_TEXT);
                showPassWord.setImageDrawable(ResUtils.getDrawable(R.drawable.openeye));
            } else {
                passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassWord.setImageDrawable(ResUtils.getDrawable(R.drawable.closeeye));
            }
        });

        forgetPassWord.setOnClickListener(v -> {
            // Swaps ForgetPassWordFragment into activity_content through
            // PageChangeUtil.ReplaceFragmentAddBack.
            PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, new ForgetPassWordFragment());
        });
    }

    private void initView(View view) {
        context.setBarTitle("登 录");
        iv_qq = (ImageView) view.findViewById(R.id.iv_qq);
        iv_qq.setOnClickListener(this);
        iv_login_weixin = (ImageView) view.findViewById(R.id.iv_login_weixin);
        iv_login_weixin.setOnClickListener(this);
        phone = (EditText) view.findViewById(R.id.et_phone);
        passWord = (EditText) view.findViewById(R.id.et_passWord);
        login = (Button) view.findViewById(R.id.bt_login);
        showPassWord = (ImageButton) view.findViewById(R.id.ib_showPassWord);
        forgetPassWord = (TextView) view.findViewById(R.id.tv_forget_passWord);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bar_register, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 三方登录
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_weixin://微信登录
                // WeChat login starts only when IWXAPI reports that the client is installed; QQ
                // has no such check and goes straight to qqdenglu.
                IWXAPI api = WXAPIFactory.createWXAPI(context, GuangYuApp.appId, false);
                boolean wxAppInstalled = api.isWXAppInstalled();
                if (wxAppInstalled) {
                    weixindenglu();
                } else {
                    ToastUtil.shortToast("请安装微信客户端~");
                }
                break;
            case R.id.iv_qq://QQ登录
                qqdenglu();
                break;

        }
    }


    private void qqdenglu() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Any still-valid authorization is removed first, so each tap runs a fresh authorization
        // instead of reusing cached platform data.
        if (qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        qq.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform plat, int action, Throwable t) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }

            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                PlatformDb db = plat.getDb(); // 获取数据库对象
                // Type "1" marks QQ for the server, matching the "2" sent for WeChat; the platform
                // user id read from PlatformDb is used as the third-party id.
                Disanfanglogin("1", db.getUserId());
            }

            public void onCancel(Platform plat, int action) {

            }
        });
        // authorize与showUser单独调用一个即可
        qq.SSOSetting(false);
        // Starts authorization and profile fetch; when it succeeds, the onComplete callback above
        // passes the stored user id to Disanfanglogin.
        qq.showUser(null);// 授权并获取用户信息
    }

    private void weixindenglu() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        wechat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform plat, int action, Throwable t) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);

            }

            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {

                PlatformDb db = plat.getDb(); // 获取数据库对象
                // Same flow as qqdenglu, with type "2".
                Disanfanglogin("2", db.getUserId()); // 登陆

            }

            public void onCancel(Platform plat, int action) {

            }
        });
        // authorize与showUser单独调用一个即可
        wechat.SSOSetting(false);
        wechat.showUser(null); // 授权并获取用户信息

    }

    /**
     * 第三方登录
     */
    private void Disanfanglogin(final String stare, final String id) {
        // Sends the platform type and third-party id to the register endpoint. stare and id are
        // final so the observer can store them when the account turns out to have no bound phone.
        Map<String, String> map = new HashMap<>();
        map.put("type", stare);
        map.put("thirdid", id);
        map.put("cid", SPUtils.getCid());
        LoginHttpMethods.getInstance().register(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("网络错误");
                } else if (data.getStatus() == 1) {
                    // A status-1 reply is split by exact message text. This message sends the user
                    // to the binding path: the type and id are saved under disanfangstate and
                    // disanfangid, and RegisterFragment opens with the argument third set to "1".
                    if (data.getMsg().equals("账号未绑定手机号")) {
                        SharedPreferences.Editor edit = SPUtils.getUserSp().edit();
                        edit.putString("disanfangstate", stare);
                        edit.putString("disanfangid", id);
                        edit.apply();
                        RegisterFragment fragment = new RegisterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("third", "1");
                        fragment.setArguments(bundle);
                        PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, fragment);
                    } else {
                        SharedPreferences.Editor edit = SPUtils.getUserSp().edit();
                        edit.putLong("userId", data.getObject().getLongValue("userId"));
                        edit.putString("userName", data.getObject().getString("userName"));
                        edit.putString("userPhoto", "http://shop.example/" + StringUtils.delZhuanYi(data.getObject().getString("userPhoto")));
                        edit.putString("userPhone", data.getObject().getString("loginName"));
                        edit.apply();
                        updateShoppingCart(String.valueOf(data.getObject().getLongValue("userId")));
                        context.finish();
                        ToastUtil.shortToast("登录成功");
                    }
                }
                // Runs after every reply, including status 0 and the no-phone branch. onError does
                // not close the dialog, so in that case it stays open until onResume.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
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
     * Moves local Goods rows whose Userid is "-1" to the given id, updating each row; when there
     * are no such rows it returns at once. For example, two rows at "-1" with userId 42 become two
     * rows with Userid "42".
     */
    private void updateShoppingCart(String userId) {
        GoodsDao goodsDao = GuangYuApp.context.getDaoSession().getGoodsDao();
        Query<Goods> build = goodsDao.queryBuilder().where(GoodsDao.Properties.Userid.eq("-1")).build();
        if (build.list() == null || build.list().size() == 0) {
            return;
        }
        for (Goods goods : build.list()) {
            goods.setUserid(userId);
            goodsDao.update(goods);
        }
    }
}
