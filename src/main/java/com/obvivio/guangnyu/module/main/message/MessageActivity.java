package com.obvivio.guangnyu.module.main.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.message.fragment.MessageMainFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * Hosts MessageMainFragment (personal and platform message tabs) in R.id.activity_content.
 */
public class MessageActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        initView();
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, new MessageMainFragment());
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other item is passed on to the fragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment calls this from its initView to set the toolbar title.
     */
    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }
}
