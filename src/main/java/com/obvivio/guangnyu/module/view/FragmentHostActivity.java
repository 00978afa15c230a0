package com.obvivio.guangnyu.module.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * A screen of fragments, laid out as FeedBackActivity: a toolbar whose tvTitle the fragments set
 * through setBarTitle, over R.id.activity_content, which shows the first fragment. Up goes back;
 * any other menu item is passed on to the fragments.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {
    private TextView tvTitle;

    /**
     * The fragment shown first.
     */
    protected abstract Fragment firstFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        // Also shows the menus the fragments inflate.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, firstFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each fragment calls this from its initView to set its toolbar title.
     */
    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }
}
