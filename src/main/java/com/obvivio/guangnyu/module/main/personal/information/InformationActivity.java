package com.obvivio.guangnyu.module.main.personal.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.information.fragment.InformationFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * Hosts InformationFragment in R.id.activity_content; NewNameFragment is pushed onto the back
 * stack. onActivityResult and onRequestPermissionsResult are left to FragmentActivity, which
 * passes the photo and permission results on to the fragment that asked for them.
 */
public class InformationActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        initView();
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, new InformationFragment());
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
