/*
 * The form page for sending feedback. The release button reads the text, rejects an empty field
 * with a toast and otherwise posts user_id and user_content. When the reply's status is 1, it
 * clears the field, hides the keyboard and calls the activity's onBackPressed, which returns to
 * the list, whose onResume reloads the records. Any other status shows a retry toast, and network
 * errors are ignored.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackActivity;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackHttpMethods;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class FeedBackReleaseFragment extends Fragment {
    private FeedBackActivity context;
    private Fragment fragment;
    private EditText etFeedBack;
    private Button release;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (FeedBackActivity) getActivity();
        fragment = this;
        View view = inflater.inflate(R.layout.fragment_feed_back_release,container,false);
        initView(view);
        initClickListener();
        return view;
    }

    private void initClickListener() {
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_content = etFeedBack.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is sent.
                if (user_content.equals("")) {
                    ToastUtil.shortToast("您还没有填写反馈内容~");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SPUtils.getUserId().toString());
                params.put("user_content", user_content);
                FeedBackHttpMethods.getInstance().addFeedBack(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        // Only status 1 counts as success; every other value shows the retry
                        // toast.
                        if (data.getStatus() == 1) {
                            ToastUtil.shortToast("反馈成功，我们将尽快为您回复");
                            // The field is cleared because this fragment instance is reused the
                            // next time the form opens.
                            etFeedBack.setText("");
                            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                            // nowFragment is the release fragment here, so onBackPressed switches
                            // back to the list.
                            context.onBackPressed();
                        } else {
                            ToastUtil.shortToast("反馈异常，请稍后重试");
                        }
                    }

                    // Network errors are ignored, and the typed text stays in the field.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                },params);
            }
        });
    }

    private void initView(View view) {
        // The form title is set only on first view creation.
        context.setBarTitle("发布反馈");
        etFeedBack = view.findViewById(R.id.et_feed_back);
        release = view.findViewById(R.id.bt_release);
    }
}
