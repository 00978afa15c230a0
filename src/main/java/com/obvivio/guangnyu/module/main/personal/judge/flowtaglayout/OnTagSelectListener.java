package com.obvivio.guangnyu.module.main.personal.judge.flowtaglayout;

import android.view.View;

import java.util.List;

/**
 * Hears taps on the tags of a FlowTagLayout.
 */
public interface OnTagSelectListener {
    /**
     * @param view         the tapped view: a sub-view of the tag that has an id, or else the tag
     * @param selectedList the indexes of the selected tags; in single mode only the tapped one
     */
    void onItemSelect(FlowTagLayout parent, View view, List<Integer> selectedList);
}
