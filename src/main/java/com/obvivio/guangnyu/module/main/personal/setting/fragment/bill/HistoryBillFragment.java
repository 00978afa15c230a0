/*
 * Shows two tabs, each backed by a fragment in a ViewPager: position 0 is UnTreatedFragment and
 * position 1 is CompleteBillFragment. onCreateView finds the tab bar and pager and sets the bar
 * title through the host SettingActivity. It then links the tabs to the pager, so the tab labels
 * come from getPageTitle.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment.bill;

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
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;

public class HistoryBillFragment extends Fragment {
    private SettingActivity context;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_tl_vp, container, false);
        initView(view);
        // The child fragment manager nests the tab pages in this fragment, not in the activity.
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    private void initView(View view) {
        context.setBarTitle("历史发票");
        tabLayout = (TabLayout) view.findViewById(R.id.tl_main);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
    }

    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The tab labels; their count sets getCount, so getItem is asked only for positions 0 and
         * 1.
         */
        private String[] titles = {"未处理", "已处理"};

        private TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new UnTreatedFragment();
                case 1:
                    return new CompleteBillFragment();
            }
            // Not reached while getCount is 2.
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
