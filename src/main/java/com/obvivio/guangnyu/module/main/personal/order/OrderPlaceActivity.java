/*
 * Confirms an order for goods passed in as a JSON list in the "list" extra: it shows the goods,
 * the default or chosen shipping address, server-computed prices and any coupons, then submits the
 * order and starts Alipay or WeChat payment. onCreate parses the goods first. The goods id, count
 * and attribute strings built from that list feed the coupon, price and order requests. Server
 * replies arrive through RxJava Observers and fill fields such as addId, goodsprice and needPay,
 * which the pay button reads when it builds the order request. Alipay results come back through
 * mHandler, while WeChat results are read from the static errCord in onResume, and both paths
 * finish this activity after handling a result.
 */
package com.obvivio.guangnyu.module.main.personal.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obvivio.guangnyu.Constant;
import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.ZhiFuBao.AuthResult;
import com.obvivio.guangnyu.ZhiFuBao.PayResult;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.entity.Address;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.personal.address.MyAddressActivity;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.module.view.MyListView;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.module.view.WeiboDialogUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.obvivio.guangnyu.wxapi.WXPayEntryActivity;
import com.obvivio.guangnyu.wxapi.WX_Pay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单
 */
public class OrderPlaceActivity extends AppCompatActivity {

    /**
     * Holds this activity for use as the Context inside anonymous listeners and Observers, where
     * this would refer to the inner object.
     */
    private OrderPlaceActivity context;
    private RelativeLayout rl_main;//根布局
    private RelativeLayout rl_youhuiquan;//优惠券
    private RelativeLayout rl_yunfei;//运费
    private SmoothCheckBox zhifubao;//支付宝复选框
    private SmoothCheckBox weixin;//微信复选框
    private RelativeLayout rl_select_address;//选择地址的整个布局
    private TextView tvAddressName; //地址名字
    private TextView tvAddressPhone;//地址电话
    private TextView tvAddressDetail;//地址描述
    private RelativeLayout rl_address; //地址布局
    private TextView tvYunFeiPrice;//运费
    private TextView tvGoodsNum;//商品数量
    private Toolbar toolbar;
    private TextView tvTitle; //标题

    //商品列表
    private MyListView goodsListView;
    /**
     * Items being ordered, replaced in onCreate by the list parsed from the intent. initGoodsList
     * then sorts it in place, so every later request builds its id and count strings in that same
     * order.
     */
    private List<Goods> goodsList = new ArrayList<>();
    //订单价格
    private TextView tvPriceSum;
    //需要支付的价格
    private TextView tvZhiFuJia;
    //支付
    private Button btPay;
    //支付方式
    public String paytype;

    /**
     * Shared by both popups: initCouponPopupWindow and initYunFeiPopupWindow each replace it, so
     * it points at whichever popup was built last. For that reason the click handlers rebuild the
     * popup they need before showing it.
     */
    private CommonPopupWindow window;//优惠券的弹出框
    /**
     * Refreshed by each popup builder together with lp. Showing a popup sets lp.alpha to 0.3 and
     * adds FLAG_DIM_BEHIND, and the popup's dismiss listener sets alpha back to 1 and clears the
     * flag.
     */
    private Window whole; //弹出框可改变背景透明度
    private WindowManager.LayoutParams lp;
    private ListView window_listView;//弹出框listview对象
    private LinearLayoutCompat cancel; //关闭图标
    /**
     * Coupons from the server plus one extra entry with id -1 that initCouponList appends; it
     * stays null until that request returns data.
     */
    public List<Coupon> list;//优惠券列表
    /**
     * Created only when at least one coupon came back, and the coupon row is made clickable at the
     * same moment, so the row's click handler always has an adapter to bind.
     */
    private OrderyouhuiAdapter adapter;
    public TextView tvCouponPrice; //优惠券价钱
    public String couponPrice;
    /**
     * Loading dialog shown while the order is submitted; each branch of the submit flow closes it,
     * including the early return when no pay type is chosen.
     */
    private Dialog payDialog;

    private EditText etComment; //备注
    public String comment;
    //地址id
    public String addId;

