/*
 * Turns resource ids into drawables, colors, dimensions and animations. Each one is read through
 * the application context held in GuangYuApp.context, so callers need no Context of their own.
 */
package com.obvivio.guangnyu.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obvivio.guangnyu.GuangYuApp;

/**
 * Resources read through the application context.
 */
public class ResUtils {

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(GuangYuApp.context, id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(GuangYuApp.context, id);
    }

    /**
     * Returns the dimension already scaled for the display, as a float pixel value that callers
     * round themselves.
     */
    public static float getDimension(int id) {
        return GuangYuApp.context.getResources().getDimension(id);
    }

    public static Animation getAnimation(int id) {
        return AnimationUtils.loadAnimation(GuangYuApp.context, id);
    }
}
