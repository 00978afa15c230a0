package com.obvivio.guangnyu.module.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow around an inflated layout. The constructor inflates the layout and builds the
 * window, then calls initView, initEvent and initWindow, so subclasses can use the views and the
 * window as soon as new returns.
 */
public abstract class CommonPopupWindow {
    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initEvent();
        initWindow();
    }

    /**
     * Looks up the views of getContentView().
     */
    protected abstract void initView();

    /**
     * Sets the listeners of the views found in initView.
     */
    protected abstract void initEvent();

    /**
     * Focusable, and dismissed by a touch outside (the transparent background makes that work).
     * Subclasses call super first and then add their own settings, e.g. a dismiss listener.
     */
    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