    //商品Id，商品数量，商品属性
    public String goodsId, goodsnum, goodsattr;
    //商品总价
    public String goodsprice;
    //优惠券id
    public String couponid;
    /**
     * Amount to pay from the last successful price reply, kept as a string like goodsprice; the
     * pay button sends both unchanged in the order request.
     */
    public String needPay;


    //确认返回订单成功与失败
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG selects the branch that reads the payV2 result map,
     * and SDK_AUTH_FLAG selects the branch that reads an auth result map.
     */
    private static final int SDK_AUTH_FLAG = 2;

    //微信支付的监听
    public static int errCord = -99;//-99还没支付，0成功，1取消支付
    /**
     * Whole payment rows; taps on them are forwarded to the matching checkbox through callOnClick.
     */
    private RelativeLayout rl_weixin;
    private RelativeLayout rl_zhifubao;
    /**
     * Dismiss button and text of the freight popup, assigned each time that popup builds its view.
     */
    private Button yunfeiCancel;
    private TextView yunfeiTips;
    //支付宝结果的handler
    private Handler mHandler;
    //订单Id
    public String id;

    /**
     * Silences the lint warning for the anonymous Handler created below, which keeps a reference
     * to this activity.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens, for example while typing
        // in the note field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        context = this;
        //传递过来的商品
        goodsList = JSONObject.parseArray(getIntent().getStringExtra("list"), Goods.class);

        StatusBarUtil.setStatusBar(this, true, false);
        // The layout must be set before initView looks up views, and initView must run before any
        // later init step touches them.
        setContentView(R.layout.activity_order_place);
        initView();
        //初始化商品列表
        initGoodsList();
        //初始化地址
        initAddress();
        //初始化监听事件
        initClickListener();
        /*默认无优惠券，等获取数据的时候判断有没有，然后开启*/
        rl_youhuiquan.setClickable(false);
        // These calls come after initClickListener because setOnClickListener makes a view
        // clickable again. Turning clickability off afterwards keeps the coupon row inert until
        // initCouponList finds coupons, and leaves the checkboxes to be toggled through the rows'
        // callOnClick.
        zhifubao.setClickable(false);
        weixin.setClickable(false);
        //优惠券popupwindow
        initCouponPopupWindow();
        //运费的popupwindow
        initYunFeiPopupWindow();
        //初始化优惠券列表
        initCouponList();
        //获取订单价格
        getOrderPrice("");

