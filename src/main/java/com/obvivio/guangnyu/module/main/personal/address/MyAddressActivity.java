package com.obvivio.guangnyu.module.main.personal.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.module.main.personal.address.fragment.AddAddressFragment;
import com.obvivio.guangnyu.module.main.personal.address.fragment.MyAddressFragment;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.PageChangeUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Hosts MyAddressFragment in R.id.activity_content; AddAddressFragment is pushed onto the back
 * stack. Started with extra "type" 1 (pick mode) by OrderPlaceActivity, which reads result code 1
 * (an address was picked, set by MyAddressFragment) and result code 2 with extra "list" (the
 * remaining addresses as JSON, set here when the list is left after addresses were deleted).
 */
public class MyAddressActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tvTitle;
    private MyAddressFragment myAddressFragment;
    /**
     * 1 in pick mode, -1 when the intent has no "type" extra.
     */
    private int type;
    /**
     * Ids of every address the list showed when this activity was stopped. Addresses are deleted in
     * EditAddressActivity, which stops this one, so an id missing from the list on leaving means
     * that address was deleted.
     */
    private Set<Integer> shownIds = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_fit_window);
        type = getIntent().getIntExtra("type", -1);
        initView();
        // Kept, because its list field holds the addresses shown.
        myAddressFragment = new MyAddressFragment();
        PageChangeUtil.ReplaceFragment(this, R.id.activity_content, myAddressFragment);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        // Also shows the menu MyAddressFragment inflates (menu_bar_add).
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (myAddressFragment.list != null) {
            for (Address address : myAddressFragment.list) {
                shownIds.add(address.getAddressId());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bar_add:
                // MyAddressFragment inflates menu_bar_add and leaves its item to this activity.
                PageChangeUtil.ReplaceFragmentAddBack(this, R.id.activity_content, new AddAddressFragment());
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Any other item is passed on to the fragments.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving the list in pick mode after a deletion returns result code 2 with the remaining
        // addresses, so OrderPlaceActivity can drop an address that no longer exists. Back from
        // AddAddressFragment only pops it.
        if (type == 1 && getSupportFragmentManager().getBackStackEntryCount() == 0
                && myAddressFragment.list != null) {
            Set<Integer> remainingIds = new HashSet<>();
            for (Address address : myAddressFragment.list) {
                remainingIds.add(address.getAddressId());
            }
            if (!remainingIds.containsAll(shownIds)) {
                Intent intent = new Intent();
                intent.putExtra("list", JSON.toJSONString(myAddressFragment.list));
                setResult(2, intent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Each fragment calls this from its initView to set its toolbar title.
     */
    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }
}
