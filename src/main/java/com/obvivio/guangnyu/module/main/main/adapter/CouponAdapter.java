/*
 * Binds coupons to rows that show the amount, threshold, validity dates and category, each with a
 * claim button. Rows are recycled through a ViewHolder kept in the view's tag. Each bind records
 * the row's current coupon in that holder, and the claim callback checks it before touching the
 * row. A coupon with isGet 0 is shown highlighted and claimable; any other value is shown greyed
 * and claimed. A claim requires login and sends the coupon id and user id through
 * MainHttpMethods.getCoupon.
 */
package com.obvivio.guangnyu.module.main.main.adapter;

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
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.main.MainHttpMethods;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held, not copied, so add() grows the caller's list too.
     */
    private List<Coupon> list;

    public CouponAdapter(Context context, List<Coupon> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Appends in place and refreshes the rows; the list passed to the constructor must accept
     * addAll.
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
        // The id is just the position, not a coupon id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.priceHead = convertView.findViewById(R.id.tv_price_head);
            holder.price = convertView.findViewById(R.id.tv_price);
            holder.title = convertView.findViewById(R.id.tv_coupon_title);
            holder.day = convertView.findViewById(R.id.tv_coupon_day);
            holder.get = convertView.findViewById(R.id.tv_now_get);
            holder.detail = convertView.findViewById(R.id.tv_coupon_detail);
            holder.left = convertView.findViewById(R.id.iv_coupon_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //绑定数据
        Coupon coupon = list.get(position);
        // Records which coupon this recycled row now shows; the claim callback compares against it
        // by identity.
        holder.coupon = coupon;
        holder.price.setText(coupon.getYouhuiname());
        // For example, a threshold of "100" gives "满100元使用".
        holder.title.setText(String.format("满%s元使用", coupon.getYouhuitiaojian()));
        // Start and end dates are joined with a tilde, for example "start~end".
        holder.day.setText(String.format("%s~%s", coupon.getYouhuistarttime(), coupon.getYouhuiendtime()));
        holder.detail.setText(coupon.getYouhuipinlei());


        //当前优惠券是可领取状态时
        if (coupon.getIsGet() == 0) {
            holder.priceHead.setTextColor(Color.parseColor("#ff1d6c"));
            holder.price.setTextColor(Color.parseColor("#ff1d6c"));
            holder.left.setImageDrawable(ResUtils.getDrawable(R.drawable.coupon_left));
            holder.get.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_release));
            holder.get.setText("立即领取");

            // setOnClickListener also makes the view clickable again, undoing a
            // setClickable(false) left by an earlier bind of this recycled row.
            holder.get.setOnClickListener((v) -> {
                //判断是否登录
                if (!SPUtils.isLogin()) {
                    ToastUtil.shortToast("请先登录再领取优惠券~");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("youhuiid", coupon.getYouhuiid().toString());
                map.put("userid", SPUtils.getUserId().toString());

                MainHttpMethods.getInstance().getCoupon(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        //只要有返回结果，不管是否领取到，都更改优惠券状态
                        ToastUtil.shortToast(data.getMsg());
                        // A claimed coupon stays claimed when its row is bound again.
                        if (data.getStatus() != -1) coupon.setIsGet(1);
                        // A row recycled for another coupon meanwhile is left to that coupon.
                        if (holder.coupon != coupon) return;
                        holder.priceHead.setTextColor(Color.parseColor("#c2c2c2"));
                        holder.price.setTextColor(Color.parseColor("#c2c2c2"));
                        holder.get.setBackground(ResUtils.getDrawable(R.drawable.bt_coupon_no));
                        holder.left.setImageDrawable(ResUtils.getDrawable(R.drawable.coupon_left_no));
                        holder.get.setClickable(false);
                        // A status of -1 greys the row as 已领完 but leaves isGet unchanged, so a
                        // later bind of this coupon shows it claimable again.
                        if (data.getStatus() == -1) {
                            holder.get.setText("已领完");
                            ToastUtil.shortToast(data.getMsg());
                            return;
                        }
                        holder.get.setText("已领取");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, map);
            });
        } else {
            // Blocks any listener left by an earlier claimable bind of this recycled row; the
            // listener itself is not removed.
            holder.get.setClickable(false);
            holder.priceHead.setTextColor(Color.parseColor("#c2c2c2"));
            holder.price.setTextColor(Color.parseColor("#c2c2c2"));
            holder.get.setBackground(ResUtils.getDrawable(R.drawable.bt_coupon_no));
            holder.left.setImageDrawable(ResUtils.getDrawable(R.drawable.coupon_left_no));
            holder.get.setText("已领取");
        }
        return convertView;
    }

    class ViewHolder {
        /**
         * The coupon currently bound to this row, replaced on each bind.
         */
        Coupon coupon;
        TextView priceHead;
        TextView price;
        TextView title;
        TextView day;
        TextView get;
        TextView detail;
        ImageView left;
    }
}
