/*
 * Hosts the coupon screen's three status tabs in a ViewPager linked to a TabLayout and adds
 * per-status counts to the tab labels. onCreateView sets the bar title through the hosting
 * CouponActivity, wires the pager, then requests the counts. When they arrive, the labels are
 * rewritten in place and the pager adapter is notified. Each page is a UserCouponListFragment
 * whose position becomes its status code.
 */
package com.obvivio.guangnyu.module.main.personal.coupon.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponActivity;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponHttpMethods;
import com.obvivio.guangnyu.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Fixed-size list from Arrays.asList: set works for relabeling, but add or remove would throw.
     * Its index order 0, 1, 2 matches the status codes sent to the server.
     */
    private List<String> title = Arrays.asList("未使用", "已使用", "已过期");
    private TabFragmentPagerAdapter adapter;
    private CouponActivity context;
    private List<Coupon> list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be a CouponActivity, and initView uses it, so it must be
        // assigned before initView runs.
        context = (CouponActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_tl_vp, container, false);
        initView(v);
        adapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        initCoupon();
        return v;
    }

    private void initCoupon() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        CouponHttpMethods.getInstance().couponNum(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Strips quotes and brackets and splits on commas, so a payload of ["3","1","0"]
                // gives counts 3, 1 and 0; at least three values are needed for the indexes below.
                String[] counts = data.getData().replace("\"", "").replace("[", "").replace("]", "").split(",");
                title.set(0, "未使用(" + counts[0] + ")");
                title.set(1, "已使用(" + counts[1] + ")");
                title.set(2, "已过期(" + counts[2] + ")");
                // TabLayout set up with this pager watches the adapter, so this refresh rebuilds
                // the tabs from getPageTitle.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    private void initView(View view) {
        context.setBarTitle("我的优惠券");
        tabLayout = view.findViewById(R.id.tl_main);
        viewPager = view.findViewById(R.id.vp_content);
    }

    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        private TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return title.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed as the id argument, which UserCouponListFragment reads as its
            // status code; every case returns the same freshly built page.
            Fragment fragment = new UserCouponListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", position);
            fragment.setArguments(bundle);
            switch (position) {
                case 0:
                    return fragment;
                case 1:
                    return fragment;
                case 2:
                    return fragment;
            }
            return null;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        /**
         * Left empty so the base class does not detach a page that leaves the pager's range,
         * keeping each page attached once created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
