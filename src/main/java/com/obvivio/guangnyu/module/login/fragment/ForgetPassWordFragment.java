/*
 * Reuses the register layout as a forgotten-password form: the agreement row is hidden and the
 * main button is relabelled. Requesting a code sends the phone number and remembers it in
 * nowPhone. Once the server accepts, a one-second countdown starts while the code button stays
 * disabled. Submitting checks that the number still matches nowPhone, that the password has at
 * least six characters and that a code was entered, and only then calls forgetPass. The countdown
 * value and the disabled flag are static, so a recreated view picks the countdown up from its
 * current count.
 */
package com.obvivio.guangnyu.module.login.fragment;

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
import android.widget.LinearLayout;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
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

public class ForgetPassWordFragment extends Fragment {


    /**
     * Seconds left in the countdown, shared by all instances; each tick lowers it by one, and it
     * goes back to 60 when it reaches 0.
     */
    private static int time = 60;
    private LoginActivity context;
    private Button getVcode;
    private Timer timer;
    private TimerTask task;
    private ImageButton showPassWord;
    /**
     * True while a countdown runs; it is static so that onCreateView and onResume can see that a
     * code was requested earlier and disable the button again.
     */
    private static boolean notClick;
    private Fragment fragment;
    private LinearLayout linearLayout;
    private EditText phone, vCode, passWord;
    private Button changePassWord;
    /**
     * Phone number the last code was requested for. It stays empty until a request is made, so
     * submitting a non-empty number without requesting a code fails the match check.
     */
    private String nowPhone="";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (LoginActivity) getActivity();
        fragment=this;
        View inflate = inflater.inflate(R.layout.fragment_register, container, false);
        initView(inflate);
        if (notClick) {
            changeVcodeButton();
            getVcode.setClickable(false);
        }
        initClickListener();
        return inflate;
    }


    private void initClickListener() {
        getVcode.setOnClickListener(v -> {
            if (!NetworkUtil.isConnected(context)) {
                ToastUtil.shortToast("网络不可用");
                return;
            }
            final String phoneNumber = phone.getText().toString();
            if (phoneNumber.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            // Disabled before the request so repeated taps cannot send several; onNext with status
            // 0 and onError turn it back on.
            getVcode.setClickable(false);
            Map<String, String> map = new HashMap<>();
            map.put("phone", phoneNumber);
            map.put("state", "2");
            LoginHttpMethods.getInstance().getVerifyCode(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Set as soon as the request subscribes, before any reply, so a failed request
                    // still leaves this number recorded.
                    nowPhone=phoneNumber;
                }

                @Override
                public void onNext(Data data) {
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast(data.getMsg());
                        getVcode.setClickable(true);
                        return;
                    }
                    // Any non-zero status counts as sent. The button stays unclickable because it
                    // was disabled above, and the countdown only re-enables it when it ends.
                    changeVcodeButton();
                    ToastUtil.shortToast("验证码已发送，请查看短信。");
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

        changePassWord.setOnClickListener(v -> {
            String phoneNumber = phone.getText().toString();
            if (phoneNumber.length() == 0) {
                ToastUtil.shortToast("手机号不能为空");
                return;
            }
            String newPassWord = passWord.getText().toString();
            // Stops a code requested for one number from being used with a different number typed
            // later.
            if (!phoneNumber.equals(nowPhone)) {
                ToastUtil.shortToast("手机号有变动，请重新获取验证码");
                return;
            }
            if (newPassWord.length() < 6) {
                ToastUtil.shortToast("密码至少为6位");
                return;
            }
            String code = vCode.getText().toString();
            if (code.equals("")) {
                ToastUtil.shortToast("还没有填写验证码~");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("name", phoneNumber);
            map.put("newpass", newPassWord);
            map.put("code", code);
            LoginHttpMethods.getInstance().forgetPass(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast(data.getMsg());
                        return;
                    }
                    // On success the fragment is popped through PageChangeUtil and SPUtils.quit()
                    // is called before the user is told to log in again.
                    PageChangeUtil.PopBackStack(context, fragment, 1);
                    SPUtils.quit();
                    ToastUtil.shortToast("修改成功，请重新登录");
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, map);
        });

        showPassWord.setOnClickListener(v -> {
            // Only the exact text-plus-password input type counts as hidden; any other input type
            // takes the else branch and is masked.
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
     * Schedules a task that fires at once and then every 1000 ms, doing its work on the UI thread.
     * Starting from 60, the first tick shows 59 seconds and the 59th shows 1. The 60th tick
     * reaches 0, restores the button's text, background, colour and clickability, resets time to
     * 60, clears notClick and cancels the task.
     */
    private void changeVcodeButton() {
        notClick = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(() -> {
                    time--;
                    if (getVcode != null && time != 0) {
                        getVcode.setText(time + "秒");
                    } else if (getVcode != null && time <= 0) {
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
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onResume() {
        // Passes the current timer and task to TimerUtil.cancelTimerThread before restarting,
        // because onCreateView may already have started one. The static time keeps its value, so
        // the count continues rather than restarting at 60.
        TimerUtil.cancelTimerThread(timer, task);
        if (notClick) {
            changeVcodeButton();
            getVcode.setClickable(false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Hands the timer and task to TimerUtil.cancelTimerThread on destroy; notClick and time
        // are static and keep their values for the next instance.
        TimerUtil.cancelTimerThread(timer, task);
        super.onDestroy();
    }

    private void initView(View view) {
        context.setBarTitle("忘记密码");
        phone = (EditText) view.findViewById(R.id.et_phone);
        vCode = (EditText) view.findViewById(R.id.et_ver_code);
        passWord = (EditText) view.findViewById(R.id.et_passWord);
        getVcode = (Button) view.findViewById(R.id.bt_get_code);
        showPassWord = view.findViewById(R.id.ib_showPassWord);
        // The register button id is reused as the change-password button, and its text is replaced
        // at the end of this method.
        changePassWord = (Button) view.findViewById(R.id.bt_register);
        linearLayout = (LinearLayout) view.findViewById(R.id.ll_read_agreement);
        linearLayout.setVisibility(View.GONE);
        changePassWord.setText("修改密码");
    }
}
