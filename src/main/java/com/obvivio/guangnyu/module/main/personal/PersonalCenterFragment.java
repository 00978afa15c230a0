/*
 * Builds the personal-center tab of the main screen: it shows either a logged-in header (name and
 * avatar) or a login prompt, badges the order-status rows with counts, and routes each row to its
 * own screen. onCreateView inflates the layout and then, in order, looks up every view, sets the
 * login layout, wires click listeners, builds the share popup, installs the scroll listener and
 * requests the share link. onResume refreshes login-dependent content and starts two server
 * requests whose subscriptions are collected in disposables and cleared in onPause. A static
 * barStatus flag records whether the status bar is tinted, set by scrolling and reapplied on start
 * and resume.
 */
package com.obvivio.guangnyu.module.main.personal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.personal.address.MyAddressActivity;
import com.obvivio.guangnyu.module.main.personal.changeGoods.ChangeActivity;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponActivity;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackActivity;
import com.obvivio.guangnyu.module.main.personal.history.BrowseHistoryActivity;
import com.obvivio.guangnyu.module.main.personal.information.InformationActivity;
import com.obvivio.guangnyu.module.main.personal.judge.MyJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderMainActivity;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.star.MyStarActivity;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.module.view.MyScrollView;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 功能：个人中心主页
 */
