/*
 * Starts a phone change. It sends a verification code to the stored phone number, then passes the
 * number and the typed code to ResetPhoneFragment2. The get-code button is disabled while a
 * request is pending and during a 60-second countdown, driven by a Timer whose ticks update the
 * button on the UI thread. Countdown progress lives in static fields, so a new instance resumes
 * the countdown in onResume instead of re-enabling the button. nowPhone records which number a
 * code was requested for.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.utils.NetworkUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.TimerUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改手机号
 */
public class ResetPhoneFragment extends Fragment {

    private TextView oldPhone;
    private EditText vCode;
    private Button getCode;
    private Button changePhone;
    private SettingActivity context;
    private Fragment fragment;
    private Timer timer;
    private TimerTask task;
    /**
     * Static, so it outlives this instance: true from the start of a countdown until it ends, and
     * read by onResume to restart the timer.
     */
    private static boolean notClick = false;
    /**
     * Seconds left, also static and shared by all instances; reset to 60 when a countdown
     * finishes.
     */
    private static int time = 60;
    /**
     * The submit button refuses while this is empty or differs from the shown number.
     */
    private String nowPhone = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        fragment = this;
        View root = inflater.inflate(R.layout.fragment_reset_phone, container, false);
        initView(root);
        initClickListener();
        oldPhone.setText(SPUtils.getUserSp().getString("userPhone",""));
        return root;

    }

    private void initClickListener() {
        getCode.setOnClickListener(view -> {
            if (!NetworkUtil.isConnected(context)){
                ToastUtil.shortToast("网络不可用");
            }else {
                String oldPhoneNumber = oldPhone.getText().toString();

                if (oldPhoneNumber.length() == 0) {
                    ToastUtil.shortToast("手机号不能为空");
                } else {
                    // Disabled before the request so repeated taps can't send again. It is
                    // re-enabled on a status-0 reply or an error; otherwise the countdown
                    // re-enables it.
                    getCode.setClickable(false);
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", oldPhoneNumber);
                    map.put("state", "2");
                    LoginHttpMethods.getInstance().getVerifyCode(new Observer<Data>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Set as soon as the request starts, before its outcome is known.
                            nowPhone = oldPhoneNumber;
                        }

                        @Override
                        public void onNext(Data data) {
                            if (data.getStatus() == 0) {
                                ToastUtil.shortToast(data.getMsg());
                                getCode.setClickable(true);
                            } else {
                                ToastUtil.shortToast("验证码已发送，请查看短信。");
                                changeVcodeButton();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            getCode.setClickable(true);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }, map);
                }
            }
        });
        changePhone.setOnClickListener(view -> {
            String phone = oldPhone.getText().toString();
            if (phone.equals("")){
                ToastUtil.shortToast("原手机号不能为空");
            }else {
                if (nowPhone.equals("")){
                    ToastUtil.shortToast("请先获取验证码");
                }else {
                    if(!nowPhone.equals(phone)){
                        ToastUtil.shortToast("手机号已更改，请重新获取验证码");
                    }else {
                        // Only emptiness is checked here; the code itself goes into the bundle as
                        // oldCode.
                        if (!vCode.getText().toString().equals("")){
                            Bundle bundle = new Bundle();
                            bundle.putString("oldPhone",phone);
                            bundle.putString("oldCode",vCode.getText().toString());
                            Fragment fragment = new ResetPhoneFragment2();
                            fragment.setArguments(bundle);
                            // Inside this lambda this is the fragment, so this.fragment reaches
                            // the field that the local fragment variable hides.
                            PageChangeUtil.PopBackStack(context, this.fragment, 1);
                            PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, fragment);
                            // Zeroes the shared countdown. The next tick, from this timer or from
                            // one a later instance starts in onResume, takes time to -1 and
                            // restores the button.
                            time = 0;
                        }else{
                            ToastUtil.shortToast("验证码不正确");
                        }
                    }
                }
            }
        });
    }

    private void initView(View view) {
        context.setBarTitle("修改手机号");
        oldPhone = view.findViewById(R.id.et_phone);
        vCode = view.findViewById(R.id.et_ver_code);
        getCode = view.findViewById(R.id.bt_get_code);
        changePhone = view.findViewById(R.id.bt_reset);
    }

    @Override
    public void onResume() {
        // Cancels any running timer first, so restarting the countdown never leaves two tasks
        // decrementing the shared time.
        TimerUtil.cancelTimerThread(timer, task);
        if (notClick){
            changeVcodeButton();
            getCode.setClickable(false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        TimerUtil.cancelTimerThread(timer, task);
        super.onDestroy();
    }

    private void changeVcodeButton() {
        notClick=true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Timer runs tasks on its own thread; the view updates and the changes to time
                // happen on the UI thread.
                context.runOnUiThread(() -> {
                    // Starting at 60, the first tick runs at once and shows 59秒, and the sixtieth
                    // shows 0秒. The next drops time to -1, restores the button, resets time to 60
                    // and cancels this task.
                    time--;
                    if (getCode != null && time >= 0) {
                        getCode.setText(time + "秒");
                    } else if (getCode != null && time < 0) {
                        getCode.setText("获取验证码");
                        getCode.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_get_code));
                        getCode.setTextColor(ResUtils.getColor(R.color.mainPink));
                        getCode.setClickable(true);
                        time = 60;
                        notClick = false;
                        cancel();
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }
}
