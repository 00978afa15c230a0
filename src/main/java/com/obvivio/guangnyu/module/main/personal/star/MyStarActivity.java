package com.obvivio.guangnyu.module.main.personal.star;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.personal.star.fragment.MyStarFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts MyStarFragment (favourites) in R.id.activity_content. The fragment handles its own
 * bar_edit item, so this activity must not consume it.
 */
public class MyStarActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new MyStarFragment();
    }
}
