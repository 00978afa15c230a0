package com.obvivio.guangnyu.module.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the activity's content draw under the status bar, which every screen then pads by
 * getStatusBarHeight. It may be called before super.onCreate.
 */
public class StatusBarUtil {
    /**
     * The bar colour when a colour is asked for without one: white, the colour of the plain
     * toolbars under it.
     */
    private static final String DEFAULT_COLOR = "#ffffff";

    /**
     * @param useColor   true tints the bar with the default colour, false leaves it transparent
     * @param lightIcons true for light icons (on coloured or image headers), false for dark icons
     *                   (on white toolbars)
     */
    public static void setStatusBar(Activity activity, boolean useColor, boolean lightIcons) {
        setStatusBar(activity, useColor, lightIcons, DEFAULT_COLOR);
    }

    /**
     * @param color the bar colour when useColor is true, e.g. "#59000000"
     */
    public static void setStatusBar(Activity activity, boolean useColor, boolean lightIcons, String color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(useColor ? Color.parseColor(color) : Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!lightIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * The status bar height in pixels, from the system dimen status_bar_height.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(id);
    }
}
