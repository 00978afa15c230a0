/*
 * Lists return or exchange orders in a ListView, and stade sets how each row's buttons behave.
 * Modes "1" and "2" show the return type and a button that fetches a customer-service account and
 * opens a chat. Mode "3" marks the order finished and offers delete and view-details buttons. Rows
 * reuse recycled views through ViewHolder, so every bind resets text, visibility and listeners for
 * the current item. Tapping a row, or any goods line inside it, opens ChangeDetalisActivity with
 * the order id.
 */
package com.obvivio.guangnyu.module.main.personal.changeGoods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.obvivio.guangnyu.module.main.personal.PersonalCenterFragment;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.OrderHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.OrdergoodsAdapter1;
import com.obvivio.guangnyu.module.view.MyListView;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnOrderAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as is, so add and a successful delete both change it in place.
     */
    private List<OrderItem> orderList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Compared with equals in getView, so it must not be null. A value other than "1", "2" or "3"
     * sets no status text and no button behaviour.
     */
    private String stade;

    public ReturnOrderAdapter(Context context, List<OrderItem> orderList, String stade) {
        this.orderList = orderList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.stade = stade;
    }

    /**
     * Appends further orders to the same list and redraws. The list passed to the constructor must
     * support addAll.
     */
    public void add(List<OrderItem> list) {
        orderList.addAll(list);
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when an item is deleted.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given. Its child views are found once
        // and stored in the tag, so later binds skip findViewById.
        if (convertView == null) {
            // With a null parent, the root's layout_ attributes in item_order are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.orderId = convertView.findViewById(R.id.tv_bill_id);
            holder.status = convertView.findViewById(R.id.tv_status);
            holder.goodsList = convertView.findViewById(R.id.lv_order_goods);
            holder.btOrder1 = convertView.findViewById(R.id.bt_order_1);
            holder.btOrder2 = convertView.findViewById(R.id.bt_order_2);
            holder.clMain = convertView.findViewById(R.id.cl_main);
            holder.needPay = convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderItem orderItem = orderList.get(position);

        holder.orderId.setText("订单编号: " + orderItem.getOrderNo().toString());
        holder.needPay.setText("￥" + orderItem.getNeedPay());

        // Goods arrive as a JSON string. On every bind, including recycled rows, they are parsed
        // and wrapped in a new OrdergoodsAdapter1.
        List<Goods> goodsList = JSONObject.parseArray(orderItem.getGoods(),
                Goods.class);
        OrdergoodsAdapter1 adapter = new OrdergoodsAdapter1(context, goodsList);
        holder.goodsList.setAdapter(adapter);

        // Modes "1" and "2" share this branch. The row's own returnType, not stade, chooses
        // between the return and exchange labels.
        if (stade.equals("1") || stade.equals("2")) {
            // 1：退货，2：换货
            if (orderItem.getReturnType().equals("1")) {
                holder.status.setText("退货");
            } else if (orderItem.getReturnType().equals("2")) {
                holder.status.setText("换货");
            }

            // Hiding btOrder1 here keeps a recycled row that came from mode "3" from still showing
            // its delete button.
            holder.btOrder1.setVisibility(View.GONE);
            holder.btOrder2.setText("联系客服");

            // Each tap fetches the service account again and uses the first entry of the returned
            // list. Unlike the detail screen, an error here also shows a toast.
            holder.btOrder2.setOnClickListener(v -> {
                PersonalCenterHttpMethods.getInstance().serviceQQ(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        if (data.getStatus() == 0) {
                            ToastUtil.shortToast("获取客服信息失败");

                        } else {
                            String serviceQQ = data.getList(String.class).get(0);
                            if (PersonalCenterFragment.isQQClientAvailable(context)) {
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin="+serviceQQ+"&version=1";
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                            } else {
                                ToastUtil.shortToast("请安装QQ客户端");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.shortToast("获取客服信息失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            });
        } else if (stade.equals("3")) {
            // Set visible explicitly, because a recycled row may have had the button hidden by the
            // other branch.
            holder.btOrder1.setVisibility(View.VISIBLE);
            holder.btOrder1.setText("删除订单");
            holder.btOrder2.setText("查看详情");
            holder.status.setText("已完成");

            // orderItem is captured at bind time. The next bind replaces this listener, so a tap
            // always deletes the order the row currently shows.
            holder.btOrder1.setOnClickListener(v -> {
                // 删除订单
                Map<String, String> params = new HashMap<>();
                params.put("orderid", orderItem.getOrderId().toString());
                OrderHttpMethods.getInstance().delOrder(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        if (data.getStatus() == 0) {
                            ToastUtil.shortToast(data.getMsg());
                        } else {
                            // Removal is by object from the same list getCount reads, so after
                            // notifyDataSetChanged the count drops by one. A status of 0 shows the
                            // server's message instead.
                            orderList.remove(orderItem);
                            notifyDataSetChanged();
                            ToastUtil.shortToast("删除订单成功~");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.shortToast("取消订单失败~");
                    }

                    @Override
                    public void onComplete() {

                    }
                }, params);
            });

            // Opens the same detail screen as a row tap. It passes the order id under "id", the
            // extra ChangeDetalisActivity reads.
            holder.btOrder2.setOnClickListener(v -> {
                // 跳转到退换货详情页面
                Intent intent = new Intent(context, ChangeDetalisActivity.class);
                intent.putExtra("id", orderItem.getOrderId().toString());
                context.startActivity(intent);
            });
        }

        ViewHolder finalHolder = holder;
        // The nested goods list takes touches for its own rows, so its item clicks are forwarded
        // to clMain. callOnClick runs the listener set just below, which is in place before any
        // click can arrive.
        holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finalHolder.clMain.callOnClick();
            }
        });

        holder.clMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangeDetalisActivity.class);
                intent.putExtra("id", orderItem.getOrderId().toString());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views. One instance lives in the tag of each inflated row.
     */
    class ViewHolder {
        TextView orderId, status, needPay;
        MyListView goodsList;
        Button btOrder1, btOrder2;
        ConstraintLayout clMain;
    }
}
