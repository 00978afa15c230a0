/*
 * Shows the payment-success screen for the order whose id arrives in the "id" intent extra.
 * onCreate binds the views first, because both the network callback and the click listeners write
 * to them. It then requests the order details through OrderHttpMethods.orderDetail and wires the
 * back-to-main button. When a response comes back with a non-zero status, it fills in the order
 * time and the amount paid. Only then does the view-order button get its handler, which opens
 * OrderdetailsActivity. A status of 0 shows the server message, and a request error shows a
 * generic failure toast.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderLogTime;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOkActivity extends AppCompatActivity {

    private TextView tvTitle;
    private Toolbar toolbar;
    private TextView tvOrderTime;
    private TextView tvPayPrice;
    private Button viewOrder;
    private Button backMain;
    private PayOkActivity context;
    /**
     * The order id is sent as "orderid" and passed on to the details screen.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inside the anonymous Observer, this refers to the observer, so the activity is kept in a
        // field for building intents.
        context = this;
        id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_pay_ok);
        initView();

        initPayOk();
        initClickListener();

    }

    private void initPayOk() {
        Map<String,String > params = new HashMap<>();
        params.put("orderid", id);
        Observer<Data> observer = new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                } else {
                    JSONObject jsonObject = data.getObject();
                    // orderLogTime holds a JSON array string. If several entries have status 0,
                    // the last one wins because each match overwrites the text.
                    List<OrderLogTime> orderLogTimes = JSON.parseArray(jsonObject.getString("orderLogTime"), OrderLogTime.class);
                    for (OrderLogTime orderLogTime : orderLogTimes) {
                        if (orderLogTime.getLogOrderStatus() == 0) {
                            tvOrderTime.setText(orderLogTime.getLogTime());
                        }
                    }
                    // Example: a needPay of "12.50" is shown as "￥12.50".
                    tvPayPrice.setText(String.format("￥%s",jsonObject.getString("needPay")));
                    // Until a successful response arrives, this code gives the button no handler.
                    viewOrder.setOnClickListener(v -> {
                        Intent intent=new Intent(context,OrderdetailsActivity.class);
                        intent.putExtra("id",id);
                        startActivity(intent);
                        // finish() removes this screen, so pressing back from the details screen
                        // does not return here.
                        finish();
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {

            }
        };
        OrderHttpMethods.getInstance().orderDetail(observer, params);
    }

    private void initClickListener() {
        backMain.setOnClickListener(v -> {
            Intent intent=new Intent(context, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task instead
            // of stacking another copy on top.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }

    private void initView() {
        StatusBarUtil.setStatusBar(this,true,false);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        // The action bar title is emptied so only the text in tvTitle shows.
        getSupportActionBar().setTitle("");
        tvOrderTime = findViewById(R.id.tv_order_time);
        tvPayPrice = findViewById(R.id.tv_pay_price);
        viewOrder = findViewById(R.id.bt_view_order);
        backMain = findViewById(R.id.bt_back_main);
        tvTitle.setText("支付成功");
    }
}
