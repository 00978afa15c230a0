package com.obvivio.guangnyu.module.view;

import android.support.design.widget.TabLayout;

public class TabLayOutUtil {

    /**
     * Makes the selected-tab indicator as wide as the tab's text instead of the whole tab.
     */
    public static void setTabLayoutIndicator(TabLayout tabLayout) {
        tabLayout.setTabIndicatorFullWidth(false);
    }
}
