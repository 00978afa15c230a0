/*
 * Shows one order's full details, fetched from the server by the order id passed in the Intent's
 * "id" extra. onCreate binds all views first and then starts the asynchronous detail request. The
 * request's callback fills in the status tip, address, goods list, amounts, payment method and
 * step timestamps from the returned JSON object. A separate tap handler on the customer-service
 * row asks the server for a QQ number and opens a chat with it when the QQ client is installed.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.OrderLogTime;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterFragment;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.MyScrollView;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情界面
 */

public class OrderdetailsActivity extends AppCompatActivity {
    private String id;
    private OrdergoodsAdapter1 ordergoodsAdapter;
    private List<Map<String, String>> ordergoodslist;
    /**
     * Holds this activity so the anonymous Observer callbacks can pass it as a Context, because
     * inside them this refers to the observer.
     */
    private OrderdetailsActivity context;
    private ListView lv_orderdetailsgoodslist;
    private TextView tvTips, tvOrderNo, tvAddressName, tvAddressPhone, tvAddressDetail, tvTotalMoney,
            tvCoupon, tvFreight, tvBeiZhu, tvNeedPay, tvZhiFuFangShi, tvXiaDAN, tvZhiFu, tvFaHuo,
            tvChengJiao;
    private RelativeLayout callService;
    private MyScrollView scrollView;
    private Toolbar toolbar;
    private TextView tvTitle;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        // Can be null when the extra is missing; it is sent unchanged as the "orderid" query
        // parameter.
        id = getIntent().getStringExtra("id");
        // initView must run before initOrderDetail, because the request callback writes into the
        // views that initView finds.
        initView();

        initOrderDetail();

