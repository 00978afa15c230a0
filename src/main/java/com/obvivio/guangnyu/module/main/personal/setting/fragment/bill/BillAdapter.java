/*
 * Adapts a list of orders into rows that show the order number, a nested goods list parsed from
 * the order's JSON text, and an optional checkbox. getView builds or reuses a row through
 * ViewHolder and restores its checkbox from makeId. For shown boxes it also attaches a listener
 * that updates selectNum and makeId and then syncs the external select-all box. The fragments own
 * the data list and append pages through add, so they must call notifyDataSetChanged themselves.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.module.main.personal.order.OrdergoodsAdapter1;
import com.obvivio.guangnyu.module.view.MyListView;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the invoice screens. type sets each row's checkbox mode: 1 hidden, 2 shown
 * (all unchecked at first), 3 shown (after select-all); a shown box is checked while its order's id
 * is in makeId. selectNum and makeId hold the checked order ids, and the fragments read and reset
 * both directly.
 */
public class BillAdapter extends BaseAdapter {
    public int selectNum = 0;
    public List<String> makeId = new ArrayList<>();
    private LayoutInflater inflater;
    private List<OrderItem> orderList;
    private Context context;
    private SmoothCheckBox.OnCheckedChangeListener checkedChangeListener;
    private SmoothCheckBox selectAll;
    public int type;

    /**
     * Leaves selectAll null, so this form suits type 1 only, where no row gets the checkbox
     * listener that writes to selectAll.
     */
    public BillAdapter(Context context, List<OrderItem> data, int type) {
        this.orderList = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
    }

    public BillAdapter(Context context, List<OrderItem> data, int type, SmoothCheckBox selectAll) {
        this.orderList = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
        this.selectAll = selectAll;
    }

    /**
     * Appends in place to the caller's list without notifying; callers follow with
     * notifyDataSetChanged so the ListView rebinds.
     */
    public void add(List<OrderItem> list) {
        orderList.addAll(list);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable across appends or reloads.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_bill, null);
            holder = new ViewHolder();
            holder.orderId = (TextView) convertView.findViewById(R.id.tv_bill_id);
            holder.goodsList = (MyListView) convertView.findViewById(R.id.lv_order_goods);
            holder.checkBox = (SmoothCheckBox) convertView.findViewById(R.id.cb_select);
            holder.cl_id = (ConstraintLayout) convertView.findViewById(R.id.cl_bill_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderItem order = orderList.get(position);
        // A new listener on every bind, capturing this row's order, so a recycled view always
        // reports the order it now shows.
        checkedChangeListener = new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                String id = order.getOrderId().toString();
                if (isChecked) {
                    selectNum++;
                    makeId.add(id);
                } else {
                    selectNum--;
                    // List.remove(Object) drops only the first equal id.
                    makeId.remove(id);
                }

                // The header box's listener is detached before setting it, so syncing the header
                // does not run the select-all handler, which would rewrite makeId;
                // MakeBillFragment reattaches it on each header tap.
                selectAll.setOnCheckedChangeListener(null);
                // Compares with loaded rows only: with 6 rows, checking the sixth gives size 6 and
                // checks the header, and unchecking one gives 5 and clears it.
                if (makeId.size() == getCount()) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
            }
        };
        if (type == 1) {//无选择框(历史发票界面)
            // The listener is removed first so a recycled row that was bound in another mode keeps
            // no handler.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(View.GONE);
        } else if (type == 2) {//有选择框(开发票界面)--未选中
            // Detached before setChecked so restoring a recycled row's state cannot reach the
            // counting listener and add or remove its id again.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(makeId.contains(order.getOrderId().toString()));
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        } else if (type == 3) { //有选择框(开发票界面)--选中
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Types 2 and 3 both draw the box from makeId alone, so the two modes look the same
            // for the same makeId.
            holder.checkBox.setChecked(makeId.contains(order.getOrderId().toString()));
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        //订单编号
        holder.orderId.setText(String.format("订单编号: %s", order.getOrderNo().toString()));
        //填充商品列表
        List<Goods> list = JSONObject.parseArray(order.getGoods(), Goods.class);
        // A fresh goods adapter on every bind feeds the nested list with the goods parsed from
        // this order.
        OrdergoodsAdapter1 adapter = new OrdergoodsAdapter1(context, list);
        holder.goodsList.setAdapter(adapter);
        //选择按钮监听
        holder.checkBox.setClickable(false);
        // The box itself ignores taps; a tap on the order-number bar runs the box's click handling
        // instead.
        holder.cl_id.setOnClickListener(v -> holder.checkBox.callOnClick());
        return convertView;
    }

    /**
     * Caches the row's views in the row's tag so reused rows skip findViewById.
     */
    class ViewHolder {
        TextView orderId;
        MyListView goodsList;
        SmoothCheckBox checkBox;
        ConstraintLayout cl_id;
    }
}
