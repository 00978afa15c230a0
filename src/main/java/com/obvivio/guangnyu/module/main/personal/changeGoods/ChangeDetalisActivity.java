/*
 * Shows the details of one return or exchange request. The order id from the launching Intent's
 * "id" extra is sent to returnDetails, and the JSON object in the reply fills the status tip,
 * total price, goods list, order number, apply time, type and description. onCreate binds every
 * view in initView before starting the request, because the response callback writes into those
 * fields. A tap on the customer-service row fetches a service account through serviceQQ. If the QQ
 * client is present it opens a chat through an ACTION_VIEW Intent; otherwise it shows a toast.
 */
package com.obvivio.guangnyu.module.main.personal.changeGoods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterFragment;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.OrdergoodsAdapter1;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeDetalisActivity extends AppCompatActivity {

    private LinearLayout content;
    private Toolbar toolbar;
    private TextView tvTitle, tvTips, tvPrice, tvDanHao, tvApplyTime, tvReturnDetail, tvReturnType, tvReason;
    private ListView lv_changedetailsgoodslist;
    private OrdergoodsAdapter1 ordergoodsAdapter;
    private OrdergoodsAdapter1 goodsAdapter;
    private String orderid;
    private RelativeLayout rl_callService;

    /**
     * Holds the activity itself. Inside the anonymous Observer callbacks this refers to the
     * observer, so the callbacks use this field to pass the activity as a Context to the adapter
     * and to the client check.
     */
    private ChangeDetalisActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_detalis);

        Intent intent = getIntent();
        // If the launcher supplied no "id" extra this is null, and the value still goes into the
        // request parameters unchecked.
        orderid = intent.getStringExtra("id");

        // initView must run first. initOrderDetails only starts the request, and its onNext writes
        // to the TextViews and ListView that initView looks up.
        initView();
        initOrderDetails();

    }

    /**
     * Requests the detail for orderid and fills the screen from the reply. onError and onComplete
     * do nothing, so a failed request leaves the layout's initial texts in place.
     */
    private void initOrderDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderid);

        PersonalCenterHttpMethods.getInstance().returnDetails(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // A status of 0 only shows a failure toast. Any other status is read as success
                // and the object is parsed.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("获取退换货详情失败~");
                } else {
                    JSONObject jsonObject = data.getObject();
                    String returnGoods = jsonObject.getString("returnGoods");
                    String returnType = jsonObject.getString("returnType");

                    // returnGoods gives the stage and returnType gives the kind. For example,
                    // returnGoods "2" with returnType "1" shows the text saying the merchant
                    // agreed to the return. Stage "1" ignores the type, and combinations outside
                    // these cases leave tvTips unchanged.
                    if (returnGoods.equals("1")) {
                        tvTips.setText("已提交申请,等待商家受理");
                    } else if (returnGoods.equals("2")) {
                        if (returnType.equals("1")) {
                            tvTips.setText("商家已同意退货申请,请等待商家处理");
                        } else if (returnType.equals("2")) {
                            tvTips.setText("商家已同意换货申请,请等待商家处理");
                        }
                    } else if (returnGoods.equals("3")) {
                        if (returnType.equals("1")) {
                            tvTips.setText("退货成功");
                        } else if (returnType.equals("2")) {
                            tvTips.setText("换货成功");
                        }
                    }

                    // totalMoney is shown exactly as received, prefixed with a yuan sign, with no
                    // number formatting.
                    tvPrice.setText(String.format("￥%s", jsonObject.getString("totalMoney")));

                    // The goods field holds a JSON array string. fastjson turns it into Goods
                    // objects, and each reply gets a fresh adapter.
                    List<Goods> goodsList = JSONObject.parseArray(jsonObject.getString("goods"),
                            Goods.class);
                    goodsAdapter = new OrdergoodsAdapter1(context, goodsList);
                    lv_changedetailsgoodslist.setAdapter(goodsAdapter);

                    tvDanHao.setText(jsonObject.getString("orderNo"));
                    tvApplyTime.setText(jsonObject.getString("logTime"));
                    //1：退货，2：换货
                    if (returnType.equals("1")) {
                        tvReturnType.setText("退货");
                        // This sets only the label; the reason text itself comes from
                        // returnDescription below.
                        tvReason.setText("退货原因");
                    } else if (returnType.equals("2")) {
                        tvReturnType.setText("换货");
                        tvReason.setText("换货原因");
                    }
                    tvReturnDetail.setText(jsonObject.getString("returnDescription"));

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, params);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //返回按钮监听
        switch (item.getItemId()) {
            // Only the toolbar's up arrow is handled, and it acts like the back key. true is
            // returned for every item, so no menu item is passed on to other handlers.
            case android.R.id.home: {
                onBackPressed();
            } break;
        }
        return true;
    }

    private void initView() {
        lv_changedetailsgoodslist = findViewById(R.id.lv_changedetailsgoodslist);
        content = findViewById(R.id.activity_content);
        toolbar = findViewById(R.id.toolbar);
        // The title TextView sits inside the toolbar, so it is looked up there rather than on the
        // activity.
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTips = findViewById(R.id.tv_tips);
        tvPrice = findViewById(R.id.tv_price);
        rl_callService = findViewById(R.id.rl_call_service);
        tvDanHao = findViewById(R.id.tv_danhao);
        tvApplyTime = findViewById(R.id.tv_apply_time);
        tvReturnDetail = findViewById(R.id.tv_return_detail);
        tvReturnType = findViewById(R.id.tv_type);
        tvReason = findViewById(R.id.tv_reason);

        // setSupportActionBar has to come before the getSupportActionBar calls, which otherwise
        // return null here. The default title is blanked so only tvTitle shows.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("服务单详情");
        // 实现沉浸式状态栏
        StatusBarUtil.setStatusBar(this, true, false);

        // Each tap makes a new serviceQQ request and takes the first entry of the returned list as
        // the account to chat with. onError is empty, so a failed request gives no feedback here.
        rl_callService.setOnClickListener(v -> {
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
                        // A toast asks the user to install the QQ client when it is missing,
                        // instead of firing a chat URI nothing would handle.
                        if (PersonalCenterFragment.isQQClientAvailable(context)) {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+serviceQQ+"&version=1";
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                        } else {
                            ToastUtil.shortToast("请安装QQ客户端");
                        }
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
}
