package com.obvivio.guangnyu.module.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.login.fragment.LoginFragment;
import com.obvivio.guangnyu.module.login.fragment.RegisterFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * Hosts the account pages in R.id.activity_content. LoginFragment is shown first; the forgotten
 * password, register and agreement pages are pushed onto the back stack, so back returns to the
 * page below and finishes the activity from the login page.
 */
public class LoginActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        initView();
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, new LoginFragment());
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        // Also shows the menus the fragments inflate (menu_bar_register).
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bar_register:
                // LoginFragment inflates menu_bar_register and leaves its item to this activity.
                PageChangeUtil.ReplaceFragmentAddBack(this, R.id.activity_content, new RegisterFragment());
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
