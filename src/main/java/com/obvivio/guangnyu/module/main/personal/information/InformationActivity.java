package com.obvivio.guangnyu.module.main.personal.information;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.personal.information.fragment.InformationFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts InformationFragment in R.id.activity_content; NewNameFragment is pushed onto the back
 * stack. onActivityResult and onRequestPermissionsResult are left to FragmentActivity, which
 * passes the photo and permission results on to the fragment that asked for them.
 */
public class InformationActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new InformationFragment();
    }
}
