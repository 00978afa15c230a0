/*
 * Lets the user change the password. Two eye buttons toggle whether the new-password fields are
 * masked. The submit button checks the inputs in a fixed order and shows one toast for the first
 * failure; only when all checks pass does it send the user id, old and new password through
 * SettingHttpMethods.resetPassword. A reply with status 0 shows the server message and keeps the
 * page, any other status shows success and pops the page, and an error callback shows a fixed
 * message.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment;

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

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingHttpMethods;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ResetPassWordFragment extends Fragment {

    private EditText oldPassword;
    private EditText newPassword;
    private ImageButton showPassWord;
    private EditText newPassword2;
    private ImageButton showPassWord2;
    private Button changePassWord;
    private SettingActivity context;
    /**
     * Holds this fragment so the anonymous Observer, where this means the Observer, can pass it to
     * PopBackStack.
     */
    private Fragment fragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        fragment = this;
        View root = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initView(root);
        initClickListener();
        return root;

    }

    private void initClickListener() {
        showPassWord.setOnClickListener(v -> {
            // Compares with the exact masked type. Any other value falls to the else branch and
            // masks the field, so a field not starting with exactly this type is masked, not
            // revealed, on the first tap.
            if (newPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                newPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                showPassWord.setImageDrawable(ResUtils.getDrawable(R.drawable.openeye));
            } else {
                newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassWord.setImageDrawable(ResUtils.getDrawable(R.drawable.closeeye));
            }
        });

        // Same toggle for the confirmation field, with its own button.
        showPassWord2.setOnClickListener(v -> {
            if (newPassword2.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                newPassword2.setInputType(InputType.TYPE_CLASS_TEXT);
                showPassWord2.setImageDrawable(ResUtils.getDrawable(R.drawable.openeye));
            } else {
                newPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassWord2.setImageDrawable(ResUtils.getDrawable(R.drawable.closeeye));
            }
        });

        changePassWord.setOnClickListener(v -> {
            String oldPass = oldPassword.getText().toString();
            String newPass = newPassword.getText().toString();
            String newPass2 = newPassword2.getText().toString();
            // Checks run in order: old password empty, new password empty, new password under six
            // characters, confirmation mismatch. Only the first failing one is reported.
            if (oldPass.equals("")){
                ToastUtil.shortToast("原密码不能为空");
            }else{
                if (newPass.equals("")){
                    ToastUtil.shortToast("新密码不能为空");
                }else {
                   // Length counts chars: "12345" is rejected and "123456" passes; the old
                   // password gets no length check.
                   if (newPass.length()<6){
                       ToastUtil.shortToast("密码不能少于6位");
                   }else {
                       // The request is built only after this equality check, so newpass always
                       // equals the confirmation.
                       if (!newPass2.equals(newPass)){
                           ToastUtil.shortToast("新密码两次输入不同");
                       }else {
                           Map<String, String> map = new HashMap<>();
                           map.put("userid", SPUtils.getUserId().toString());
                           map.put("pass", oldPass);
                           map.put("newpass", newPass);
                           SettingHttpMethods.getInstance().resetPassword(new Observer<Data>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                               }

                               @Override
                               public void onNext(Data data) {
                                   // Status 0 is treated as failure: the server's msg is shown and
                                   // the page stays for another try.
                                   if (data.getStatus() == 0) {
                                       ToastUtil.shortToast(data.getMsg());
                                   } else {
                                       ToastUtil.shortToast("修改密码成功。");
                                       PageChangeUtil.PopBackStack(context, fragment, 1);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // Every error callback shows this same text, whatever the
                                   // cause.
                                   ToastUtil.shortToast("旧密码错误");
                               }

                               @Override
                               public void onComplete() {
                               }
                           }, map);
                       }
                   }
                }
            }
        });
    }

    /**
     * Runs from onCreateView after context is set, since setBarTitle is called on it.
     */
    private void initView(View view) {
        context.setBarTitle("修改密码");
        oldPassword = view.findViewById(R.id.et_old_password);
        newPassword = view.findViewById(R.id.et_new_password);
        showPassWord = view.findViewById(R.id.ib_showPassWord);
        newPassword2 = view.findViewById(R.id.et_new_password2);
        showPassWord2 = view.findViewById(R.id.ib_showPassWord2);
        changePassWord = view.findViewById(R.id.bt_change_password);
    }
}
