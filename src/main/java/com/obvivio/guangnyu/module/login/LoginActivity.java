package com.obvivio.guangnyu.module.login;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.login.fragment.LoginFragment;
import com.obvivio.guangnyu.module.login.fragment.RegisterFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;
import com.obvivio.guangnyu.utils.PageChangeUtil;

/**
 * Hosts the account pages in R.id.activity_content. LoginFragment is shown first; the forgotten
 * password, register and agreement pages are pushed onto the back stack, so back returns to the
 * page below and finishes the activity from the login page.
 */
public class LoginActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new LoginFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bar_register) {
            // LoginFragment inflates menu_bar_register and leaves its item to this activity.
            PageChangeUtil.ReplaceFragmentAddBack(this, R.id.activity_content, new RegisterFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
