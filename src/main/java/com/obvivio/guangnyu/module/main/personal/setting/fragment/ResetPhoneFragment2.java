/*
 * Second step of changing the bound phone number: the user enters a new number, requests an SMS
 * code for it, then submits that code together with the old-number code taken from the fragment
 * arguments. The get-code button starts a one-second Timer countdown. Its counter and running flag
 * are static, so the countdown carries over when the fragment is recreated, and onResume restarts
 * it. The submit handler proceeds only when the number still matches the one the code was
 * requested for. On success it rewrites the stored user id and phone and goes back.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingHttpMethods;
import com.obvivio.guangnyu.utils.NetworkUtil;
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

public class ResetPhoneFragment2 extends Fragment{

    private Button getCode;
    private Fragment fragment;
    private SettingActivity context;
    private Button changePhone;
    private EditText newPhone;
    private EditText vCode;
    private Timer timer;
    private TimerTask task;
    /**
     * Holds the number the last code request was made for. It stays empty until a request is
     * subscribed, which lets the submit handler insist on requesting a code first.
     */
    private String nowPhone="";
    private String oldPhoneNum = "";
    /**
     * True while a countdown is running. It is static, so a new instance of this fragment sees it
     * in onResume and keeps the button disabled.
     */
    private static boolean notClick = false;
    /**
     * Seconds left in the countdown, reset to 60 when it finishes. It is static and therefore
     * shared by every instance of this fragment.
     */
    private static int time = 60;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        fragment=this;
        View view = inflater.inflate(R.layout.fragment_reset_phone2,container,false);

        initView(view);
        initClickListener();
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle.
        oldPhoneNum = getArguments().getString("oldPhone");
        return view;
    }

    private void initClickListener() {
        getCode.setOnClickListener(v -> {
            if(!NetworkUtil.isConnected(context)) {
                ToastUtil.shortToast("网络不可用");
                return;
            }
            String newPhoneNumber = newPhone.getText().toString();
            if(newPhoneNumber.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            // The button is disabled before the request so repeated taps cannot send several
            // codes. A status-0 reply or onError turns it back on, while a success leaves it to
            // the countdown.
            getCode.setClickable(false);

            Map<String, String> map = new HashMap<>();
            map.put("phone", newPhoneNumber);
            map.put("state", "2");

            LoginHttpMethods.getInstance().getVerifyCode(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The number is recorded on subscribe, before any reply arrives, so the submit
                    // check compares against the number the code was asked for even if the reply
                    // reports failure.
                    nowPhone = newPhoneNumber;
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
        });
        changePhone.setOnClickListener(v -> {
            String newPhoneNumber = newPhone.getText().toString();

            if(newPhoneNumber.equals("")) {
                ToastUtil.shortToast("新手机号不能为空");
                return;
            }
            // The checks run in order: empty number, no code requested yet, number edited since
            // the request, then empty code. Each one stops with a toast.
            if(nowPhone.equals("")) {
                ToastUtil.shortToast("请先获取验证码");
                return ;
            }
            if(!nowPhone.equals(newPhoneNumber)) {
                ToastUtil.shortToast("手机号已更改，请重新获取验证码");
                return;
            }
            if(vCode.getText().toString().equals("")) {
                ToastUtil.shortToast("验证码不正确");
            } else {
                Map<String, String> map = new HashMap<>();
                // The request carries the user id, the stored login phone, the new number with its
                // code, and the old-number code from the arguments.
                map.put("userid", SPUtils.getUserId().toString());
                map.put("username", SPUtils.getUserSp().getString("userPhone", ""));
                map.put("tel", newPhoneNumber);
                map.put("code", vCode.getText().toString());
                map.put("oldcode", getArguments().getString("oldCode"));
                SettingHttpMethods.getInstance().updateUserTel(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        if(data.getStatus() == 0) {
                            ToastUtil.shortToast(data.getMsg());
                        } else {
                            SharedPreferences.Editor editor = SPUtils.getUserSp().edit();
                            JSONObject jsonObject = data.getObject();
                            // Replaces the stored user id and phone with the values returned in
                            // the response object, so the login name saved in preferences becomes
                            // the new one.
                            editor.putLong("userId", Long.parseLong(jsonObject.getString("userId")));
                            editor.putString("userPhone", jsonObject.getString("loginName"));
                            editor.apply();
                            ToastUtil.shortToast("修改绑定手机号成功");
                            context.onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Setting the counter to 0 makes the next countdown tick drop it to -1,
                        // which restores the get-code button and resets the counter to 60.
                        time = 0;
                    }
                }, map);
            }
        });
    }

    private void initView(View view) {
        context.setBarTitle("修改手机号");
        newPhone = view.findViewById(R.id.et_phone);
        vCode = view.findViewById(R.id.et_ver_code);
        getCode = view.findViewById(R.id.bt_get_code);
        changePhone = view.findViewById(R.id.bt_reset);
    }

    @Override
    public void onResume() {
        // The previous timer and task are passed to TimerUtil.cancelTimerThread before
        // changeVcodeButton can create new ones.
        TimerUtil.cancelTimerThread(timer, task);
        // If a countdown was running when the fragment was left, it resumes from the static
        // counter and the button stays disabled.
        if (notClick) {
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

    /**
     * Schedules a task that fires at once and then every second, and each tick posts to the UI
     * thread to decrement the shared counter. Starting from 60, the button shows 59秒 on the first
     * tick and 0秒 on the sixtieth. On the sixty-first tick the counter reaches -1, so the text,
     * background, colour and clickability are restored and the counter goes back to 60.
     */
    private void changeVcodeButton() {
        notClick = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(() -> {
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
                        // Inside the lambda, this refers to the anonymous TimerTask, so this call
                        // stops further ticks of this task.
                        this.cancel();
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }
}
