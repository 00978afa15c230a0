/*
 * Shows the user's orders as five swipeable tabs, each an AllOrderFragment, under a toolbar with a
 * back arrow. onCreate first finds the views and builds the fragment list. It then gives that list
 * to an inner FragmentPagerAdapter, which reads the shared fragments list and its own fixed titles
 * array, so the two must stay the same length. The launching Intent's "key" extra picks the
 * starting tab, and each page change tells the selected fragment which order status to show
 * through sendMessage.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.obvivio.guangnyu.module.view.MyViewPager;
import com.obvivio.guangnyu.module.view.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单的activity
 */

public class OrderMainActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    public MyViewPager viewPager;
    private TabFragmentPagerAdapter adapter;
    /**
     * Filled once in onCreate before the adapter is set. getItem returns these same instances by
     * index, so index i must hold the fragment for titles[i].
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(OrderMainActivity.this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_main);
        initView();

        // Five fragments, one per title; each gets its own index both as the string argument and
        // as its tab position.
        for (int i = 0; i < 5; i++) {
            AllOrderFragment allOrderFragment = new AllOrderFragment(0, "" + i);
            allOrderFragment.setTabPos(i);
            fragments.add(allOrderFragment);
        }

        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Starts on the tab named by the "key" extra, or on tab 0 ("全部") when the extra is absent.
        viewPager.setCurrentItem(getIntent().getIntExtra("key", 0));
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The 待付款 tab (position 1) is sent "-1", which is also the status code the detail
                // screen labels 待付款. Other tabs send their own index, so selecting tab 3 sends
                // "3".
                if (position == 1) {
                    ((AllOrderFragment) adapter.getItem(position)).sendMessage("-1");
                }else {
                    ((AllOrderFragment) adapter.getItem(position)).sendMessage("" + position);
                }
                tabLayout.clearAnimation();
                viewPager.clearAnimation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow does anything, going back; every item is still reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * 初始化view
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tabLayout = (TabLayout) findViewById(R.id.tl_main);
        viewPager = (MyViewPager) findViewById(R.id.vp_content);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("我的订单");
    }

    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }

    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = {"全部", "待付款", "待收货", "未评价", "已完结"};

        private TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Left empty, so the adapter never destroys or detaches the fragments of pages that scroll
         * out of range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

}
