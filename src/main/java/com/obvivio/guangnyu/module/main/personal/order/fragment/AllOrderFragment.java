/*
 * Shows the signed-in user's orders for one status filter in a paged ListView, and lets the user
 * cancel or delete an order, or pay for it with WeChat or Alipay, through two popup windows.
 * onCreateView finds the views and builds both popups. onResume reloads the list according to the
 * static nowOrder and errCord flags. initOrderList fetches page 1 with six items per page, and
 * once that request completes it installs a scroll listener that calls addOrder for later pages,
 * with isLoad keeping one page request in flight at a time. The public orderItem and doType must
 * be set before showDelWindow or showPayWindow is used, because the confirm and pay handlers read
 * them. An Alipay result comes back from a worker thread through mHandler, which reloads the list
 * when the payment succeeds.
 */
package com.obvivio.guangnyu.module.main.personal.order.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.ZhiFuBao.AuthResult;
import com.obvivio.guangnyu.ZhiFuBao.PayResult;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.module.main.personal.order.OrderAdapter;
import com.obvivio.guangnyu.module.main.personal.order.OrderHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.OrderMainActivity;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.module.view.WeiboDialogUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.obvivio.guangnyu.wxapi.WXPayEntryActivity;
import com.obvivio.guangnyu.wxapi.WX_Pay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllOrderFragment extends Fragment {
    /**
     * Static, so its value outlives this instance. onResume maps 0 to 4 onto a stade value and
     * reloads, then sets it to -1. Because a static int starts at 0, the first resume in a process
     * loads stade "0".
     */
    public static int nowOrder;//用于从支付成功页面返回时,执行的判断
    /**
     * onResume reloads only when this is 0, and only if nowOrder did not already trigger a reload;
     * it is then put back to -99.
     */
    public static int errCord = -99;//用于从订单详情页面返回时用于刷新订单列表

    /**
     * One-based page number sent as "page". It is reset to 1 on every full reload and incremented
     * by the scroll listener just before addOrder.
     */
    private int currentPage = 1;
    /**
     * Guards paging. It starts true, so no extra page is requested before the first page arrives.
     * It becomes false only after a non-empty page, so an empty or failed page stops further
     * paging until a reload succeeds.
     */
    private boolean isLoad = true;
    private OrderMainActivity context;
    private int mTabPos = 0;
    private boolean IS_LOADED = false;
    private View view;
    private OrderAdapter adapter;
    /**
     * Sent as "orderstade" in every list request. It is replaced by the constructor, sendMessage
     * or onResume.
     */
    private String stade = "0";
    private List<OrderItem> orderItemList = new ArrayList<>();
    private ListView orderListView;
    /**
     * Holds this fragment so the anonymous observer in initOrderList can pass it to OrderAdapter;
     * inside the observer, this refers to the observer.
     */
    private AllOrderFragment allOrderFragment;

    private CommonPopupWindow delWindow;
    private CommonPopupWindow payWindow;
    /**
     * Attributes of the host activity's window. Alpha goes to 0.3 while a popup is shown, and each
     * popup's dismiss listener sets it back to 1.
     */
    private WindowManager.LayoutParams lp;//用于动画
    //交互
    private ConstraintLayout cl_main;
    private ConstraintLayout cl_weixin;
    private ConstraintLayout cl_zhifubao;
    private ConstraintLayout cl_no;
    private SmoothCheckBox zhifubao;
    private SmoothCheckBox weixin;
    private Window whole;
    private Dialog payDialog;
    private TextView tvLoad;
    private TextView tips;

    //Pop's wedget
    private Button confirm;
    private Button cancel;

    /**
     * 0 selects the cancel wording and 1 the delete wording, both in the prompt and in the result
     * toasts. Either way the same delOrder request is sent.
     */
    public int doType;
    public OrderItem orderItem;//用于在不同模块间传递所选择的订单
    private Button payCancel;

    public AllOrderFragment() {
    }

    @SuppressLint("ValidFragment")
    public AllOrderFragment(int index, String stade) {
        this.stade = stade;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be an OrderMainActivity, otherwise this cast throws.
        context = (OrderMainActivity) getActivity();
        allOrderFragment = this;

        view = inflater.inflate(R.layout.fragment_order_list, container, false);
        initView(view);
        initPopupWindow();

        // Taps on the boxes themselves are ignored; the row click handlers in the pay popup invoke
        // them through callOnClick instead.
        zhifubao.setClickable(false);
        weixin.setClickable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, nowOrder 1 sets stade to "-1" and reloads, errCord goes back to -99, and
        // nowOrder becomes -1. Any value outside 0 to 4 leaves stade unchanged.
        if (nowOrder == 0) {
            stade = "0";
            initOrderList();
        } else if (nowOrder == 1) {
            stade = "-1";
            initOrderList();
        } else if (nowOrder == 2) {
            stade = "2";
            initOrderList();
        } else if (nowOrder == 3) {
            stade = "3";
            initOrderList();
        } else if (nowOrder == 4) {
            stade = "4";
            initOrderList();
        }
        // A reload above also serves errCord's, so the list is not reloaded twice at once.
        if (nowOrder >= 0 && nowOrder <= 4) errCord = -99;
        // Cleared so that coming back to this screen does not reload again unless another screen
        // sets the flag.
        nowOrder = -1;

        // Reached with errCord 0 only when nowOrder was outside 0 to 4 on entry.
        if (errCord == 0){
            initOrderList();
            errCord = -99 ;//刷新过后就要重新赋值,否则切换回来后不会自动刷新
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 from an activity started by this fragment empties the adapter and
        // refetches page 1. This relies on the adapter already existing from an earlier load.
        if (resultCode == 2){
            adapter.clear();
            adapter.notifyDataSetInvalidated();
            initOrderList();
        }
    }

    /**
     * Switches the status filter and reloads from page 1; initOrderList also resets the page.
     */
    public void sendMessage(String stade) {
        currentPage = 1;
        this.stade = stade;
        initOrderList();
    }

    public void setTabPos(int tabPos) {
        this.mTabPos = tabPos;
    }

    public void showDelWindow() {
        // A doType other than 0 or 1 leaves the prompt text from the previous showing.
        if (doType == 0) {
            tips.setText("确定取消订单？");
        } else if (doType == 1) {
            tips.setText("确定删除订单？");
        }

        delWindow.showAtLocation(cl_main, Gravity.CENTER, 0, 0);
        lp.alpha = 0.3f;
        whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        whole.setAttributes(lp);
    }

    public void showPayWindow() {
        // Below API 23 the popup is lifted above the bottom by total height minus screen height.
        // For example, 1920 minus 1794 gives an offset of 126 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            payWindow.showAtLocation(cl_main, Gravity.BOTTOM, 0, ScreenUtil.getTotalHeight(context)-ScreenUtil.getScreenHeight(context));
        }else {
            payWindow.showAtLocation(cl_main, Gravity.BOTTOM, 0, 0);
        }
        lp.alpha = 0.3f;
        whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        whole.setAttributes(lp);
    }

    //支付结果
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("ResourceType")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the map returned by PayTask.payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtil.shortToast("支付成功~");
                        // Reloads from page 1 so the paid order shows its new state.
                        initOrderList();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtil.shortToast("支付失败");
                    }
                    break;
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus1 = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus1, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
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

    /**
     * Full reload. It clears the shared list, requests page 1 and, on a response, sets a fresh
     * OrderAdapter over that list. When the request completes it installs the scroll listener that
     * drives addOrder.
     */
    private void initOrderList() {

        orderItemList.clear();
        currentPage = 1;
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("orderstade", stade);
        map.put("page", "" + currentPage);
        // Six orders per page; page n covers items 6(n-1)+1 to 6n.
        map.put("limit", "6");

        OrderHttpMethods.getInstance().orderList(new io.reactivex.Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                tvLoad.setVisibility(View.GONE);
                // A status of 0 marks a server-side failure, and its message is shown as is.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                } else {
                    List<OrderItem> tempOrderItems = data.getList(OrderItem.class);
                    // A non-empty page shows the list, hides the empty view and sets isLoad to
                    // false, which enables paging.
                    if (tempOrderItems != null && tempOrderItems.size() > 0) {
                        orderItemList.addAll(tempOrderItems);
                        orderListView.setVisibility(View.VISIBLE);
                        cl_no.setVisibility(View.GONE);
                        adapter = new OrderAdapter(context, orderItemList, allOrderFragment);
                        orderListView.setAdapter(adapter);
                        adapter.notifyDataSetInvalidated();
                        isLoad = false;
                    } else {
                        // An empty page shows the empty view. An adapter over the now-empty list
                        // is still set, so rows from an earlier filter disappear.
                        orderListView.setOnScrollListener(null);
                        cl_no.clearAnimation();
                        orderListView.clearAnimation();
                        cl_no.setVisibility(View.VISIBLE);
                        orderListView.setVisibility(View.INVISIBLE);
                        adapter = new OrderAdapter(context, orderItemList, allOrderFragment);
                        orderListView.setAdapter(adapter);
                        orderListView.invalidate();
                        adapter.notifyDataSetInvalidated();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only a toast is shown; the loading text stays visible and the previous rows stay
                // on screen.
                ToastUtil.shortToast("获取订单列表失败");
            }

            @Override
            public void onComplete() {
                // Installed only after the page-1 response has been handled, and replaced on every
                // reload.
                orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // For example, with 6 rows loaded, 2 as the first visible and 4 visible: 2
                        // + 4 = 6 equals the total, so if isLoad is false, page 2 is requested.
                        // Setting isLoad to true first blocks repeat calls while the list keeps
                        // scrolling.
                        if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !isLoad) {
                            isLoad = true;//防止预加载重复加载
                            currentPage++;
                            addOrder();
                        }
                    }
                });
            }
        }, map);
    }

    /**
     * Appends the page in currentPage with the same filter and limit. An empty page, a status of 0
     * or an error leaves isLoad true, so scrolling requests nothing more until the next full
     * reload.
     */
    private void addOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("orderstade", stade);
        map.put("page", "" + currentPage);
        map.put("limit", "6");
        OrderHttpMethods.getInstance().orderList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {

                if (data.getStatus() != 0) {
                    List<OrderItem> tempOrderList = data.getList(OrderItem.class);
                    if (tempOrderList != null && tempOrderList.size() > 0) {
                        orderItemList.addAll(tempOrderList);
                        // The new items go into both orderItemList and the adapter before the
                        // refresh.
                        adapter.add(tempOrderList);
                        adapter.notifyDataSetChanged();
                        isLoad = false;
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

    /**
     * Finds only the fragment's own views; the popup widgets are found inside each popup's
     * initView.
     */
    private void initView(View view) {
        orderListView = view.findViewById(R.id.lv_order);
        cl_no = view.findViewById(R.id.cl_news_no);
        tvLoad = view.findViewById(R.id.tv_load);
        cl_main = view.findViewById(R.id.cl_main);
    }

    private void initPopupWindow() {
        //接收动画
        whole = context.getWindow();
        lp = whole.getAttributes();
        // Width is 95% of the screen width, for example 1026 px on a 1080 px screen.
        delWindow = new CommonPopupWindow(context, R.layout.window_clear_cache, (int) (ScreenUtil.getScreenWidth(context) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                confirm = view.findViewById(R.id.bt_confirm);
                cancel = view.findViewById(R.id.bt_cancel);
                tips = view.findViewById(R.id.tv_tips);
            }

            @Override
            protected void initEvent() {
                cancel.setOnClickListener(v -> delWindow.getPopupWindow().dismiss());

                // Sends the same delOrder request for both cancel and delete. The popup is
                // dismissed right after the request starts, without waiting for the response.
                confirm.setOnClickListener(v -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("orderid", orderItem.getOrderId().toString());
                    OrderHttpMethods.getInstance().delOrder(new Observer<Data>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Data data) {
                            if (data.getStatus() == 0) {
                                ToastUtil.shortToast(data.getMsg());//"操作错误"
                            } else {
                                // The row is removed locally only when the server reports success,
                                // with no refetch.
                                adapter.del(orderItem);
                                adapter.notifyDataSetChanged();
                                if (doType == 0){
                                    ToastUtil.shortToast("取消订单成功~");
                                }else if (doType == 1){
                                    ToastUtil.shortToast("删除订单成功~");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (doType == 0){
                                ToastUtil.shortToast("取消订单失败~");
                            }else if (doType == 1){
                                ToastUtil.shortToast("删除订单失败~");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    }, map);
                    delWindow.getPopupWindow().dismiss();
                });

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Runs on every dismissal, whether by cancel, confirm or a tap outside, and undoes
                // the dim that showDelWindow applied.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        delWindow.getPopupWindow().setAnimationStyle(R.style.animAlpha);

        //下面是支付部分

        payWindow = new CommonPopupWindow(context, R.layout.window_pay, ScreenUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                payCancel = view.findViewById(R.id.bt_cancel);
                cl_zhifubao = view.findViewById(R.id.cl_zhifubao);
                cl_weixin = view.findViewById(R.id.cl_weixin);
                weixin = view.findViewById(R.id.cb_weixin);
                zhifubao = view.findViewById(R.id.cb_zhifubao);
            }

            @Override
            protected void initEvent() {
                payCancel.setOnClickListener(v -> payWindow.getPopupWindow().dismiss());

                // Closes the chooser and shows a loading dialog, which is closed in both onNext
                // and onError. The request carries the order id and the amount still to pay.
                cl_weixin.setOnClickListener(v -> {
                    weixin.callOnClick();//选中状态
                    payWindow.getPopupWindow().dismiss();//关闭PopWindow
                    payDialog = WeiboDialogUtils.createLoadingDialog(context, "加载中...");
                    Map<String, String> map = new HashMap<>();
                    map.put("orderid", orderItem.getOrderId().toString());
                    map.put("body", "广誉商城");//商户名称
                    map.put("money", orderItem.getNeedPay());//支付金额
                    map.put("again", "1");

                    OrderHttpMethods.getInstance().weiXinPay(new Observer<Data>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Data data) {
                            WeiboDialogUtils.closeDialog(payDialog);
                            if (data.getStatus() == 0) {
                                ToastUtil.shortToast(data.getMsg());//"操作错误"
                            } else {//continue to pay
                                // Static flags on WXPayEntryActivity are set around the pay call.
                                WXPayEntryActivity.isOrderCancel = 1;
                                // The server's response fields are passed unchanged to WX_Pay.pay
                                // in the order it expects.
                                JSONObject object = data.getObject();
                                String appId = object.getString("appid");
                                String partnerId = object.getString("partnerid");
                                String prepayId = object.getString("prepayid");
                                String packageValue = object.getString("package");
                                String nonceStr = object.getString("noncestr");
                                String timeStamp = object.getString("timestamp");
                                String sign = object.getString("sign");
                                WX_Pay wx_pay = new WX_Pay(context);
                                wx_pay.pay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                                WXPayEntryActivity.isContinuePay = 1;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            WeiboDialogUtils.closeDialog(payDialog);
                            ToastUtil.shortToast("支付失败");
                        }

                        @Override
                        public void onComplete() {
                        }
                    }, map);
                });

                // The server returns a ready-made Alipay order string in data, which is handed to
                // PayTask.
                cl_zhifubao.setOnClickListener(v -> {
                    zhifubao.callOnClick();//选中状态
                    payWindow.getPopupWindow().dismiss();//关闭PopWindow
                    payDialog = WeiboDialogUtils.createLoadingDialog(context, "加载中...");
                    Map<String, String> map = new HashMap<>();
                    map.put("orderid", orderItem.getOrderId().toString());
                    map.put("title", "广誉商城");
                    map.put("body", "APP支付");
                    map.put("money", orderItem.getNeedPay());
                    OrderHttpMethods.getInstance().zhiFuBaoPay(new Observer<Data>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Data data) {
                            WeiboDialogUtils.closeDialog(payDialog);
                            if (data.getStatus() == 0) {
                                ToastUtil.shortToast(data.getMsg());//"操作错误"
                                return;
                            }
                            // payV2 blocks until the payment flow finishes, so it runs on its own
                            // thread. Its result map is sent to mHandler as SDK_PAY_FLAG.
                            final String orderInfo = data.getData();//支付宝的支付
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(context);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request only closes the loading dialog; no message is
                            // shown.
                            WeiboDialogUtils.closeDialog(payDialog);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }, map);
                });

                // These two listeners keep the boxes mutually exclusive: checking one unchecks the
                // other.
                zhifubao.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        if (isChecked) {
                            weixin.setChecked(false);
                        }
                    }
                });

                weixin.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        if (isChecked) {
                            zhifubao.setChecked(false);
                        }
                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        // The pay popup slides in with its own translate animation, while the delete popup fades.
        payWindow.getPopupWindow().setAnimationStyle(R.style.animTranslate);
    }
}
