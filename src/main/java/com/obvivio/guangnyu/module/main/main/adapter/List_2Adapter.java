package com.obvivio.guangnyu.module.main.main.adapter;

import android.content.Context;

import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.personal.star.StarAdapter;

import java.util.List;

/**
 * Rows of the browse history: the goods rows of StarAdapter with the check area hidden (type 0).
 * getItemId is the goods id, which BrowseHistoryFragment opens the detail page with; add appends a
 * page.
 */
public class List_2Adapter extends StarAdapter {

    public List_2Adapter(Context context, List<Goods> list) {
        super(context, list);
    }
}
