package com.obvivio.guangnyu.module.main.personal.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.SettingMainFragment;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.bill.HistoryBillFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * Hosts the settings pages in R.id.activity_content. SettingMainFragment is shown first; the
 * password, phone, about-us, invoice and invoice-history pages are pushed onto the back stack, so
 * onBackPressed returns to the page below (ResetPhoneFragment2 relies on this).
 */
public class SettingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        initView();
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, new SettingMainFragment());
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        // Also shows the menus the fragments inflate (menu_bar_history_bill).
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bar_history_bill:
                // MakeBillFragment inflates menu_bar_history_bill and leaves its item to this
                // activity.
                PageChangeUtil.ReplaceFragmentAddBack(this, R.id.activity_content, new HistoryBillFragment());
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Any other item is passed on to the fragments.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each fragment calls this from its initView to set its toolbar title.
     */
    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }
}
