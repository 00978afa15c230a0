/*
 * Hosts the three feedback pages (list, release form and detail) in one container and tracks which
 * one is shown in nowFragment. initView creates the three fragments once, and they are reused for
 * the life of the activity. onCreate shows the list first. The menu's release item moves to the
 * form, and a tap on a list row (handled in FeedBackMainFragment) moves to the detail page. Back
 * or home returns to the list from either of the other pages, or finishes the activity from the
 * list. Touches on the content area close the soft keyboard.
 */
package com.obvivio.guangnyu.module.main.personal.feedBack;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.feedBack.fragment.FeedBackItemFragment;
import com.obvivio.guangnyu.module.main.personal.feedBack.fragment.FeedBackMainFragment;
import com.obvivio.guangnyu.module.main.personal.feedBack.fragment.FeedBackReleaseFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;

public class FeedBackActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * The fragment fields are public because FeedBackMainFragment reads them and assigns
     * nowFragment when it opens the detail page.
     */
    public Fragment feedBackReleaseFragment;
    public Fragment feedBackMainFragment;
    public Fragment feedBackItemFragment;

    public Fragment nowFragment;
    private LinearLayout content;
    private TextView tvTitle;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_fit_window);
        initView();
        // hideSoftInputFromWindow returns true only when the keyboard was actually hidden, so only
        // that touch is consumed. Without a focused view, the touch passes on.
        content.setOnTouchListener((View v, MotionEvent event) -> {
            if (getCurrentFocus() != null) {
                return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        FeedBackActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
            return false;
        });
        // This must come after initView, which creates feedBackMainFragment. Before that call the
        // field is null.
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, feedBackMainFragment);
        nowFragment = feedBackMainFragment;
    }

    private void initView() {
        content = findViewById(R.id.activity_content);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);

        setSupportActionBar(toolbar);

        // setSupportActionBar must run first, or getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is blanked, so only the custom tvTitle shows text.
        getSupportActionBar().setTitle("");

        feedBackReleaseFragment = new FeedBackReleaseFragment();
        feedBackMainFragment = new FeedBackMainFragment();
        feedBackItemFragment = new FeedBackItemFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bar_release:
                // The switch always starts from the list page, because only FeedBackMainFragment
                // inflates the menu that holds bar_release.
                PageChangeUtil.switchFragment(this, feedBackMainFragment, feedBackReleaseFragment, R.id.activity_content);
                nowFragment = feedBackReleaseFragment;
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Each branch undoes one forward move. The list page closes the activity, and the form or
        // detail page switches back to the list and resets nowFragment to it.
        if (nowFragment == feedBackMainFragment) {
            finish();
        } else if (nowFragment == feedBackReleaseFragment) {
            PageChangeUtil.switchFragment(this, feedBackReleaseFragment, feedBackMainFragment, R.id.activity_content);
            nowFragment = feedBackMainFragment;
        } else if (nowFragment == feedBackItemFragment) {
            PageChangeUtil.switchFragment(this, feedBackItemFragment, feedBackMainFragment, R.id.activity_content);
            nowFragment = feedBackMainFragment;
        }
    }

    /**
     * Every switch here hides or shows the list page and its menu, so the menu is prepared again
     * after it. A page shown again keeps its view and sets no title, so the shown page's title is
     * set here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For example, after the release item is tapped, nowFragment is the release fragment, so
        // the form title is set. Any other page, including the list, falls through to the list
        // title.
        setBarTitle(nowFragment == feedBackReleaseFragment ? "发布反馈" : nowFragment == feedBackItemFragment ? "反馈详情" : "反馈列表");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The fragments also call this from their initView on first view creation.
     */
    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }

}
