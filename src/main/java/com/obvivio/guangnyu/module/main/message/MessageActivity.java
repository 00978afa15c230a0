package com.obvivio.guangnyu.module.main.message;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.message.fragment.MessageMainFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts MessageMainFragment (personal and platform message tabs) in R.id.activity_content.
 */
public class MessageActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new MessageMainFragment();
    }
}
