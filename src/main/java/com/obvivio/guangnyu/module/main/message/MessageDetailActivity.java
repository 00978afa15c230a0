/*
 * Shows one message in full: it reads the message id passed in the starting Intent, builds the
 * toolbar and text views, then asks the server for that message's details. The reply fills the
 * content, title and time views. initView must run before initMessageDetail, because the response
 * callback writes into the views that initView looks up.
 */
package com.obvivio.guangnyu.module.main.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class MessageDetailActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView messageContent,
            messageTitle,
            messageTime;
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_detail);
        // This is the "id" extra that the message list fragments put in as text. It is sent to the
        // server as "mesid". If the extra is absent, it is null.
        id = getIntent().getStringExtra("id");

        initView();
        initMessageDetail();
    }

    private void initMessageDetail() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("mesid", id);
        PersonalCenterHttpMethods.getInstance().messageDetail(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data message) {
                // A status of 0 counts as failure. The views keep whatever the layout gave them
                // and only a toast appears.
                if (message.getStatus() == 0) {
                    ToastUtil.shortToast("获取消息详情失败");
                    return;
                }
                // The three strings come from the reply's object under the keys "msgContent",
                // "msgTitle" and "createTime", and are set as they arrive, with no formatting.
                messageContent.setText(message.getObject().getString("msgContent"));
                messageTitle.setText(message.getObject().getString("msgTitle"));
                messageTime.setText(message.getObject().getString("createTime"));

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, parameters);
    }

    /**
     * Returns true for every item, so every item counts as handled. Only the home (up) arrow does
     * anything, acting like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called on the toolbar, so getSupportActionBar returns
        // a bar here and the up arrow can be shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar's own title is blanked so that only tvTitle shows the heading.
        getSupportActionBar().setTitle("");
        tvTitle.setText("消息详情");
        messageContent = findViewById(R.id.tv_message_content);
        messageTitle = findViewById(R.id.tv_message_title);
        messageTime = findViewById(R.id.tv_message_time);
    }
}
