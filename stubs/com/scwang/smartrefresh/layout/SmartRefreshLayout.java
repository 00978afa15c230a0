// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): pull down to refresh, pull up at the end to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view, its first child. Dragging the content down while it is at its top, or up
 * while it is at its end, moves it with the finger at half speed. Let go after at least
 * {@link #TRIGGER_DP} dp of finger travel and the listener is called, the content staying pulled
 * until finishRefresh / finishLoadmore; a shorter drag springs back without a call. Pulling up
 * works once a load-more listener is set.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int TRIGGER_DP = 80;

    private final int touchSlop;
    private final float trigger;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    /** The pull under way or held: 1 down (refresh), -1 up (load more), 0 none. */
    private int pull;
    /** True from the listener call until the matching finish. */
    private boolean busy;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (busy && pull == 1) {
            settle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (busy && pull == -1) {
            settle();
        }
        return this;
    }

    /** The pull a drag of dy starts: down at the content's top, up at its end, or none. */
    private int pullFor(float dy) {
        View content = getChildAt(0);
        if (content == null) {
            return 0;
        }
        if (dy > touchSlop && enableRefresh && refreshListener != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && loadmoreListener != null && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullFor(ev.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = pullFor(dy);
                }
                if (pull != 0) {
                    getChildAt(0).setTranslationY((pull == 1 ? Math.max(dy, 0) : Math.min(dy, 0)) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pull != 0 && dy * pull >= trigger) {
                    hold();
                } else {
                    settle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    /** Keeps the content pulled by half the trigger distance and calls the pull's listener. */
    private void hold() {
        busy = true;
        getChildAt(0).animate().translationY(pull * trigger / 2);
        if (pull == 1) {
            refreshListener.onRefresh(this);
        } else {
            loadmoreListener.onLoadmore(this);
        }
    }

    /** Ends the pull and moves the content back. */
    private void settle() {
        busy = false;
        pull = 0;
        View content = getChildAt(0);
        if (content != null) {
            content.animate().translationY(0);
        }
    }
}
