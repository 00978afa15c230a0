package com.obvivio.guangnyu.module.main.classification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.utils.ResUtils;

import java.util.List;

/**
 * Left-hand list of top-level categories. The row at ClassificationMainFragment.mPosition is
 * highlighted; the fragment calls notifyDataSetChanged after changing it.
 */
public class DafenleiAdapter extends BaseAdapter {

    private List<FenLei1> list;
    private Context context;
    private LayoutInflater inflater;

    public DafenleiAdapter(Context context, List<FenLei1> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The click handler looks the category up in its list by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        // Inflated with a null parent, so getView(i, null, null) also works (isItemClick).
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dafenlei, null);
            name = convertView.findViewById(R.id.tv_dafenlei);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(list.get(position).getCatName());
        if (position == ClassificationMainFragment.mPosition) {
            name.setTextColor(ResUtils.getColor(R.color.mainPink));
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            name.setTextColor(Color.parseColor("#333333"));
            convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        return convertView;
    }
}