        initClickListener();
    }

    private void initClickListener() {
        callService.setOnClickListener(view -> {
            PersonalCenterHttpMethods.getInstance().serviceQQ(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // A status of 0 means the lookup failed, so a toast is shown and nothing else
                    // happens.
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast("获取客服信息失败");
                        return;
                    }
                    // Only the first entry of the returned list is used as the QQ number.
                    String qq = data.getList(String.class).get(0);
                    // Opens the QQ chat with an ACTION_VIEW intent only when the QQ client is
                    // detected; otherwise the user is asked to install it.
                    if (PersonalCenterFragment.isQQClientAvailable(context)) {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ToastUtil.shortToast("请安装QQ客户端");
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        });
    }

    private void initOrderDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", id);
        OrderHttpMethods.getInstance().orderDetail(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data objectData) {
                // A status of 0 counts as failure: the server's msg is shown and no view is
                // filled.
                if (objectData.getStatus() == 0) {
                    ToastUtil.shortToast(objectData.getMsg());
                    return;
                }
                JSONObject jsonObject = objectData.getObject();
                // Maps the order status to the tip text: "-1" awaiting payment, "1" or "2" on the
                // way, "3" invite a review, "4" or "5" finished. Any other value leaves tvTips as
                // the layout set it.
                String orderStatus = jsonObject.getString("orderStatus");
                if (orderStatus.equals("-1")) {
                    tvTips.setText("待付款");
                } else if (orderStatus.equals("1") || orderStatus.equals("2")) {
                    tvTips.setText("商品将尽快送到您的手中~");
                } else if (orderStatus.equals("3")) {
                    tvTips.setText("快去晒单评价吧~");
                } else if (orderStatus.equals("4") || orderStatus.equals("5")) {
                    tvTips.setText("订单已完成");
                }
                tvAddressName.setText(jsonObject.getString("userName"));
                tvAddressPhone.setText(jsonObject.getString("userTel"));
                tvAddressDetail.setText(jsonObject.getString("address"));
                tvOrderNo.setText(jsonObject.getString("orderNo"));
                // The goods field arrives as a JSON string and is parsed into Goods objects for
                // OrdergoodsAdapter1. Each successful response sets a new adapter on the list.
                List<Goods> goodsList = JSONObject.parseArray(jsonObject.getString("goods"), Goods.class);
                ordergoodsAdapter = new OrdergoodsAdapter1(context, goodsList);
                lv_orderdetailsgoodslist.setAdapter(ordergoodsAdapter);
                tvTotalMoney.setText(String.format("￥%s", jsonObject.getString("totalMoney")));
                // A null or empty coupon price is shown as ￥0 rather than a bare or null value; a
                // value of "5" shows ￥5.
                String couponPrice = jsonObject.getString("couponPrice");
                if (couponPrice == null || couponPrice.equals(""))
                    tvCoupon.setText("￥0");
                else
                    tvCoupon.setText(String.format("￥%s", couponPrice));
                tvFreight.setText(String.format("￥%s", jsonObject.getString("orderFreight")));
                tvBeiZhu.setText(jsonObject.getString("orderRemarks"));
                tvNeedPay.setText(String.format("￥%s", jsonObject.getString("needPay")));
                // payType "0" means not yet paid, "1" Alipay and "2" WeChat Pay; any other value
                // leaves the field unchanged.
                String zhifufangshi = jsonObject.getString("payType");
                if (zhifufangshi.equals("0")){
                    tvZhiFuFangShi.setText("待付款");
                }else if (zhifufangshi.equals("1")){
                    tvZhiFuFangShi.setText("支付宝付款");
                }else if (zhifufangshi.equals("2")){
                    tvZhiFuFangShi.setText("微信付款");
                }

                // Each log entry fills the time view for its step: 0 order placed, 1 paid, 2
                // shipped, 3 completed. A step with no entry keeps its layout text, and a later
                // entry for the same step overwrites an earlier one.
                String orderLogTime = jsonObject.getString("orderLogTime");
                List<OrderLogTime> orderLogTimes = JSON.parseArray(orderLogTime, OrderLogTime.class);
                for (OrderLogTime log : orderLogTimes) {
                    if (log.getLogOrderStatus() == 0) {
                        tvXiaDAN.setText(log.getLogTime());
                    } else if (log.getLogOrderStatus() == 1) {
                        tvZhiFu.setText(log.getLogTime());
                    } else if (log.getLogOrderStatus() == 2) {
                        tvFaHuo.setText(log.getLogTime());
                    } else if (log.getLogOrderStatus() == 3) {
                        tvChengJiao.setText(log.getLogTime());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any request or parsing error shows one generic load-failed toast.
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {

            }
        }, params);
    }

    private void initView() {
        // Applies the same status-bar setting as OrderMainActivity, with the same arguments.
        StatusBarUtil.setStatusBar(this, true, false);
        lv_orderdetailsgoodslist = (ListView) findViewById(R.id.lv_orderdetailsgoodslist);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvAddressName = (TextView) findViewById(R.id.tv_addressname);
        tvAddressPhone = (TextView) findViewById(R.id.tv_addressphone);
        tvAddressDetail = (TextView) findViewById(R.id.tv_addressdizhi);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvFreight = (TextView) findViewById(R.id.tv_freight);
        tvBeiZhu = (TextView) findViewById(R.id.tv_beizhu);
        tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
        tvZhiFuFangShi = (TextView) findViewById(R.id.tv_zhifufangshi);
        tvXiaDAN = (TextView) findViewById(R.id.tv_xiadan);
        tvZhiFu = (TextView) findViewById(R.id.tv_zhifu);
        tvFaHuo = (TextView) findViewById(R.id.tv_fahuo);
        tvChengJiao = (TextView) findViewById(R.id.tv_chengjiao);
        callService = (RelativeLayout) findViewById(R.id.rl_call_service);
        scrollView = (MyScrollView) findViewById(R.id.sv_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is blanked, and the screen title is written into tvTitle instead.
        getSupportActionBar().setTitle("");
        tvTitle.setText("订单详情");
    }
}
