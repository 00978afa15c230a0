/*
 * Lets the user enter a new name. It rejects an empty name or one equal to the stored userName,
 * then sends resetName with userid and username. When a response arrives it saves the name to the
 * user preferences, pops back to the previous fragment and shows a toast. On error only a failure
 * toast is shown, and the stored name stays unchanged.
 */
package com.obvivio.guangnyu.module.main.personal.information.fragment;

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

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.information.InformationActivity;
import com.obvivio.guangnyu.module.main.personal.information.InformationHttpMethods;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class NewNameFragment extends Fragment {
    private InformationActivity context;
    private Button changeName;
    private EditText newName;
    /**
     * Holds this fragment so the Observer callback can pass it to PopBackStack.
     */
    private Fragment fragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (InformationActivity) getActivity();
        fragment = this;
        View view = inflater.inflate(R.layout.fragment_personal_new_name, container, false);
        initView(view);
        initClickListener();
        return view;
    }

    private void initClickListener() {
        changeName.setOnClickListener((View view) -> {
            String name = newName.getText().toString();
            // Only an exactly empty string is rejected; whitespace-only input passes.
            if (name.equals("")) {
                ToastUtil.shortToast("用户名不能为空");
                return;
            }
            // Compared with the name cached in the user preferences, not with a fresh server
            // value.
            if (name.equals(SPUtils.getUserSp().getString("userName", ""))) {
                ToastUtil.shortToast("新旧用户名没有区别哦~");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("userid", SPUtils.getUserId().toString());
            map.put("username", name);
            InformationHttpMethods.getInstance().resetName(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data d) {
                    // Saving here lets InformationFragment show the new name when its view is
                    // recreated after the pop.
                    SharedPreferences.Editor editor = SPUtils.getUserSp().edit();
                    editor.putString("userName", name);
                    editor.apply();
                    PageChangeUtil.PopBackStack(context, fragment, 1);
                    ToastUtil.shortToast("修改成功");
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the fragment stays open and the stored name is not changed.
                    ToastUtil.shortToast("修改失败");
                }

                @Override
                public void onComplete() {

                }
            }, map);
        });
    }

    private void initView(View view) {
        context.setBarTitle("修改名称");
        changeName = view.findViewById(R.id.bt_change_name);
        newName = view.findViewById(R.id.et_new_name);
    }
}
