/*
 * Binds Coupon entities to coupon rows for a ListView and styles every row by one status code
 * fixed at construction. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * fills the text from the coupon, then recolors and relabels by status. add appends a further page
 * to the backing list and refreshes the list.
 */
package com.obvivio.guangnyu.module.main.personal.coupon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.utils.ResUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Coupon> list;
    /**
     * Status code for the adapter's whole life: 0, 1 and 2 select the styling branches in getView,
     * and any other value leaves the status views as the layout set them.
     */
    private int type;

    /**
     * The list is kept by reference, so add also writes into the caller's list.
     */
    public CouponAdapter(Context context, List<Coupon> list,int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
    }

    /**
     * Appends the page and notifies the ListView so it re-reads getCount and rebinds visible rows;
     * an empty page appends nothing but still triggers a refresh.
     */
    public void add(List<Coupon> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById run only for new rows; a recycled row gets its cached views
        // back from the tag, so setTag must follow building the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.priceHead = convertView.findViewById(R.id.tv_price_head);
            holder.price =  convertView.findViewById(R.id.tv_price);
            holder.title =  convertView.findViewById(R.id.tv_coupon_title);
            holder.day =  convertView.findViewById(R.id.tv_coupon_day);
            holder.get =  convertView.findViewById(R.id.tv_now_get);
            holder.detail =  convertView.findViewById(R.id.tv_coupon_detail);
            holder.left = convertView.findViewById(R.id.iv_coupon_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = list.get(position);
        holder.price.setText(coupon.getYouhuiname());
        // A condition of 100 renders as 满100元使用, and the day line joins start and end as
        // start~end.
        holder.title.setText(String.format("满%s元使用",coupon.getYouhuitiaojian()));
        holder.day.setText(String.format("%s~%s",coupon.getYouhuistarttime(),coupon.getYouhuiendtime()));
        holder.detail.setText(coupon.getYouhuipinlei());
        // Since type is fixed, each branch sets the same state on every row of this adapter; types
        // 1 and 2 differ only in the button label.
        if(type == 0){
            holder.priceHead.setTextColor(Color.parseColor("#ff1d6c"));
            holder.price.setTextColor(Color.parseColor("#ff1d6c"));
            holder.left.setImageDrawable(ResUtils.getDrawable(R.drawable.coupon_left));
            // INVISIBLE, unlike GONE, hides the button but keeps its space in the layout.
            holder.get.setVisibility(View.INVISIBLE);
            holder.get.setClickable(false);
        }else if(type == 1){
            holder.get.setClickable(false);
            holder.priceHead.setTextColor(Color.parseColor("#c2c2c2"));
            holder.price.setTextColor(Color.parseColor("#c2c2c2"));
            holder.get.setBackground(ResUtils.getDrawable(R.drawable.bt_coupon_no));
            holder.left.setImageDrawable(ResUtils.getDrawable(R.drawable.coupon_left_no));
            holder.get.setText("已使用");
        }else if(type == 2){
            holder.get.setClickable(false);
            holder.priceHead.setTextColor(Color.parseColor("#c2c2c2"));
            holder.price.setTextColor(Color.parseColor("#c2c2c2"));
            holder.get.setBackground(ResUtils.getDrawable(R.drawable.bt_coupon_no));
            holder.left.setImageDrawable(ResUtils.getDrawable(R.drawable.coupon_left_no));
            holder.get.setText("已过期");
        }
        return convertView;
    }

    /**
     * Caches the row's child views so scrolling does not repeat findViewById.
     */
    class ViewHolder {
        TextView priceHead;
        TextView price;
        TextView title;
        TextView day;
        TextView get;
        TextView detail;
        ImageView left;
    }
}
