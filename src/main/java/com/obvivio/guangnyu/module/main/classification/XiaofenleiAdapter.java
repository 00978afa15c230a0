/*
 * Binds a list of FenLei2 items to grid cells, each showing a name and an icon loaded by
 * GlideUtils. Recycled cells are reused through a ViewHolder kept in the view tag.
 */
package com.obvivio.guangnyu.module.main.classification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.FenLei2;
import com.obvivio.guangnyu.utils.GlideUtils;

import java.util.List;

public class XiaofenleiAdapter extends BaseAdapter {

    List<FenLei2> list;
    private Context context;
    private LayoutInflater inflater;


    public XiaofenleiAdapter(Context context, List<FenLei2> list) {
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
        // The id is the position, so either a click's position or its id indexes directly into
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new cell is inflated and searched for its two views; a recycled cell gets its
        // holder back from the tag. Both paths then rebind the text and the image, so no stale
        // data from the earlier row remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_xiaofenlei, null);
            viewHolder = new ViewHolder();
            viewHolder.im_xiaofenlei = convertView.findViewById(R.id.im_xiaofenlei);
            viewHolder.tv_xiaofenlei = convertView.findViewById(R.id.tv_xiaofenlei);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FenLei2 xiaofenlei = list.get(position);
        viewHolder.tv_xiaofenlei.setText(xiaofenlei.getCatName());
        GlideUtils.getInstance().loadImage(xiaofenlei.getCatIcon(), viewHolder.im_xiaofenlei);
        return convertView;
    }

    class ViewHolder {
        ImageView im_xiaofenlei;
        TextView tv_xiaofenlei;
    }
}
