/*
 * Runs a phone-number registration screen, which also binds a phone number when a non-empty
 * "third" argument is passed in. Tapping the code button sends the phone number to
 * LoginHttpMethods.getVerifyCode and, on success, starts a one-second countdown that keeps the
 * button unclickable. The countdown state lives in static fields, so it outlives the view, and
 * onCreateView and onResume restart the timer from it. The register button checks the form against
 * the phone number the code was requested for, then posts it. On success the bind path saves user
 * fields and finishes the activity, while plain registration pops back one step.
 */
package com.obvivio.guangnyu.module.login.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
import com.obvivio.guangnyu.utils.NetworkUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.TimerUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends Fragment {
    private LoginActivity context;
    private String nowPhone = "";
    private String third = "";
    /**
     * Seconds left on the code countdown. It is static, so a recreated fragment continues from the
     * same value instead of starting again at 60.
     */
    private static int time = 60;
    private Timer timer;
    private TimerTask task;
    /**
     * True while a countdown is running. It is shared by every instance of this fragment and is
     * cleared only when the countdown reaches below zero.
     */
    private static boolean notClick = false;
    private Fragment fragment;
    private EditText phone;
    private EditText vCode;
    private EditText passWord;
    private Button getVcode;
    private ImageButton showPassWord;
    private Button register;
    private TextView agreement;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes the host activity is a LoginActivity; any other host makes this cast throw.
        context = (LoginActivity) getActivity();
        fragment = this;
        // "third" keeps its empty default when there are no arguments, which selects the plain
        // registration path in initView and in the register success handler.
        if (getArguments() != null) {
            third = getArguments().getString("third");
        }
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        // Resumes a countdown that is still running from an earlier view, so the code button does
        // not become clickable again too early.
        if (notClick) {
            changeVcodeButton();
            getVcode.setClickable(false);
        }
        initClickListener();
        return view;
    }

    private void initClickListener() {
        getVcode.setOnClickListener(v -> {
            //如果网络不可用
            if (!NetworkUtil.isConnected(context)) {
                ToastUtil.shortToast("网络不可用");
                return;
            }
            final String phoneNumber = phone.getText().toString();
            if (phoneNumber.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            // Disabled before the request is sent so repeated taps cannot fire several code
            // requests; a failure status or an error turns it back on.
            getVcode.setClickable(false);
            Map<String, String> map = new HashMap<>();
            map.put("phone", phoneNumber);
            map.put("state", "0");
            LoginHttpMethods.getInstance().getVerifyCode(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Records the number the code was requested for; the register handler refuses
                    // to continue if the field no longer matches it.
                    nowPhone = phoneNumber;
                }

                @Override
                public void onNext(Data data) {
                    // A status of 0 means the server refused to send a code, so its message is
                    // shown and the button is re-enabled without starting a countdown.
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast(data.getMsg());
                        getVcode.setClickable(true);
                    } else {
                        ToastUtil.shortToast("验证码已发送，请查看短信。");
                        changeVcodeButton();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    getVcode.setClickable(true);
                }

                @Override
                public void onComplete() {

                }
            }, map);
        });
        register.setOnClickListener(view -> {
            String phoneNum = phone.getText().toString();
            if (phoneNum.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            // nowPhone starts empty and the empty case is rejected earlier, so registering is
            // impossible until a code has been requested for this exact number.
            if (!nowPhone.equals(phoneNum)) {
                ToastUtil.shortToast("手机号变动，请重新获取验证码");
                return;
            }
            String password = passWord.getText().toString();
            if (password.length() < 6) {
                ToastUtil.shortToast("密码至少为6位");
                return;
            }
            String code = vCode.getText().toString();
            if (code.equals("")) {
                ToastUtil.shortToast("还没有填写验证码~");
                return;
            }
            // Both values default to empty strings when the user preferences hold no entry, and
            // they are sent as they are.
            String type = SPUtils.getUserSp().getString("disanfangstate", "");
            String thirdId = SPUtils.getUserSp().getString("disanfangid", "");
            Map<String, String> map = new HashMap<>();
            map.put("user", phoneNum);
            map.put("username", "username");
            map.put("password", password);
            map.put("repassword", password);
            map.put("code", code);
            map.put("type", type);
            map.put("thirdid", thirdId);
            map.put("cid", SPUtils.getCid());
            LoginHttpMethods.getInstance().register(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    if (data.getStatus() == 1) {
                        // For the bind path, the returned object's userId, userName, loginName and
                        // userPhoto are saved to the user preferences before the activity closes.
                        if (third != null && !third.equals("")) {
                            //如果有third，则是第三方登录，把数据存入SP
                            SharedPreferences.Editor edit = SPUtils.getUserSp().edit();
                            edit.putLong("userId", data.getObject().getLongValue("userId"));
                            edit.putString("userName", data.getObject().getString("userName"));
                            edit.putString("userPhone", data.getObject().getString("loginName"));
                            edit.putString("userPhoto", "http://shop.example/" + StringUtils.delZhuanYi(data.getObject().getString("userPhoto")));
                            edit.apply();
                            context.finish();
                            ToastUtil.shortToast("登录成功");
                        } else {
                            //普通注册，返回登录页
                            PageChangeUtil.PopBackStack(context, RegisterFragment.this.fragment, 1);
                            ToastUtil.shortToast("注册成功，请登录");
                        }
                    } else {
                        ToastUtil.shortToast(data.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.shortToast("注册失败");
                }

                // Setting time to 0 makes the next tick decrement it to -1, which resets the code
                // button and sets time back to 60.
                @Override
                public void onComplete() {
                    //数据初始化
                    time = 0;
                }
            }, map);
        });
        agreement.setOnClickListener(v -> PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, new AgreementFragment()));
        showPassWord.setOnClickListener(v -> {
            // Only the exact TEXT|PASSWORD combination counts as hidden; any other input type,
            // such as the layout's starting type, is switched to hidden on the first tap.
            if (passWord.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passWord.setInputType(InputType.TYPE_CLASS_TEXT);
                showPassWord.setImageDrawable(ResUtils.getDrawable(R.drawable.openeye));
            } else {
                passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassWord.setImageDrawable(ResUtils.getDrawable(R.drawable.closeeye));
            }
        });
    }

    /**
     * Starts the countdown. The timer thread only posts work to the UI thread, where time is
     * decremented and the button text is updated.
     */
    private void changeVcodeButton() {
        //倒计时
        notClick = true;
        //先取消旧的计时任务，重建视图时不会两个任务同时计时
        TimerUtil.cancelTimerThread(timer, task);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(() -> {
                    // Decremented before it is shown, so a fresh countdown from 60 first displays
                    // 59.
                    time--;
                    if (getVcode != null && time >= 0) {
                        getVcode.setText(time + "秒");
                    } else if (getVcode != null && time < 0) {
                        getVcode.setText("获取验证码");
                        getVcode.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_get_code));
                        getVcode.setTextColor(ResUtils.getColor(R.color.mainPink));
                        getVcode.setClickable(true);
                        time = 60;
                        notClick = false;
                        cancel();
                    }
                });
            }
        };
        // Delay 0 with a 1000 ms period, so the first tick runs at once and later ticks run every
        // second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * onResume cancels and restarts the timer. After onCreateView has already started it, this
     * keeps only one task ticking, and time continues from its current value.
     */
    @Override
    public void onResume() {
        //先取消旧的计时任务，避免重复计时
        TimerUtil.cancelTimerThread(timer, task);
        //倒计时未结束时继续倒计时
        if (notClick) {
            changeVcodeButton();
            getVcode.setClickable(false);
        }
        super.onResume();
    }

    /**
     * Stops the timer so it cannot keep posting updates to views once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        TimerUtil.cancelTimerThread(timer, task);
        super.onDestroy();
    }

    private void initView(View v) {
        // The title depends on the same "third" check that the register success handler uses to
        // choose between binding and plain registration.
        if (third != null && !third.equals("")) {
            context.setBarTitle("绑定手机号");
        } else {
            context.setBarTitle("注 册");
        }
        phone = v.findViewById(R.id.et_phone);
        vCode = v.findViewById(R.id.et_ver_code);
        passWord = v.findViewById(R.id.et_passWord);
        getVcode = v.findViewById(R.id.bt_get_code);
        showPassWord = v.findViewById(R.id.ib_showPassWord);
        register = v.findViewById(R.id.bt_register);
        agreement = v.findViewById(R.id.tv_agreement);
    }
}
