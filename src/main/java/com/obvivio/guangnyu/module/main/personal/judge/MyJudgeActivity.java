/*
 * Supplies a new MyJudgeMainFragment as the first page each time firstFragment is called, leaving
 * all hosting to FragmentHostActivity.
 */
package com.obvivio.guangnyu.module.main.personal.judge;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.personal.judge.fragment.MyJudgeMainFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts MyJudgeMainFragment (the user's reviews) in R.id.activity_content.
 */
public class MyJudgeActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new MyJudgeMainFragment();
    }
}
