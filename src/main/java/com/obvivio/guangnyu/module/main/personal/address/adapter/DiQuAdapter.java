/*
 * Adapts a list of regions for a list view, one name per row; getView reuses a recycled row and
 * reads its TextView back from the tag.
 */
package com.obvivio.guangnyu.module.main.personal.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.DiQu;

import java.util.List;

/**
 * Rows of the region list (the regions that can be delivered to): one name per row.
 */
public class DiQuAdapter extends BaseAdapter {
    private Context context;
    private List<DiQu> list;
    private LayoutInflater inflater;

    public DiQuAdapter(Context context, List<DiQu> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is kept by reference, so a caller that changes it must call
        // notifyDataSetChanged for the rows to update.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The callers look the region up in their list by position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView name;
        // New rows are inflated with a null parent, and the name TextView is stored as the row's
        // tag. The else branch casts the tag back, so the tag must hold only that TextView.
        if (view == null) {
            view = inflater.inflate(R.layout.item_diqu, null);
            name = view.findViewById(R.id.tv_diqu_name);
            view.setTag(name);
        } else {
            name = (TextView) view.getTag();
        }
        name.setText(list.get(position).getName());
        return view;
    }
}
