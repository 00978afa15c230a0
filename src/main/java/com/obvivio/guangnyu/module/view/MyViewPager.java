/*
 * Adds nothing to ViewPager; it only passes the context and layout attributes on.
 */
package com.obvivio.guangnyu.module.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the order tabs.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
