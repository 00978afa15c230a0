package com.obvivio.guangnyu.module.main.goods.adapter;

import android.content.Context;

import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.personal.star.StarAdapter;

import java.util.List;

/**
 * Rows of GoodsListActivity: the goods rows of StarAdapter with the check area hidden (type 0).
 * getItemId is the goods id, which the activity opens the detail page with; add appends a page.
 */
public class GoodsListAdapter extends StarAdapter {

    public GoodsListAdapter(Context context, List<Goods> list) {
        super(context, list);
    }
}
