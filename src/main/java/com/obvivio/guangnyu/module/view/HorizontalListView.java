/*
 * Rebuilds every child from the adapter whenever its data changes, lays them out left to right and
 * top-aligned inside the padding, and moves the row with scrollTo rather than by laying it out
 * again. A GestureDetector, fed every touch before the children, turns drags into bounded
 * scrolling and taps into performItemClick on the child under the finger. Views are not reused,
 * and no selection is kept.
 */
package com.obvivio.guangnyu.module.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that shows its adapter's items side by side and scrolls sideways by dragging. A tap on
 * an item reaches the OnItemClickListener. All items are made at once, so it suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final GestureDetector gestureDetector;
    /**
     * Any change or invalidation of the adapter's data rebuilds all children and scrolls back to
     * the start.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillList();
        }

        @Override
        public void onInvalidated() {
            fillList();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector follow the rest of the gesture, so
                // moves and taps are reported.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // A sideways drag belongs to this list, not to a vertical scroll view around it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The farthest scroll is where the last child's right edge plus the right padding
                // meets the view's right edge, e.g. right edge 900, padding 10 and width 400 give
                // 510; content narrower than the view gives 0.
                int maxX = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth());
                // distanceX is positive when the finger moves left, which raises scrollX; the
                // result stays between 0 and maxX, e.g. scrollX 500 plus 30 is held at 510.
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out without the scroll offset, so the tap is moved into
                // content coordinates before it is matched against their edges.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is the adapter position, since fillList adds one child
                        // per item in order.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillList();
    }

    /**
     * Replaces the children with one view per adapter item and goes back to the start.
     */
    private void fillList() {
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            // No layout is requested per child; the single requestLayout below lays out the whole
            // row.
            addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
        }
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector before the children, and the results are ORed so the
        // gesture goes on even when no child takes it.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Items are as wide as they ask, however long the row gets.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The wanted width is the sum of the child widths and the height is the tallest child,
        // each plus padding; resolveSize keeps them within the parent's limits.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