public class PersonalCenterFragment extends Fragment {
    /**
     * Host activity cast from getActivity in onCreateView, so this fragment must be hosted by
     * MainActivity or the cast throws; it is the context for intents, toasts, badges and the
     * status bar.
     */
    private MainActivity context;
    private int statusBarHeight;
    /**
     * Static, so it is shared by every instance and survives the fragment's view being rebuilt: 1
     * means the tinted status bar is applied, 0 means the plain one. Only the scroll listener
     * changes it; onStart and onResume read it to reapply the matching style.
     */
    private static int barStatus;
    /**
     * Share popup built in initPopupWindow; every row in it only dismisses it, and its dismiss
     * listener restores the host window.
     */
    private CommonPopupWindow window;
    /**
     * Attributes of the host window, fetched once in initPopupWindow and written back with full
     * opacity when the popup closes.
     */
    private WindowManager.LayoutParams lp;
    private Window whole;
    //分享链接
    private String shareLink = "";
    // The unread and order-count requests of the last onResume, disposed of at onPause.
    private CompositeDisposable disposables = new CompositeDisposable();
    //标题栏
    private ConstraintLayout top;
    //登录
    private Button login;
    //消息
    private ImageButton notification;
    //登陆成功隐藏控件
    private ConstraintLayout clLoginOk;
    //登陆之前隐藏控件
    private ConstraintLayout clLoginNo;
    //地址管理
    private ConstraintLayout clAddress;
    //我的评价
    private ConstraintLayout clMyJudge;
    //意见反馈
    private ConstraintLayout clSuggestion;
    //客服中心
    private ConstraintLayout clService;
    //设置
    private ConstraintLayout clSetting;
    //主页面，滑动隐藏
    private ConstraintLayout clPersonalCenterMain;
    //编辑信息
    private ImageButton edit;
    //名字
    private TextView name;
    //头像
    private RoundedImageView headImage;
    //优惠卷
    private ConstraintLayout coupon;
    //收藏
    private ConstraintLayout star;
    //浏览历史
    private ConstraintLayout history;
    //分享
    private ConstraintLayout share;
    //全部订单
    private TextView allOrder;
    //待付款,售后,兑换
    private ConstraintLayout noPay,complete,change;
    //待收货
    private ConstraintLayout noReceive;
    //待评价
    private ConstraintLayout noJudge;
    //初始化滚动监听的scrollview
    private MyScrollView scrollView;
    //待付款,待收货,待评价,兑换小红点
    private Badge badgeView1,badgeView2,badgeView3,badgeView4;
    //分享弹窗控件
    private Button cancel;
    /**
     * These five rows and cancel are looked up inside the popup's own initView, not in this
     * fragment's initView, so they are null until the popup has been constructed.
     */
    private ConstraintLayout weChat;
    private ConstraintLayout weChatFriends;
    private ConstraintLayout qq;
    private ConstraintLayout qqZone;
    private ConstraintLayout sinaWeiBo;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before inflating because initView reads context for the status bar height and
        // the badge views.
        context = (MainActivity) getActivity();
        // Not attached to the container here; the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_personal_center,container,false);
        //初始化控件
        initView(view);
        //判断登录
        if (SPUtils.getUserId() != -1){
            // A user id of -1 means no stored user; this sets the first frame, and onResume
            // repeats the check each time the tab comes back.
            clLoginOk.setVisibility(View.VISIBLE);
            clLoginNo.setVisibility(View.GONE);
        }else {
            clLoginOk.setVisibility(View.GONE);
            clLoginNo.setVisibility(View.VISIBLE);
        }
        //初始化点击事件
        initClickListener();
        //初始化分享弹窗
        initPopupWindow();
        //初始化滚动监听
        initScrollListener();
        //初始化分享链接
        initShareLinkList();
        // initView has to run before the other init steps, since they all use the fields it fills.
        return view;
    }

    @Override
    public void onResume() {
        // Reapplied on every resume because other screens can change the status bar while this tab
        // is away.
        if (barStatus == 1) {
            StatusBarUtil.setStatusBar(context, true, true, "#59000000");
        } else {
            StatusBarUtil.setStatusBar(context, false, true);
        }
        /**
         * 判断是否登陆，填写布局内容
         * 未登陆：显示控件
         * 已登陆时，显示头像，名称
         */
        if (SPUtils.getUserId() != -1) {
            // This branch shows the stored name and photo and asks the server for unread messages
            // and order counts, both with the same userid map.
            clLoginOk.setVisibility(View.VISIBLE);
            clLoginNo.setVisibility(View.GONE);
            //显示姓名
            name.setText(SPUtils.getUserSp().getString("userName", ""));
            //显示头像
            GlideUtils.getInstance().loadImage(SPUtils.getUserSp().getString("userPhoto", ""), headImage);
            //通知消息是否有未读，更换通知按钮颜色
            Map<String,String> map;
            map = new HashMap<>();
            map.put("userid",SPUtils.getUserId().toString());
            // Each subscription is put into disposables so onPause can cancel a response that
            // would otherwise arrive while the tab is paused.
            PersonalCenterHttpMethods.getInstance().isHasMessageRead(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(Data data) {
                    // Status 0 is read as no unread messages and shows the plain icon; any other
                    // status shows the new-message icon.
                    if (data.getStatus() == 0){
                        notification.setImageDrawable(ResUtils.getDrawable(R.drawable.news_white_noback));
                    }else {
                        notification.setImageDrawable(ResUtils.getDrawable(R.drawable.new_news_white));
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            },map);
            //获取各种订单的数量，订单状态的角标醒目提醒
            PersonalCenterHttpMethods.getInstance().orderStatusNumCheck(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(Data data) {
                    // A status of 0 leaves the four badges as they already were.
                    if (data.getStatus() == 0){

                    }else {
                        // Each badge gets the count from its own key with identical styling:
                        // obligation on the pending-payment row, waitForReceiving on the
                        // pending-receipt row, waitForEvaluate on the pending-review row and
                        // returnOfTheGoods on the badge bound to the exchange row.
                        badgeView1.setBadgeNumber(data.getObject().getInteger("obligation"));
                        badgeView1.setShowShadow(false);
                        badgeView1.setBadgeTextSize(10, true);
                        badgeView1.setBadgePadding(3, true);
                        badgeView1.setBadgeBackgroundColor(Color.parseColor("#FF1D6C"));
                        badgeView1.setGravityOffset(ResUtils.getDimension(R.dimen.dp_15),ResUtils.getDimension(R.dimen.dp_3),false);
                        badgeView2.setBadgeNumber(data.getObject().getInteger("waitForReceiving"));
                        badgeView2.setShowShadow(false);
                        badgeView2.setBadgeTextSize(10, true);
                        badgeView2.setBadgePadding(3, true);
                        badgeView2.setBadgeBackgroundColor(Color.parseColor("#FF1D6C"));
                        badgeView2.setGravityOffset(ResUtils.getDimension(R.dimen.dp_15),ResUtils.getDimension(R.dimen.dp_3),false);
                        badgeView3.setBadgeNumber(data.getObject().getInteger("waitForEvaluate"));
                        badgeView3.setShowShadow(false);
                        badgeView3.setBadgeTextSize(10, true);
                        badgeView3.setBadgePadding(3, true);
                        badgeView3.setBadgeBackgroundColor(Color.parseColor("#FF1D6C"));
                        badgeView3.setGravityOffset(ResUtils.getDimension(R.dimen.dp_15),ResUtils.getDimension(R.dimen.dp_3),false);
                        badgeView4.setBadgeNumber(data.getObject().getInteger("returnOfTheGoods"));
                        badgeView4.setShowShadow(false);
                        badgeView4.setBadgeTextSize(10, true);
                        badgeView4.setBadgePadding(3, true);
                        badgeView4.setBadgeBackgroundColor(Color.parseColor("#FF1D6C"));
                        badgeView4.setGravityOffset(ResUtils.getDimension(R.dimen.dp_15),ResUtils.getDimension(R.dimen.dp_3),false);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            },map);

        }else {
            // Logged out: the counts are set to zero so a previous user's numbers do not stay on
            // the rows.
            clLoginOk.setVisibility(View.GONE);
            clLoginNo.setVisibility(View.VISIBLE);
            badgeView1.setBadgeNumber(0);
            badgeView2.setBadgeNumber(0);
            badgeView3.setBadgeNumber(0);
            badgeView4.setBadgeNumber(0);
        }
        // Called last, after the requests are started and the layout is set.
        super.onResume();
    }

    @Override
    public void onPause() {
        // clear disposes every collected subscription but, unlike dispose, leaves the composite
        // usable, so the next onResume can add new ones.
        super.onPause();
        // onResume asks again.
        disposables.clear();
    }

    @Override
    public void onStart() {
        // Same choice as in onResume, so the bar matches the remembered scroll state as soon as
        // the tab becomes visible.
        super.onStart();
        if (barStatus == 1){
            StatusBarUtil.setStatusBar(context,true,true,"#59000000");
        }else {
            StatusBarUtil.setStatusBar(context,false,true);
        }
    }

    /**
     * 初始化分享链接
     */
    private void initShareLinkList() {
        // Called once from onCreateView and again from showShare for as long as shareLink is still
        // empty.
        PersonalCenterHttpMethods.getInstance().appDownlaodShare(new Observer<Data<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<String> data) {
                if (data.getStatus() == 0){
                    // On failure the server message is shown and shareLink stays empty; the
                    // share entry asks again.
                    ToastUtil.shortToast(data.getMsg());
                }else {
                    // The first list entry goes through StringUtils.delZhuanYi and is appended to
                    // a fixed base address; a non-empty result is what lets showShare go ahead.
                    List<String> list = data.getList(String.class);
                    shareLink = "http://shop.example/" + StringUtils.delZhuanYi(list.get(0));
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 初始化按钮点击事件
     */
    private void initClickListener() {
        //登陆，前往登陆界面
        login.setOnClickListener(view -> {
            // The login button is only visible in the logged-out layout, so it needs no login
            // check.
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        });
        //编辑信息，前往编辑信息界面
        edit.setOnClickListener(view -> {
            // Edit, name and avatar all open InformationActivity without the login check the other
            // entries use; they sit in the logged-in layout.
            Intent intent = new Intent(context, InformationActivity.class);
            startActivity(intent);
        });
        //编辑信息，前往编辑信息界面
        name.setOnClickListener(view -> {
            Intent intent = new Intent(context, InformationActivity.class);
            startActivity(intent);
        });
        //点击头像，进入信息模块
        headImage.setOnClickListener(view -> {
            Intent intent = new Intent(context, InformationActivity.class);
            startActivity(intent);
        });
        //消息界面
        notification.setOnClickListener(view -> {
            // Opens the message screen directly, without a login check.
            Intent intent = new Intent(context, MessageActivity.class);
            startActivity(intent);
        });
        //地址管理界面
        clAddress.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                // The gated entries test SPUtils.isLogin, while the layout switch tests getUserId
                // against -1; each gated entry stops with this toast when isLogin is false.
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            Intent intent = new Intent(context, MyAddressActivity.class);
            startActivity(intent);
        });
        //我的评价界面
        clMyJudge.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            Intent intent = new Intent(context, MyJudgeActivity.class);
            startActivity(intent);
        });
        //意见反馈界面
        clSuggestion.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            Intent intent = new Intent(context, FeedBackActivity.class);
            startActivity(intent);
        });
        //客服中心界面
        clService.setOnClickListener(view -> {
            //获取qq
            PersonalCenterHttpMethods.getInstance().serviceQQ(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // Status 0 gives a failure toast; otherwise the first list entry is the
                    // account number put into the chat link.
                    if (data.getStatus() == 0){
                        ToastUtil.shortToast("获取客服信息失败");
                    }else {
                        List<String> list = data.getList(String.class);
                        String qqNumber = list.get(0);
                        // Checked first so the view intent is only started when the client that
                        // handles this link scheme is installed; otherwise a toast asks the user
                        // to install it.
                        if (isQQClientAvailable(context)){
                            // For example, a number 12345 gives the link with uin=12345 between
                            // the fixed chat_type and version parameters.
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber +"&version=1";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }else {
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
        //设置界面
        clSetting.setOnClickListener(view -> {
            // Settings and coupons open without a login check.
            Intent intent = new Intent(context, SettingActivity.class);
            startActivity(intent);
        });
        //优惠券界面
        coupon.setOnClickListener(view -> {
            Intent intent = new Intent(context, CouponActivity.class);
            startActivity(intent);
        });
        //我的收藏界面
        star.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            Intent intent = new Intent(context, MyStarActivity.class);
            startActivity(intent);
        });
        //浏览历史界面
        history.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            Intent intent = new Intent(context, BrowseHistoryActivity.class);
            startActivity(intent);
        });
        //邀请好友
        share.setOnClickListener(view -> showShare());
        //全部订单，前往订单主界面
        allOrder.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            //标记全局变量，为0展示全部订单数据
            AllOrderFragment.nowOrder = 0;
            //跳转订单主界面
            Intent intent = new Intent(context, OrderMainActivity.class);
            //启动
            startActivity(intent);
        });
        //待付款订单
        noPay.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            //创建Intent对象
            Intent intent = new Intent(context, OrderMainActivity.class);
            //标记全局变量，为1展示全部待付款数据
            AllOrderFragment.nowOrder = 1;
            // The order screen receives the tab in two ways: the static AllOrderFragment.nowOrder
            // and the "key" extra, with the same value, 1 here. The all-orders entry sets nowOrder
            // to 0 and passes no extra.
            intent.putExtra("key",1);
            //启动
            startActivity(intent);
        });
        //待收货
        noReceive.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            //创建Intent对象
            Intent intent = new Intent(context, OrderMainActivity.class);
            //全局变量，展示全部待收货订单
            AllOrderFragment.nowOrder = 2;
            //设置
            intent.putExtra("key",2);
            //启动
            startActivity(intent);
        });
        //待评价订单
        noJudge.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            //创建Intent对象
            Intent intent = new Intent(context, OrderMainActivity.class);
            //标记全局变量，为3展示全部待评价数据
            AllOrderFragment.nowOrder = 3;
            //设置
            intent.putExtra("key",3);
            //启动
            startActivity(intent);
        });
        //售后订单
        complete.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            //创建Intent对象
            Intent intent = new Intent(context, OrderMainActivity.class);
            // After-sale uses 4 for both nowOrder and the extra; the codes run 0 all, 1 pending
            // payment, 2 pending receipt, 3 pending review, 4 after-sale.
            AllOrderFragment.nowOrder = 4;
            intent.putExtra("key",4);
            //启动
            startActivity(intent);
        });
        //兑换界面
        change.setOnClickListener(view -> {
            //判断是否登录
            if (!SPUtils.isLogin()){
                ToastUtil.shortToast("您还没有登录，请先登录");
                return;
            }
            //创建Intent对象
            Intent intent = new Intent(context, ChangeActivity.class);
            //启动
            startActivity(intent);
        });
    }
    /*
    ** 验证QQ是否存在
    ** @param context
    ** @return true:存在 false:不存在
     */
    public static boolean isQQClientAvailable(Context context) {
        // Asks for every installed package with no extra flags and compares package names one by
        // one, returning true at the first match and false when none matches or the list is null.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // A null list is treated like an empty one, so the method returns false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    private void showShare() {
        // Guards against sharing before initShareLinkList has filled the link, and asks for it
        // again in case that request failed.
        if (shareLink.equals("")){
            ToastUtil.shortToast("分享链接加载中~");
            initShareLinkList();
            return;
        }
        // The OnekeyShare dialog is used here rather than the popup window; it is rebuilt on every
        // tap and opened with the host activity.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("示例购物中心");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareLink);
        // text是分享文本
        oks.setText("我正在使用示例购物中心~快来下载吧");
        // Both the title link and the page link are the loaded shareLink; text and comment are the
        // same sentence, and the image is a fixed logo address.
        oks.setImageUrl("http://shop.example/Apps/Admin/View/images/logo.png");
        oks.setUrl(shareLink);
        oks.setComment("我正在使用示例购物中心~快来下载吧");
        // 启动分享GUI
        oks.show(context);
    }

    private void initPopupWindow(){
        // The window and its attributes are fetched before the popup is built because the popup's
        // dismiss listener writes to them.
        whole = context.getWindow();
        lp = whole.getAttributes();
        //分享弹窗
        window = new CommonPopupWindow(context, R.layout.window_share, ScreenUtil.getScreenWidth(context), WindowManager.LayoutParams.WRAP_CONTENT) {
            // Runs inside the popup's setup, so the share row fields are filled from the popup's
            // content view, not from the fragment layout.
            @Override
            protected void initView() {
                View view = getContentView();
                cancel = view.findViewById(R.id.bt_cancel);
                weChat = view.findViewById(R.id.cl_share_we_chat);
                weChatFriends = view.findViewById(R.id.cl_share_we_chat_friends);
                qq = view.findViewById(R.id.cl_share_qq);
                qqZone = view.findViewById(R.id.cl_share_qq_zone);
                sinaWeiBo = view.findViewById(R.id.cl_share_sina_weibo);
            }

            @Override
            protected void initEvent() {
                // All six rows do the same thing, dismissing the popup, which in turn fires the
                // dismiss listener below.
                cancel.setOnClickListener(view -> window.getPopupWindow().dismiss());
                weChat.setOnClickListener(view -> window.getPopupWindow().dismiss());
                weChatFriends.setOnClickListener(view -> window.getPopupWindow().dismiss());
                qq.setOnClickListener(view -> window.getPopupWindow().dismiss());
                qqZone.setOnClickListener(view -> window.getPopupWindow().dismiss());
                sinaWeiBo.setOnClickListener(view -> window.getPopupWindow().dismiss());
            }
            @Override
            protected void initWindow() {
                // The base window setup runs first so the popup exists before the dismiss listener
                // is attached; on dismiss, opacity goes back to 1 and the dim flag is removed.
                super.initWindow();
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        // Sets the popup's animation style; it applies every time the popup is shown.
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);

    }
    /**
     * 初始化滚动监听
     */
    private void initScrollListener() {
        // Switches the status bar only when the scroll crosses statusBarHeight in the matching
        // direction, and barStatus stops the same style being set again on every scroll event.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // With a status bar height of 72, scrolling from 60 to 80 while barStatus is 0
                // applies the tint and sets 1; scrolling from 80 back to 50 restores the plain bar
                // and sets 0; moves between 72 and 80 change nothing.
                if (t > oldt) {
                    if (barStatus != 1 && t > statusBarHeight) {
                        StatusBarUtil.setStatusBar(context, true, true, "#59000000");
                        barStatus = 1;
                    }
                }
                if (t < oldt) {
                    if (barStatus != 0 && t < statusBarHeight) {
                        StatusBarUtil.setStatusBar(context, false, true);
                        barStatus = 0;
                    }
                }
            }
        });
    }
    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view) {
        //状态栏
        top = view.findViewById(R.id.cl_personal_top);
        // The height is used twice: as top padding so the title bar sits below the status bar, and
        // as the scroll offset that switches the bar style.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        //设置内边距为状态栏高度
        top.setPadding(0, statusBarHeight, 0, 0);
        //登录
        login = view.findViewById(R.id.bt_login);
        //消息
        notification = view.findViewById(R.id.ib_notification);
        //登录前后分别显示的布局
        clLoginOk = view.findViewById(R.id.cl_login_ok);
        // The two layouts are switched as a pair, so exactly one of them is visible at a time.
        clLoginNo = view.findViewById(R.id.cl_login_no);
        //地址管理
        clAddress = view.findViewById(R.id.cl_my_address);
        //设置
        clSetting = view.findViewById(R.id.cl_settings);
        //意见反馈
        clSuggestion = view.findViewById(R.id.cl_suggestion);
        //客服中心
        clService = view.findViewById(R.id.cl_service);
        //我的评价
        clMyJudge = view.findViewById(R.id.cl_my_judge);
        //主界面，滑动消失
        clPersonalCenterMain = view.findViewById(R.id.cl_personal_center_main);
        //名称，头像，编辑
        edit = view.findViewById(R.id.ib_edit);
        // Name and avatar are filled from stored user preferences in onResume, not here.
        name = view.findViewById(R.id.tv_name);
        headImage = view.findViewById(R.id.riv_head);
        //优惠券
        coupon = view.findViewById(R.id.cl_coupon);
        //收藏
        star = view.findViewById(R.id.cl_star);
        //浏览历史
        history = view.findViewById(R.id.cl_history);
        //分享
        share = view.findViewById(R.id.cl_share);
        //全部订单
        allOrder = view.findViewById(R.id.all_order);
        //待付款，待收货，待评价，售后订单
        noPay = view.findViewById(R.id.cl_no_pay);
        noReceive = view.findViewById(R.id.cl_no_receive);
        noJudge = view.findViewById(R.id.cl_no_judge);
        complete = view.findViewById(R.id.cl_complete);
        //兑换
        change = view.findViewById(R.id.cl_change);
        //滚动监听
        scrollView = view.findViewById(R.id.sv_personal_center);
        //创建badge对象，绑定到对应控件，待付款，待收货，待评价，兑换
        badgeView1 = new QBadgeView(context);
        // Each badge is attached to its row; the fourth goes on the exchange row, so the
        // returnOfTheGoods count shows on the exchange entry and not on the after-sale row.
        badgeView1.bindTarget(noPay);
        badgeView2 = new QBadgeView(context);
        badgeView2.bindTarget(noReceive);
        badgeView3 = new QBadgeView(context);
        badgeView3.bindTarget(noJudge);
        badgeView4 = new QBadgeView(context);
        badgeView4.bindTarget(change);
    }
}
