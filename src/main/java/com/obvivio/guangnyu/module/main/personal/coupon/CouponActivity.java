package com.obvivio.guangnyu.module.main.personal.coupon;

import android.support.v4.app.Fragment;

import com.obvivio.guangnyu.module.main.personal.coupon.fragment.CouponFragment;
import com.obvivio.guangnyu.module.view.FragmentHostActivity;

/**
 * Hosts CouponFragment (the user's coupons by state) in R.id.activity_content.
 */
public class CouponActivity extends FragmentHostActivity {
    @Override
    protected Fragment firstFragment() {
        return new CouponFragment();
    }
}
