package com.obvivio.guangnyu.module.main.personal.judge.flowtaglayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.obvivio.guangnyu.module.view.TagLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tag per adapter item in wrapping rows, rebuilt whenever the adapter's data changes.
 * Each tag, and each of its outermost sub-views that has an id, reports taps to the
 * OnTagSelectListener with the tapped view, so a listener can tell apart e.g. a picture and its
 * delete button. Click listeners set on those views by the adapter are replaced.
 */
public class FlowTagLayout extends TagLayout {
    /**
     * 1 (single): a tap selects only the tapped tag. 2 (multiple): a tap adds or removes the tapped
     * tag.
     */
    private int tagCheckedMode = 1;
    private ListAdapter adapter;
    private OnTagSelectListener onTagSelectListener;
    private final List<Integer> selectedList = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagCheckedMode(int tagCheckedMode) {
        this.tagCheckedMode = tagCheckedMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        reloadTags();
    }

    private void reloadTags() {
        removeAllViews();
        selectedList.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(i, null, this);
            addView(tag);
            int index = i;
            OnClickListener click = v -> select(v, tag, index);
            tag.setOnClickListener(click);
            listenSubViews(tag, click);
        }
    }

    /**
     * Gives the listener to the outermost descendants that have an id.
     */
    private void listenSubViews(View view, OnClickListener click) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() != View.NO_ID) {
                child.setOnClickListener(click);
            } else {
                listenSubViews(child, click);
            }
        }
    }

    private void select(View view, View tag, int index) {
        if (tagCheckedMode == 2) {
            if (!selectedList.remove((Integer) index)) {
                selectedList.add(index);
            }
            tag.setSelected(selectedList.contains(index));
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            selectedList.clear();
            selectedList.add(index);
            tag.setSelected(true);
        }
        if (onTagSelectListener != null) {
            onTagSelectListener.onItemSelect(this, view, new ArrayList<>(selectedList));
        }
    }
}
