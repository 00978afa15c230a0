package com.obvivio.guangnyu.module.main.personal.setting;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.SettingMainFragment;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.bill.HistoryBillFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * Hosts the settings pages in R.id.activity_content. SettingMainFragment is shown first; the
 * password, phone, about-us, invoice and invoice-history pages are pushed onto the back stack, so
 * onBackPressed returns to the page below (ResetPhoneFragment2 relies on this).
 */
public class SettingActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new SettingMainFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bar_history_bill) {
            // MakeBillFragment inflates menu_bar_history_bill and leaves its item to this activity.
            PageChangeUtil.ReplaceFragmentAddBack(this, R.id.activity_content, new HistoryBillFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
