/*
 * Shows the detail of one feedback record. On each resume it clears the three fields and reads
 * reply_id from the arguments. If reply_id is present, it requests the detail under the key
 * fankuiid and fills the time, the content and the reply line from the returned JSON. The
 * arguments are expected to come from the list page's row click.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackActivity;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackHttpMethods;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class FeedBackItemFragment extends Fragment {
    private FeedBackActivity context;

    private TextView feedBackTime;
    private TextView feedBackContent;
    private TextView feedBackMall;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (FeedBackActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_feed_back_item, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // The fields are cleared before the request because the fragment and its view are reused,
        // so a previously opened record would otherwise stay visible while the new one loads.
        feedBackMall.setText("");
        feedBackContent.setText("");
        feedBackTime.setText("");

        super.onResume();
        // A missing reply_id yields the default of -1. In that case no request is sent and the
        // fields stay empty.
        int reply_id = getArguments().getInt("reply_id", -1);
       if (reply_id != -1) {
           Map<String, String> params = new HashMap<>();
           params.put("fankuiid", "" + reply_id);
           FeedBackHttpMethods.getInstance().feedBackDetail(new Observer<Data>() {
               @Override
               public void onSubscribe(Disposable d) {

               }

               @Override
               public void onNext(Data data) {
                   // The reply object is read as JSON with create_time, user_content, update_time
                   // and admin_content keys.
                   JSONObject jsonObject = data.getObject();
                   feedBackTime.setText(jsonObject.getString("create_time"));
                   feedBackContent.setText(jsonObject.getString("user_content"));

                   // An all-zero update_time is taken as "no reply yet" and shows a waiting
                   // message. Otherwise the admin reply is shown after its time in parentheses.
                   if (jsonObject.getString("update_time").equals("0000-00-00 00:00:00")) {
                       feedBackMall.setText("平台将很快给您回复~");
                   } else {
                       feedBackMall.setText("平台回复(" + jsonObject.getString("update_time") + "):" + jsonObject.getString("admin_content"));
                   }
               }

               // Errors are ignored, so the fields stay blank.
               @Override
               public void onError(Throwable e) {

               }

               @Override
               public void onComplete() {

               }
           }, params);
       }
    }

    private void initView(View view) {
        // The title is set only when the view is first created.
        context.setBarTitle("反馈详情");
        feedBackTime = view.findViewById(R.id.tv_feed_back_time);
        feedBackContent = view.findViewById(R.id.tv_feed_back);
        feedBackMall = view.findViewById(R.id.tv_feedback_mall);
    }
}
