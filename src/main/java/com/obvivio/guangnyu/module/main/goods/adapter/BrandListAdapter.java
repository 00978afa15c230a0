/*
 * Shows a list of brands, one row each with a name and a select mark, and lets a tap toggle a
 * brand's selected flag in place. Each row's look is derived from Brand.isSelect() when it is
 * bound. A tap flips both the flag on the shared Brand object and the row's views, so whoever
 * holds the list can read the choices straight from it.
 */
package com.obvivio.guangnyu.module.main.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Brand;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {
    private Context context;
    private List<Brand> list;//品牌数据
    private LayoutInflater inflater;

    /**
     * Keeps the given list by reference, so selection changes made here show in the caller's list.
     */
    public BrandListAdapter(Context context, List<Brand> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated only when there is none to reuse, and its views
        // are cached in a ViewHolder stored as the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_brand, null);
            holder = new ViewHolder();
            holder.main = convertView.findViewById(R.id.cl_item_brand_main);
            holder.name = convertView.findViewById(R.id.tv_brand_name);
            holder.select = convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Brand brand = list.get(i);
        holder.name.setText(brand.getPinpainame());
        //判断是否选中
        if (brand.isSelect()) {
            holder.select.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#FF1D6C"));
        } else {
            holder.select.setVisibility(View.GONE);
            holder.name.setTextColor(Color.parseColor("#333333"));
        }
        // The listener is set again on every bind so it captures the brand at this position, not
        // one from an earlier use of a recycled row. It flips the views by their current
        // visibility rather than by the flag; both agree because the bind above sets them
        // together.
        holder.main.setOnClickListener(view -> {
            brand.setSelect(!brand.isSelect());
            if (holder.select.getVisibility() == View.VISIBLE){
                holder.select.setVisibility(View.GONE);
                holder.name.setTextColor(Color.parseColor("#333333"));
            }else {
                holder.select.setVisibility(View.VISIBLE);
                holder.name.setTextColor(Color.parseColor("#FF1D6C"));
            }
        });
        return convertView;
    }

    class ViewHolder{
        ConstraintLayout main;
        TextView name;
        ImageView select;
    }

}
