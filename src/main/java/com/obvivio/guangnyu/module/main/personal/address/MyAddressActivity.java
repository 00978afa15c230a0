package com.obvivio.guangnyu.module.main.personal.address;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.module.main.personal.address.fragment.AddAddressFragment;
import com.obvivio.guangnyu.module.main.personal.address.fragment.MyAddressFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;
import com.obvivio.guangnyu.utils.PageChangeUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Hosts MyAddressFragment in R.id.activity_content; AddAddressFragment is pushed onto the back
 * stack. Started with extra "type" 1 (pick mode) by OrderPlaceActivity, which reads result code 1
 * (an address was picked, set by MyAddressFragment) and result code 2 with extra "list" (the
 * remaining addresses as JSON, set here when the list is left after addresses were deleted).
 */
public class MyAddressActivity extends FragmentHostActivity {
    private MyAddressFragment myAddressFragment;
    /**
     * Ids of every address the list showed when this activity was stopped. Addresses are deleted in
     * EditAddressActivity, which stops this one, so an id missing from the list on leaving means
     * that address was deleted.
     */
    private Set<Integer> shownIds = new HashSet<>();

    @Override
    protected Fragment firstFragment() {
        return myAddressFragment = new MyAddressFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bar_add) {
            // MyAddressFragment inflates menu_bar_add and leaves its item to this activity.
            PageChangeUtil.ReplaceFragmentAddBack(this, R.id.activity_content, new AddAddressFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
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
    public void onBackPressed() {
        // Leaving the list in pick mode after a deletion returns result code 2 with the remaining
        // addresses, so OrderPlaceActivity can drop an address that no longer exists. Back from
        // AddAddressFragment only pops it.
        if (getIntent().getIntExtra("type", -1) == 1 && getSupportFragmentManager().getBackStackEntryCount() == 0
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
}
