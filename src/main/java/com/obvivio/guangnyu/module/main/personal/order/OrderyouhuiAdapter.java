/*
 * Shows the coupons for an order as a list of checkable rows and pushes the user's choice back
 * into the OrderPlaceActivity. Each Coupon's select flag holds the selection, and getView redraws
 * every checkbox from it. Tapping a checkbox toggles it. It then writes couponid, couponPrice and
 * the price label into the activity and calls getOrderPrice to reprice. The entry with id -1
 * stands for using no coupon and reprices with an empty id.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;

import java.util.List;

public class OrderyouhuiAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept as the concrete OrderPlaceActivity because the click handler writes its fields and
     * calls getOrderPrice directly.
     */
    private OrderPlaceActivity context;
    private List<Coupon> lists;

    public OrderyouhuiAdapter(OrderPlaceActivity context, List<Coupon> lists) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lists = lists;
    }

    /**
     * Swaps in the caller's list reference and redraws, so later select flags are written into
     * that list.
     */
    public void set(List<Coupon> couponList){
        this.lists = couponList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the coupon id, so the no-coupon row reports -1.
        return lists.get(position).getYouhuiid();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row carries its holder in the view tag, so findViewById runs only when a row
        // is first inflated.
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_orderyouhui, null);
            holder = new ViewHolder();
            holder.cx_itemyouhui = (SmoothCheckBox) view.findViewById(R.id.cx_itemyouhui);
            holder.tv_youhuititle = (TextView) view.findViewById(R.id.tv_youhuititle);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Coupon coupon = lists.get(i);
        if(coupon.getYouhuiid()==-1){
            holder.tv_youhuititle.setText("不使用优惠券。");
        }else{
            holder.tv_youhuititle.setText("省"+coupon.getYouhuiname()+"元，已满"+coupon.getYouhuitiaojian()+"元，可减"+coupon.getYouhuiname()+"元。");
        }
        // The checkbox is set from the model because a recycled view still shows the previous
        // row's state.
        if (lists.get(i).isSelect()) {
            holder.cx_itemyouhui.setChecked(true);
        } else {
            holder.cx_itemyouhui.setChecked(false);
        }
        ViewHolder finalHolder = holder;
        // The listener is replaced on each bind, so it always acts on the current position i.
        holder.cx_itemyouhui.setOnClickListener(v -> {
            // The handler flips the checkbox itself, then branches on the new state.
            if (finalHolder.cx_itemyouhui.isChecked()) {
                finalHolder.cx_itemyouhui.setChecked(false);
            } else {
                finalHolder.cx_itemyouhui.setChecked(true);
            }
            if (finalHolder.cx_itemyouhui.isChecked()) {
                context.couponid = lists.get(i).getYouhuiid().toString();
                // Example: id -1 gives "-1", which clears the price label and calls
                // getOrderPrice("").
                if (context.couponid.equals("-1")) {
                    context.tvCouponPrice.setText("");
                    context.getOrderPrice("");
                } else {
                    context.couponPrice = lists.get(i).getYouhuiname();
                    context.tvCouponPrice.setText("-￥" + context.couponPrice);
                    context.getOrderPrice(coupon.getYouhuiid().toString());
                }

                // Every flag is cleared and then this one is set, so checking a coupon leaves it
                // as the only selected one after the redraw.
                for (int j = 0; j < getCount(); j++) {
                    lists.get(j).setSelect(false);
                }
                lists.get(i).setSelect(true);
                this.notifyDataSetChanged();
            } else {
                // Unchecking clears couponid and reprices with an empty id.
                context.couponid = null;
                context.tvCouponPrice.setText("");
                context.getOrderPrice("");
                lists.get(i).setSelect(false);
                this.notifyDataSetChanged();
            }
        });
        return view;
    }

    class ViewHolder {
        SmoothCheckBox cx_itemyouhui;
        TextView tv_youhuititle;

    }
}
