package com.obvivio.guangnyu.module.main.personal.history;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.personal.history.fragment.BrowseHistoryFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts BrowseHistoryFragment (the goods the user has viewed) in R.id.activity_content.
 */
public class BrowseHistoryActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new BrowseHistoryFragment();
    }
}
