/*
 * Adapts a list of top-level categories for a grid. getView reuses a recycled cell through its
 * ViewHolder, then fills in the name and loads the icon with Glide. The list is kept by reference,
 * so changes the caller makes show after notifyDataSetChanged.
 */
package com.obvivio.guangnyu.module.main.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.utils.GlideUtils;

import java.util.List;

/**
 * One page (up to 10) of the home category grid: icon and name of each top-level category. Uses
 * the subcategory cell of XiaofenleiAdapter.
 */
public class MainGridAdapter extends BaseAdapter {
    private List<FenLei1> list;
    private Context context;
    private LayoutInflater inflater;

    public MainGridAdapter(Context context, List<FenLei1> list) {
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
        // The click handler looks the category up in its page list by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated with a null parent, and its two views are found once and stored
        // in the tag. Recycled cells read them back from the tag and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_xiaofenlei, null);
            viewHolder = new ViewHolder();
            viewHolder.img = convertView.findViewById(R.id.im_xiaofenlei);
            viewHolder.name = convertView.findViewById(R.id.tv_xiaofenlei);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FenLei1 fenLei1 = list.get(position);
        viewHolder.name.setText(fenLei1.getCatName());
        // The icon is loaded on every bind, recycled cells included, so a reused cell is given
        // this row's icon and not the one it showed before.
        GlideUtils.getInstance().loadImage(fenLei1.getCatIcon(), viewHolder.img);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
