/*
 * Supplies a new ChangeMainFragment as the first page and leaves everything else about hosting it
 * to FragmentHostActivity.
 */
package com.obvivio.guangnyu.module.main.personal.changeGoods;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.personal.changeGoods.fragment.ChangeMainFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts ChangeMainFragment (the three return/exchange tabs) in R.id.activity_content.
 */
public class ChangeActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new ChangeMainFragment();
    }
}
