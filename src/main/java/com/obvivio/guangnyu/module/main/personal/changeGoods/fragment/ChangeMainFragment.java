/*
 * Builds the return and exchange screen: it sets the host activity's bar title, then fills a
 * ViewPager with three list fragments and links it to a TabLayout. The inner adapter takes the
 * page count and tab labels from one titles array and the pages from a switch on the same index,
 * so tabs and pages line up only while both are kept in step.
 */
package com.obvivio.guangnyu.module.main.personal.changeGoods.fragment;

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
import com.obvivio.guangnyu.module.main.personal.changeGoods.ChangeActivity;

public class ChangeMainFragment extends Fragment {
    private ChangeActivity context;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes the host is ChangeActivity, and initView uses this field at once to set
        // the title, so it has to be assigned first.
        context = (ChangeActivity) getActivity();
        // 绑定布局
        View view = inflater.inflate(R.layout.fragment_tl_vp, container, false);
        // 中间控件初始化
        initView(view);
        // 中间控件功能
        viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager()));
        // Called after setAdapter so the tabs are created straight from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    // 中间控件初始化
    private void initView(View view) {
        context.setBarTitle("退换货");
        tabLayout = (TabLayout) view.findViewById(R.id.tl_main);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
    }

    // 中间Fragment适配器
    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Index here matches the case number in getItem, so a new tab needs both a title and a
         * case.
         */
        private String[] titles = {"未受理", "处理中", "已完结"};

        private TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside 0 to 2 would give null, but getCount keeps the pager within
            // those three.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UntreatedChangeFragment();
                    break;
                case 1:
                    fragment = new ProcessingChangeFragment();
                    break;
                case 2:
                    fragment = new CompleteChangeFragment();
                    break;
            }
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * The empty body skips the base class's detach of the page fragment, so a page that leaves
         * the pager's range keeps its fragment and view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
