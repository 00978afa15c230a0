/*
 * Hosts two message tabs in a ViewPager linked to a TabLayout. Tab 0 lists personal messages and
 * tab 1 lists platform messages. The fragment needs a MessageActivity as its host: it casts
 * getActivity() to that type and uses it to set the bar title.
 */
package com.obvivio.guangnyu.module.main.message.fragment;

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
import com.obvivio.guangnyu.module.main.message.MessageActivity;

public class MessageMainFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MessageActivity context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        context = (MessageActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_tl_vp, container, false);
        initView(view);
        // The page fragments live inside this fragment, so they are managed by the child fragment
        // manager, not the activity's.
        TabFragmentPagerAdapter tabPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // Tabs are created from the adapter, so each tab label comes from getPageTitle at the same
        // position.
        tabLayout.setupWithViewPager(viewPager);
        return view;

    }

    private void initView(View view) {
        context.setBarTitle("消息");
        tabLayout = view.findViewById(R.id.tl_main);
        viewPager = view.findViewById(R.id.vp_content);
    }


    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The length of this array gives the page count, which is 2. Its order must match the
         * positions in getItem: index 0 personal, index 1 platform.
         */
        private String[] titles = {"个人消息", "平台消息"};

        private TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, so one of the two cases always returns. A new
            // fragment is built for each call the pager makes.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new PersonalMessageFragment();
                    return fragment;
                case 1:
                    fragment = new SystemMessageFragment();
                    return fragment;

            }
            return fragment;

        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
