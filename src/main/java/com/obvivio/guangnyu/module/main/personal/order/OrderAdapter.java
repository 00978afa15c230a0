/*
 * Binds a list of orders to item_order rows, each showing the order number, its goods in a nested
 * list, the goods count and the amount due. The status string chooses which of two buttons appear,
 * with their labels, styles and actions. Cancel, continue-pay and delete store the order and an
 * action code in fields of AllOrderFragment and then open one of its windows. Return/exchange and
 * review start activities through the fragment with request code 1, while confirm-receipt posts to
 * the server itself and drops the row on success. Tapping a row or any of its goods opens the
 * order detail screen.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.module.main.personal.judge.AddJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.obvivio.guangnyu.module.view.MyListView;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
    /**
     * The backing list is held by reference, not copied; add, clear, del and confirm-receipt all
     * change it directly.
     */
    private List<OrderItem> orderList;
    private LayoutInflater inflater;
    private Context context;
    private AllOrderFragment fragment;

    public OrderAdapter(Context context, List<OrderItem> orderList, AllOrderFragment fragment) {
        this.orderList = orderList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * add, clear and del do not redraw; the caller must call notifyDataSetChanged afterwards.
     */
    public void add(List<OrderItem> orderItems) {
        orderList.addAll(orderItems);
    }

    public void clear() {
        orderList.clear();
    }

    /**
     * Removes the first element equal to item; nothing changes if it is absent.
     */
    public void del(OrderItem item) {
        orderList.remove(item);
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
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItem orderItem = orderList.get(position);
        ViewHolder holder;
        // Rows are recycled: the view lookups run only for a new row and are cached in the tag, so
        // every bind below must reset whatever a previous order set.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.orderId = convertView.findViewById(R.id.tv_bill_id);
            holder.status = convertView.findViewById(R.id.tv_status);
            holder.goodsList = convertView.findViewById(R.id.lv_order_goods);
            holder.btOrder1 = convertView.findViewById(R.id.bt_order_1);
            holder.btOrder2 = convertView.findViewById(R.id.bt_order_2);
            holder.clMain = convertView.findViewById(R.id.cl_main);
            holder.price = convertView.findViewById(R.id.tv_price);
            holder.num = convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.orderId.setText(String.format("订单编号: %s", orderItem.getOrderNo().toString()));

        // orderItem.getGoods() holds a JSON array of Goods. It is parsed and given a new adapter on
        // every bind.
        List<Goods> goods = JSONObject.parseArray(orderItem.getGoods(), Goods.class);
        OrdergoodsAdapter1 adapter = new OrdergoodsAdapter1(context, goods);
        holder.goodsList.setAdapter(adapter);

        // For example, three parsed goods entries give "共3件商品".
        holder.num.setText("共" + goods.size() + "件商品");
        holder.price.setText("￥" + orderItem.getNeedPay());
        //判断订单状态，设置不同的text和回调
        if (orderItem.getOrderStatus().equals("-1")) {
            // Each branch sets both buttons' visibility and btOrder2's colour and background,
            // because a recycled row may still carry another status's style.
            holder.btOrder1.setVisibility(View.VISIBLE);
            holder.btOrder2.setVisibility(View.VISIBLE);
            holder.btOrder2.setTextColor(ResUtils.getColor(R.color.mainPink));
            holder.btOrder2.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_get_code));
            holder.status.setText("待付款");
            holder.btOrder1.setText("取消订单");
            holder.btOrder2.setText("继续支付");
            holder.btOrder1.setOnClickListener(view -> {
                // The order and an action code are stored on the fragment before its window opens;
                // this adapter uses 0 for cancel, 1 for delete and 2 for continue payment.
                fragment.orderItem = orderItem;
                fragment.doType = 0;
                fragment.showDelWindow();
            });
            holder.btOrder2.setOnClickListener(view -> {
                fragment.orderItem = orderItem;
                fragment.doType = 2;
                fragment.showPayWindow();
            });

        } else if (orderItem.getOrderStatus().equals("1") || orderItem.getOrderStatus().equals("2")) {
            // Statuses "1" and "2" both show as awaiting receipt, with only the confirm button
            // visible.
            holder.btOrder1.setVisibility(View.GONE);
            holder.btOrder2.setVisibility(View.VISIBLE);
            holder.btOrder2.setTextColor(ResUtils.getColor(R.color.mainPink));
            holder.btOrder2.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_get_code));
            holder.status.setText("待收货");
            holder.btOrder1.setText("");
            holder.btOrder2.setText("确认收货");
            // This empty listener replaces any click handler left on btOrder1 from a recycled row.
            holder.btOrder1.setOnClickListener(view -> {

            });
            holder.btOrder2.setOnClickListener(view -> {
                Map<String, String> params = new HashMap<>();
                // The request uses the order id, not the order number shown in the header.
                params.put("orderid", orderItem.getOrderId().toString());
                OrderHttpMethods.getInstance().confirmOrder(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        if (data.getStatus()==0) {
                            ToastUtil.shortToast("确认收货失败~");
                        } else {
                            // On success the order leaves the list right away; a zero status only
                            // shows a failure toast, and onError does nothing.
                            orderList.remove(orderItem);
                            notifyDataSetChanged();
                            ToastUtil.shortToast("确认收货成功~");

                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, params);

            });

        } else if (orderItem.getOrderStatus().equals("3")) {
            // Status "3" offers return/exchange and review; both launch through the fragment with
            // request code 1, so results go to the fragment's onActivityResult.
            holder.btOrder1.setVisibility(View.VISIBLE);
            holder.btOrder2.setVisibility(View.VISIBLE);
            holder.btOrder2.setTextColor(ResUtils.getColor(R.color.mainPink));
            holder.btOrder2.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_get_code));
            holder.status.setText("晒单评价");
            holder.btOrder1.setText("退换货");
            holder.btOrder2.setText("晒单评价");
            holder.btOrder1.setOnClickListener(view -> {
                Intent intent = new Intent(context, ApplyChangeActivity.class);
                intent.putExtra("id", orderItem.getOrderId().toString());
                fragment.startActivityForResult(intent, 1);
            });
            holder.btOrder2.setOnClickListener(view -> {
                Intent intent = new Intent(context, AddJudgeActivity.class);
                intent.putExtra("id", orderItem.getOrderId().toString());
                fragment.startActivityForResult(intent, 1);
            });

        } else if (orderItem.getOrderStatus().equals("4") || orderItem.getOrderStatus().equals("5")) {
            // Statuses "4" and "5" hide btOrder1, restyle btOrder2 with the call-service colour
            // and shape as a delete button, then show it.
            holder.btOrder1.setVisibility(View.GONE);
            holder.btOrder2.setVisibility(View.GONE);
            holder.status.setText("已完结");
            holder.btOrder2.setText("删除订单");
            holder.btOrder2.setTextColor(ResUtils.getColor(R.color.callServiceTextColor));
            holder.btOrder2.setBackground(ResUtils.getDrawable(R.drawable.bt_shape_call_service));
            holder.btOrder2.setOnClickListener(view -> {

                fragment.orderItem = orderItem;
                fragment.doType = 1;
                fragment.showDelWindow();
            });
            holder.btOrder2.setVisibility(View.VISIBLE);
        }

        // The anonymous listener needs an effectively final copy because holder is assigned in
        // both arms of the earlier if.
        ViewHolder finalHolder = holder;
        holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks on goods rows are passed on to the row body, so tapping a product also
                // opens the order details.
                finalHolder.clMain.callOnClick();
            }
        });
        holder.clMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started with context.startActivity rather than through the fragment, so no
                // result comes back.
                Intent intent = new Intent(context, OrderdetailsActivity.class);
                intent.putExtra("id", orderItem.getOrderId().toString());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView orderId, status, price, num;
        MyListView goodsList;
        Button btOrder1, btOrder2;
        ConstraintLayout clMain;
    }
}