        //支付宝
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread, because the Handler was created there with no Looper
                // argument. That makes the UI calls and startActivity below allowed, even though
                // the message is posted from the pay worker thread.
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Only the exact status string "9000" counts as success; any other
                            // value takes the else branch.
                            ToastUtil.shortToast("支付成功~");
                            // Passes the order id saved from the order reply, so the success
                            // screen gets the paid order.
                            Intent intent = new Intent(context, PayOkActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            finish();
                        } else {
                            // 其他值都视为支付失败，跳转到我的订单
                            ToastUtil.shortToast("支付失败");
                            Intent intent = new Intent(context, OrderMainActivity.class);
                            // Static field of AllOrderFragment, set to 0 before the order list is
                            // opened.
                            AllOrderFragment.nowOrder = 0;
                            startActivity(intent);
                            finish();
                        }
                        break;
                    }
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        // Success needs both status "9000" and result code "200"; if either
                        // differs, the failure toast is shown, which still includes the auth code.
                        String resultStatus = authResult.getResultStatus();

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            ToastUtil.shortToast("授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));
                        } else {
                            // 其他状态值则为授权失败
                            ToastUtil.shortToast("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        };
    }

    /**
     * 判断是微信支付后返回
     * 还是跳转到其他界面返回
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This branch is also taken on first open and after returning from address selection,
        // where errCord is still -99, so nothing happens then.
        if (errCord == -99) {//应该是中途从其他界面跳转回来的
            return;
        } else if (errCord == 0) {//支付成功
            //跳到支付成功界面
            Intent intent = new Intent(context, PayOkActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (errCord == 1) {
            //未进行支付
            /*跳转到我的订单*/
            Intent intent = new Intent(context, OrderMainActivity.class);
            startActivity(intent);
        }
        // The reset happens before finishing so that a later instance does not act on an old
        // result. Any value other than -99, 0 or 1, for example 5, starts neither screen and only
        // resets and finishes.
        errCord = -99;
        finish();
    }

    //初始化商品列表
    private void initGoodsList() {
        OrdergoodsAdapter0 adapter = new OrdergoodsAdapter0(context, goodsList);
        goodsListView.setAdapter(adapter);
        /*订单商品数量*/
        int num = 0;
        StringBuilder goodsid = new StringBuilder();
        StringBuilder goodsnum = new StringBuilder();
        StringBuilder goodsattr = new StringBuilder();
        // Reorders goodsList in place by Goods's natural order; initCouponList and getOrderPrice
        // iterate the list after this, so they see the same order.
        Collections.sort(goodsList);
        /*遍历商品，为提交的商品参数赋值*/
        for (Goods goods : goodsList) {
            // Example: items (id 5, num 2, attr "red") and (id 7, num 1, attr "L") give goodsId
            // "5,7", goodsnum "2,1", goodsattr "red,L" and a total count of 3.
            num = num + goods.getNum();
            goodsid.append(goods.getGoodsId() + ",");
            goodsnum.append(goods.getNum() + ",");
            goodsattr.append(goods.getAttrString() + ",");
        }
        /*去掉最后一个逗号*/
        goodsid.deleteCharAt(goodsid.length() - 1);
        // Each builder ends with one trailing comma to remove. This expects goodsList to hold at
        // least one item; with none the index is -1 and deleteCharAt throws.
        goodsnum.deleteCharAt(goodsnum.length() - 1);
        goodsattr.deleteCharAt(goodsattr.length() - 1);
        this.goodsId = goodsid.toString();
        this.goodsnum = goodsnum.toString();
        this.goodsattr = goodsattr.toString();
        tvGoodsNum.setText("共" + num + "件商品");
    }

    private void initAddress() {
        // Requests the user's default address. onError has no body, so a failed request leaves
        // both address layouts as they were.
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        OrderHttpMethods.getInstance().getDefaultAddress(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 and an empty address string are both handled as no address: the picker
                // row is shown and addId is left unchanged.
                if (data.getStatus() == 0) {//失败
                    rl_address.setVisibility(View.GONE);
                    rl_select_address.setVisibility(View.VISIBLE);
                } else {
                    //返回的地址为空，同样视为没有地址
                    if (data.getObject().getString("address").equals("")) {
                        rl_address.setVisibility(View.GONE);
                        rl_select_address.setVisibility(View.VISIBLE);
                    } else {//有数据
                        rl_address.setVisibility(View.VISIBLE);
                        rl_select_address.setVisibility(View.GONE);
                        // addId is the value the pay button checks; besides here, it is set or
                        // cleared only in onActivityResult.
                        addId = data.getObject().getString("addressId");
                        tvAddressName.setText(data.getObject().getString("userName"));
                        tvAddressDetail.setText(data.getObject().getString("address"));
                        tvAddressPhone.setText(data.getObject().getString("userPhone"));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    private void initClickListener() {

        /*运费点击事件*/
        rl_yunfei.setOnClickListener(
                new View.OnClickListener() {
                    // Each tap rebuilds the freight popup first, because window may currently hold
                    // the coupon popup.
                    @Override
                    public void onClick(View v) {
                        //运费popupwindow
                        initYunFeiPopupWindow();
                        //设置窗体在中间
                        window.showAtLocation(rl_main, Gravity.CENTER, 0, 0);
                        // Dims the activity behind the popup until its dismiss listener restores
                        // alpha 1.
                        lp.alpha = 0.3f;
                        whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        whole.setAttributes(lp);
                    }
                }
        );

        //优惠券点击事件
        rl_youhuiquan.setOnClickListener(
                new View.OnClickListener() {
                    // Rebuilt on each tap for the same reason as the freight popup, then shown at
                    // the bottom.
                    @Override
                    public void onClick(View v) {
                        //优惠券popupwindow
                        initCouponPopupWindow();
                        //设置窗体在底部
                        window.showAtLocation(rl_main, Gravity.BOTTOM, 0, 0);
                        lp.alpha = 0.3f;
                        whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        // The rebuilt popup has a new ListView, so the coupon adapter must be
                        // bound to it again on every show.
                        whole.setAttributes(lp);
                        //添加数据列表
                        window_listView.setAdapter(adapter);
                    }
                }
        );

        //支付宝点击事件
        rl_zhifubao.setOnClickListener(
                v -> zhifubao.callOnClick()
        );

        //微信点击事件
        rl_weixin.setOnClickListener(
                v -> weixin.callOnClick()
        );

        //支付宝复选框
        zhifubao.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Keeps the two methods exclusive: checking one unchecks the other, but unchecking
                // does nothing to the other, so both can end up unchecked.
                if (isChecked == true) {
                    weixin.setChecked(false);
                }
            }
        });

        //微信复选框
        weixin.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked == true) {
                    zhifubao.setChecked(false);
                }
            }
        });

        //选择点击地址图标
        rl_select_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both address rows open the address list with type 1 and request code 1;
                // onActivityResult handles the reply by resultCode alone.
                Intent intent = new Intent(context, MyAddressActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });

        //地址点击事件
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAddressActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });


        //支付
        btPay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断地址
                        if (addId == null || addId.equals("")) {
                            // Reached when no address id is set. Otherwise the name, phone and
                            // detail sent below are read from the visible text views rather than
                            // looked up by id.
                            ToastUtil.shortToast("请选择收货地址~");
                        } else {
                            // The dialog opens before the pay type is checked, which is why the
                            // no-pay-type branch closes it before returning.
                            payDialog = WeiboDialogUtils.createLoadingDialog(context, "加载中...");
                            comment = etComment.getText().toString();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("userid", SPUtils.getUserId().toString());
                            // The three goods strings are the ones joined in initGoodsList, in
                            // sorted order.
                            map.put("goodsid", goodsId); //商品ID
                            map.put("goodsnum", goodsnum);
                            map.put("goodsattr", goodsattr);
                            map.put("username", tvAddressName.getText().toString());
                            map.put("userphone", tvAddressPhone.getText().toString());
                            map.put("useraddress", tvAddressDetail.getText().toString());
                            //有优惠券ID
                            if (couponid != null && !couponid.equals("")) {
                                map.put("coupon", couponid);
                            }
                            //支付宝
                            if (zhifubao.isChecked()) {
                                // Pay type codes are sent to the server and checked again after
                                // the reply: "1" means Alipay and "2" means WeChat.
                                paytype = "1";
                                map.put("paytype", paytype);
                            } else if (weixin.isChecked()) {
                                paytype = "2";
                                map.put("paytype", paytype);
                            } else {
                                WeiboDialogUtils.closeDialog(payDialog);
                                ToastUtil.shortToast("请选择支付方式");
                                return;
                            }
                            map.put("goodsprice", goodsprice);//商品总价
                            map.put("needPay", needPay);//支付价格
                            // comment comes from an EditText and so is not null; an empty note is
                            // left out of the request.
                            if (!comment.equals("")) {
                                map.put("comment", comment);
                            }

                            // Writes every request parameter, including name, phone and address,
                            // to the debug log.
                            for (String key : map.keySet()) {
                                Log.d("测试", key + "—" + map.get(key));
                            }
                            OrderHttpMethods.getInstance().orderxiadan(new Observer<Data>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Data data) {
                                    //订单生成失败
                                    if (data.getStatus() == 0) {
                                        WeiboDialogUtils.closeDialog(payDialog);
                                        ToastUtil.shortToast(data.getMsg());
                                    } else {//订单生成成功
                                        //订单id
                                        id = data.getOrderId();
                                        //最后删除数据库
                                        GoodsDao dao = ((GuangYuApp) getApplication())
                                                .getDaoSession().getGoodsDao();
                                        // Loads local cart rows owned by this user or with user id
                                        // "-1", then deletes each row whose goods id string and
                                        // attribute string both match an ordered item. For
                                        // example, an ordered (7, "L") removes a row (7, "L") but
                                        // keeps a row (7, "M").
                                        List<com.obvivio.guangnyu.db.Goods> list = dao.queryBuilder()
                                                .whereOr(
                                                        GoodsDao.Properties.Userid.eq(SPUtils.getUserId()),
                                                        GoodsDao.Properties.Userid.eq("-1")
                                                ).build()
                                                .list();
                                        /*数据库中遍历，删除已下单的商品*/
                                        for (int i = 0; i < goodsList.size(); i++) {
                                            for (int j = 0; j < list.size(); j++) {
                                                Goods goods = goodsList.get(i);
                                                com.obvivio.guangnyu.db.Goods dbGoods = list.get(j);
                                                if (goods.getGoodsId().toString().equals(dbGoods.getGoodsid()) && goods.getAttrString().equals(dbGoods.getGoodsshuxing())) {
                                                    dao.delete(dbGoods);
                                                }
                                            }
                                        }
                                        // The dialog is closed here, before either payment flow
                                        // starts.
                                        WeiboDialogUtils.closeDialog(payDialog);
                                        //支付宝支付
                                        if (paytype.equals("1")) {
                                            // For Alipay, the reply's data string is handed
                                            // unchanged to payV2 as the order info.
                                            final String orderInfo = data.getData();
                                            Log.d("支付宝支付", orderInfo);
                                            Runnable payRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 构造PayTask 对象
                                                    PayTask alipay = new PayTask(context);
                                                    // 调用支付接口，获取支付结果
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    // A message with what = SDK_PAY_FLAG and the result
                                                    // map as obj selects the pay branch of mHandler;
                                                    // payV2 blocks until the Alipay flow ends, which is
                                                    // why this runs on its own thread.
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    //发送给支付宝的handler，进行判断支付成功还是失败
                                                    mHandler.sendMessage(msg);
                                                }

                                            };
                                            // 必须异步调用
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                        } else if (paytype.equals("2")) {                    //微信支付
                                            //重置微信支付结果
                                            WXPayEntryActivity.isOrderCancel = 0;

                                            // WeChat parameters are read from the reply object,
                                            // and isOrderCancel was reset to 0 just above. The
                                            // outcome is not returned here but read later from
                                            // errCord in onResume.
                                            JSONObject jsonObject = data.getObject();
                                            /**封装微信支付请求需要的参数*/
                                            String appId = jsonObject.getString("appid");
                                            String partnerId = jsonObject.getString("partnerid");
                                            String prepayId = jsonObject.getString("prepayid");
                                            String packageValue = jsonObject.getString("package");
                                            String nonceStr = jsonObject.getString("noncestr");
                                            String timeStamp = jsonObject.getString("timestamp");
                                            String sign = jsonObject.getString("sign");
                                            //调用微信支付方法
                                            WX_Pay wx_pay = new WX_Pay(context);
                                            wx_pay.pay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Network or parse errors close the dialog and show a failure
                                    // toast, leaving the user on this screen.
                                    WeiboDialogUtils.closeDialog(payDialog);
                                    ToastUtil.shortToast("支付失败");
                                }

                                @Override
                                public void onComplete() {

                                }
                            }, map);
                        }
                    }
                }
        );
    }

    //通过数据返回优惠券列表
    private void initCouponList() {
        // Builds the same comma-joined id and count strings as initGoodsList, without attributes,
        // and has the same need for at least one item.
        HashMap<String, String> map = new HashMap<>();
        StringBuilder goodsid = new StringBuilder();
        StringBuilder goodsnum = new StringBuilder();
        for (int i = 0; i < goodsList.size(); i++) {
            goodsid.append(goodsList.get(i).getGoodsId().toString() + ",");
            goodsnum.append(goodsList.get(i).getNum().toString() + ",");
        }
        /*去掉最后的逗号*/
        goodsid.deleteCharAt(goodsid.length() - 1);
        goodsnum.deleteCharAt(goodsnum.length() - 1);
        map.put("userid", SPUtils.getUserId().toString());
        map.put("goodsid", goodsid.toString());
        map.put("goodsnum", goodsnum.toString());
        OrderHttpMethods.getInstance().couponList(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Coupon> data) {
                // With a null or empty list the coupon row stays non-clickable and shows grey
                // placeholder text.
                list = data.getList(Coupon.class);
                if (list == null || list.size() == 0) {    //没有优惠券
                    tvCouponPrice.setText("暂无可用优惠券");
                    tvCouponPrice.setTextColor(Color.parseColor("#999999"));
                } else { //有优惠券
                    rl_youhuiquan.setClickable(true);
                    // The extra coupon with id -1 is created selected and placed last. For
                    // example, two server coupons give a three-row list with the third row chosen.
                    Coupon coupon = new Coupon();
                    coupon.setYouhuiid(-1);
                    coupon.setSelect(true);
                    list.add(coupon); //末尾追加一个id为-1的默认选中项
                    // Created only in this branch, together with making the coupon row clickable.
                    adapter = new OrderyouhuiAdapter(context, list);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    //优惠券的弹出窗口
    private void initCouponPopupWindow() {
        //获取当前窗口
        whole = getWindow();
        // Captures the window's attributes object so that showing and dismissing change alpha on
        // the same instance.
        lp = whole.getAttributes();
        window = new CommonPopupWindow(this, R.layout.popupwindoworderyouhui, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                cancel = view.findViewById(R.id.ll_close);
                window_listView = view.findViewById(R.id.popwindows_lv);
                //注意点击的是listView的布局，不是复选框
                window_listView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A tap anywhere on the row is forwarded to that row's checkbox
                                // with callOnClick, so it runs whatever click listener the
                                // checkbox has.
                                SmoothCheckBox checkBox = view.findViewById(R.id.cx_itemyouhui);
                                checkBox.callOnClick();
                            }
                        }
                );
            }

            @Override
            protected void initEvent() {
                // Dismisses through the shared window field. Because each show rebuilds this popup
                // first, window refers to it while it is open.
                cancel.setOnClickListener(v -> window.getPopupWindow().dismiss());
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Undoes the dimming applied when the popup was shown, whether it is closed by the
                // button or otherwise.
                getPopupWindow().setOnDismissListener(() -> {
                    //添加pop窗口关闭事件
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        //设置窗口进入和消失的动画效果
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
    }

    //运费的弹出框
    private void initYunFeiPopupWindow() {
        //获取当前窗口
        whole = getWindow();
        lp = whole.getAttributes();
        // The popup is 70% of the screen width, for example 756 px on a 1080 px screen, and its
        // height wraps the content.
        window = new CommonPopupWindow(this, R.layout.window_yunfei_tips, (int) (ScreenUtil.getScreenWidth(this) * 0.7), WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                yunfeiCancel = view.findViewById(R.id.bt_cancel);
                yunfeiTips = view.findViewById(R.id.tv_main);
                // Fills the tip text from Constant.tips each time the popup is built.
                yunfeiTips.setText(Constant.tips);
            }

            @Override
            protected void initEvent() {
                yunfeiCancel.setOnClickListener(v -> window.getPopupWindow().dismiss());
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(() -> {
                    //添加pop窗口关闭事件
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        //设置窗口进入和消失的动画效果
        window.getPopupWindow().setAnimationStyle(R.style.animAlpha);
    }

    //通过优惠券获取订单价钱
    public void getOrderPrice(String couponId) {
        // Asks the server to price the order for the current goods, optionally with a coupon id.
        // An empty couponId means no coupon and leaves the param out; couponId must not be null,
        // since equals is called on it.
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        StringBuilder goodsid = new StringBuilder();
        StringBuilder goodsnum = new StringBuilder();
        for (int i = 0; i < goodsList.size(); i++) {
            goodsid.append(goodsList.get(i).getGoodsId().toString() + ",");
            goodsnum.append(goodsList.get(i).getNum().toString() + ",");
        }
        /*去掉最后的逗号*/
        goodsid.deleteCharAt(goodsid.length() - 1);
        goodsnum.deleteCharAt(goodsnum.length() - 1);

        map.put("goodsid", goodsid.toString());
        map.put("goodsnum", goodsnum.toString());
        if (!couponId.equals("")) {
            map.put("coupon", couponId);
        }
        OrderHttpMethods.getInstance().getOrderPrice(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                //订单价格失败
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("订单价格生成失败~");
                } else {//订单价格获取成功
                    // goodsPrice is both displayed and stored for the order request, and
                    // needPayPrice is handled the same way below.
                    tvPriceSum.setText("￥" + data.getObject().getString("goodsPrice"));
                    //记录商品总价
                    goodsprice = data.getObject().getString("goodsPrice");
                    //运费
                    String freight = data.getObject().getString("freight");
                    // Free shipping is recognised only by the exact string "0.00"; a value such as
                    // "0" would be shown as "+￥0".
                    if (freight.equals("0.00")) {//包邮
                        tvYunFeiPrice.setText("包邮");
                    } else {
                        tvYunFeiPrice.setText("+￥" + freight);
                    }
                    //需要支付的价格
                    tvZhiFuJia.setText("￥" + data.getObject().getString("needPayPrice"));
                    needPay = data.getObject().getString("needPayPrice");
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * 改变返回的地址，需要改变这些东西：
     * 地址ID，姓名，电话，地址
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 and 2 are handled, and requestCode is not checked; any other result
        // changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        /*地址被删除之后，数据传递有点不一样*/
        if (resultCode == 2) {  //地址已被删除

            // With no current address, resultCode 2 fetches the default address again.
            if (addId == null || addId.equals("")) { //当前没有地址 再初始化一次
                initAddress();
            } else {//当前有地址 -- >判断原地址还在不
                // The "list" extra holds the addresses that remain. For example, addId "12" with
                // remaining ids 3 and 12 returns early, while ids 3 and 5 clear addId and show the
                // picker row.
                List<Address> list = JSONObject.parseArray(data.getStringExtra("list"), Address.class);
                for (int i = 0; i < list.size(); i++) {
                    if (addId.equals(list.get(i).getAddressId().toString())) { //存在
                        return;
                    }
                }
                //不存在，就去选择地址
                addId = "";
                rl_select_address.setVisibility(View.VISIBLE);
                rl_address.setVisibility(View.GONE);
            }
        } else if (resultCode == 1) {//改变地址
            rl_select_address.setVisibility(View.GONE);
            rl_address.setVisibility(View.VISIBLE);
            // resultCode 1 carries the picked address in four extras, which replace the shown
            // address and the id sent with the order.
            addId = data.getStringExtra("addId");
            tvAddressName.setText(data.getStringExtra("addName"));
            tvAddressDetail.setText(data.getStringExtra("addDetail"));
            tvAddressPhone.setText(data.getStringExtra("addPhone"));
        }
    }

    /**
     * 对控件进行初始化
     */
    private void initView() {
        StatusBarUtil.setStatusBar(this, true, false);
        rl_main = findViewById(R.id.rl_main);
        rl_youhuiquan = findViewById(R.id.rl_youhuiquan);
        rl_yunfei = findViewById(R.id.rl_yunfei);
        zhifubao = findViewById(R.id.cb_zhifubao);
        weixin = findViewById(R.id.cb_weixin);
        rl_select_address = findViewById(R.id.rl_select_address);
        tvAddressName = findViewById(R.id.tv_addressname);
        tvAddressPhone = findViewById(R.id.tv_addressphone);
        tvAddressDetail = findViewById(R.id.tv_addressdizhi);
        rl_address = findViewById(R.id.rl_address);
        tvYunFeiPrice = findViewById(R.id.tv_yunfei_price);
        tvGoodsNum = findViewById(R.id.tv_goods_num);
        goodsListView = findViewById(R.id.lv_orderdetailsgoodslist);
        tvPriceSum = findViewById(R.id.tv_price_sum);
        tvZhiFuJia = findViewById(R.id.tv_zhifujia);
        btPay = findViewById(R.id.bt_zhifu);
        etComment = findViewById(R.id.et_beizhu);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        tvCouponPrice = findViewById(R.id.tv_coupon_price);
        rl_weixin = findViewById(R.id.rl_weixin);
        rl_zhifubao = findViewById(R.id.rl_zhifubao);
        /*顶部标题*/
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was just set as it; the default
        // title is cleared so that only tvTitle shows.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("订单详情");
    }

    //标题上返回左键的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back, and every item returns true, marking it as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


}
