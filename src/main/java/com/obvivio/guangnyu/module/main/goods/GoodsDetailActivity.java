/*
 * Shows one product's detail page for the id passed in the launching Intent. onCreate binds the
 * views and wires the click and scroll listeners, then fires parallel server requests for the
 * product, shipping fee, specifications, share link and the two newest reviews, and each response
 * fills its own part of the page. A scroll listener maps the scroll position to one of six toolbar
 * states: it fades the toolbar over the banner, keeps the section tabs in step and starts the web
 * detail and recommendation loads once. One shared popup field holds either the spec/quantity
 * sheet or the collection tip. The sheet's choices go through a price lookup that sets the variant
 * id, stock and price used by buy-now and by add-to-cart, which writes to a local greenDAO table
 * whose row count feeds the cart badge.
 */
package com.obvivio.guangnyu.module.main.goods;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.Constant;
import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.entity.GoodsDetailImg;
import com.obvivio.guangnyu.entity.GuiGe;
import com.obvivio.guangnyu.entity.MyJudge;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.main.goods.adapter.GoodsListRefreshAdapter;
import com.obvivio.guangnyu.module.main.goods.adapter.PingJiaPicAdapter;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterFragment;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.judge.JudgePicShowActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.module.view.GlideImageLoader;
import com.obvivio.guangnyu.module.view.MyBanner;
import com.obvivio.guangnyu.module.view.MyScrollView;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.module.view.TabLayOutUtil;
import com.obvivio.guangnyu.module.view.TagLayout;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.MyWebViewClient;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.TimerUtil;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.youth.banner.Transformer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.query.Query;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends AppCompatActivity {

    /**
     * Self reference used as the Context inside anonymous observers, adapters and listeners, where
     * this would refer to the inner class instead of the activity.
     */
    private GoodsDetailActivity context;

    private MyBanner banner;

    private TextView tvShoppingName, tvPrice, tvSaleCount, yunFei, baoYou,
            bottomTips, pingJiaNum, haoPingNum, tvGetCoupon, travel_tips;

    private Button cancel, cart_ok;

    private ImageView back, share, collection, cart_add, cart_reduce, cart_img;

    private FloatingActionButton scrollTop;

    private TextView tvName, tvJudge, tvName2, tvJudge2, cart_name, cart_price,
            cart_guige_tips, cart_num;

    private TabLayout tabLayout;

    private ConstraintLayout clCoupon, clActivity, clJudge1, clJudge2, clService, clAddCart, clBuy,
            clJudge, clGoodsDetail, clRecommendTitle, clDetailMain, clBanner, clCart,
            sinaWeiBo, qqZone, qq, weChat, weChatFriends, cart_cancel, clRecommendList;

    private LinearLayout cart_guige_view;
    private WindowManager.LayoutParams lp;

    private Window whole;
    private CommonPopupWindow window;

    private SmartRefreshLayout refreshLayout;

    private MyScrollView scrollView;

    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private GridView gridView, gridView2;

    private RoundedImageView head, head2;

    /**
     * Bottom of the banner in scroll-content pixels. It is read once, when the window first gains
     * focus, and stays 0 until then. It bounds the toolbar fade: the fade runs from half of this
     * value up to this value.
     */
    private int bannerBottom;

    /**
     * Bottom edge of the toolbar. It is subtracted from every section top before scrolling, so the
     * section lands just under the toolbar instead of behind it.
     */
    private int toolBarBottom;

    /**
     * Top of the reviews block, read once together with bannerBottom. Tab 1 scrolls here, and it
     * is the upper bound of scroll state 2 and the lower bound of state 3.
     */
    private int judgeTop;

    /**
     * Top of the web detail block. Tab 2 scrolls here, it is the lower bound of scroll state 4,
     * and it is compared with the screen bottom to decide when the web page should load.
     */
    private int goodsDetailTop;

    /**
     * scrollY plus toolBarBottom, which is the content position just below the toolbar. The scroll
     * listener compares it against the section tops to pick a state.
     */
    private int scopeHeight;

    /**
     * Toolbar state 0 to 5 chosen from scopeHeight on each scroll. It is compared with lastStatus
     * so that unchanged states skip their UI work.
     */
    private int nowStatus;

    /**
     * Top of the recommendation title. It is re-read on every scroll event and on every tab tap,
     * because the web page above it grows after it loads.
     */
    private int recommendTitleTop;

    private TextView tips, tvStock;

    /**
     * Badge drawn on the cart button. refreshCartNum sets its number to the count of local cart
     * rows.
     */
    public Badge badge;

    /**
     * Built in initScrollListener. It is removed and re-added around each programmatic tab
     * selection, so syncing the tabs to the scroll position does not itself trigger a scroll.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener;

    /**
     * Task that closes the collection tip on the UI thread. It is shared with onDestroy so the
     * task can be cancelled there.
     */
    private TimerTask task;

    /**
     * Timer that fires the tip-closing task after 1500 ms. It is cancelled in onDestroy together
     * with the task.
     */
    private Timer timer;

    /**
     * Mirrors the server's "ifshoucang" flag. In this code 0 is paired with the collected icon and
     * 1 with the uncollected icon, and a tap sends the opposite state to the server.
     */
    private int collectionStatus;

    /**
     * Raw product JSON from the detail request. The name is read from it again when sharing and
     * when building an order or cart row. It is null until that request succeeds.
     */
    private JSONObject object;

    /**
     * Product id from the Intent's "id" extra. It is sent with every request on this screen.
     */
    private String id;

    private List<GoodsDetailImg> imgList;

    private List<GuiGe> guiGeList;

    /**
     * For each attribute id, maps every value to whether that value is currently selected in the
     * sheet.
     */
    private Map<String, Map<String, Boolean>> guigeListMap;

    /**
     * Maps each attribute id to its chosen value, with "" meaning nothing is chosen yet. The map
     * is created once in onCreate, and each rebuild of the sheet resets every attribute to "".
     */
    private Map<String, String> attrSelectMap;

    /**
     * Value chips keyed as "attrId_value", for example "7_L", so a chip's click handler can find
     * its sibling chips and deselect them.
     */
    private Map<String, TextView> attrMap;

    /**
     * Full address of the detail web page. It is "" until the detail response arrives, and while
     * it is "" the scroll listener cannot start the web load.
     */
    private String url;

    /**
     * Price shown in the sheet and carried into orders and cart rows. It starts as the product
     * price and is replaced by a variant price whenever the price lookup returns a non-empty one.
     */
    private String tempPrice;

    /**
     * Set to 0 when the sheet is opened from add-to-cart and to 1 when opened from buy-now; the
     * confirm button branches on it.
     */
    private int addType;

    /**
     * Both are rebuilt by refreshGoodsAttrPrice. guiGeBuilder holds the readable "name：value" list
     * stored with the item; attrsParamBuilder holds the "id_value" list that is sent to the server
     * and saved in the cart row.
     */
    private StringBuilder guiGeBuilder, attrsParamBuilder;

    /**
     * Product-level stock from the detail response, shown in the sheet before any variant lookup
     * has returned.
     */
    private String stock;

    /**
     * Stock of the chosen variant from the last price lookup. It stays null until a lookup
     * succeeds, and while it is null the confirm button does nothing.
     */
    private String tempStock;

    /**
     * Goods id returned by the price lookup. It becomes the id of the ordered item or stored cart
     * row, so different variants end up as different rows.
     */
    private String payId;

    /**
     * Set when the spec request ends, whether it succeeded or failed. Until then the sheet keeps
     * its loading tip and draws no attribute chips.
     */
    private boolean guigeIsLoad;

    public List<Goods> goodsList = new ArrayList<>();

    private GoodsListRefreshAdapter adapter;

    /**
     * Paging guard. It is true while a page request is outstanding and after an empty or failed
     * page, so load-more asks for another page only after a non-empty one has arrived.
     */
    private boolean isLoad;

    /**
     * Next recommendation page to request. It is incremented before each request goes out, so the
     * first request sends 1 and the next sends 2.
     */
    private int currentPage;

    /**
     * Each flag is set as its load starts, which keeps the web page and the recommendation list
     * from being loaded a second time by the scroll listener.
     */
    private boolean recommendLoad, detailLoad;

    /**
     * Set when the recommendation tab is tapped. The web page's load-finished callback then
     * scrolls to the recommendation title again, because the page height has changed.
     */
    private boolean isRecommendClick;

    /**
     * Share URL. It is "" until the link request succeeds, and showShare refuses to open while it
     * is empty.
     */
    private String shareLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 matches no state, so the first scroll event applies its state's UI instead of
        // returning early.
        lastStatus = -1;
        nowStatus = 0;
        isRecommendClick = false;
        collectionStatus = 0;
        context = this;
        recommendLoad = false;
        addType = 0;
        attrSelectMap = new HashMap<>();
        url = "";
        guigeIsLoad = false;
        goodsList = new ArrayList<>();
        isLoad = true;
        currentPage = 1;
        shareLink = "";

        stock = "";

        // Product id that every request below sends.
        id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_goods_detail);
        // initView must run before initClickListener: it creates onTabSelectedListener through
        // initScrollListener, and initClickListener registers that listener on the tab layout.
        initView();
        initClickListener();
        // Requests start only after all views are bound, because their callbacks write straight
        // into those views.
        loadGoods();

        getPingJiaList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so items added or removed in the cart screen are
        // reflected in the badge.
        refreshCartNum();
    }

    /**
     * Fires the detail, shipping, spec and share-link requests together. Responses can arrive in
     * any order, which is why initAddCartWindow runs after the detail response and again when the
     * spec request completes.
     */
    private void loadGoods() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("goodsid", id);
        GoodsHttpMethods.getInstance().goodsDetail(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // An error status, an empty "[]" payload or the server's no-data message all mean
                // the product is unavailable, so the screen closes and shows a toast.
                if (data.getStatus() == 0 || data.getData().equals("[]") || data.getMsg().equals("没有数据")) {
                    finish();
                    ToastUtil.shortToast("你要找的商品不见了~");
                    return;
                }
                object = data.getObject();

                stock = object.getString("goodsStock");

                // The "xiangqing" path goes through StringUtils.delZhuanYi and gets the fixed host
                // prefix to form the web detail address.
                url = "http://shop.example/" + StringUtils.delZhuanYi(object.getString("xiangqing"));
                tvShoppingName.setText(object.getString("goodsName"));
                tvPrice.setText("￥ " + object.getString("shopPrice"));
                tempPrice = object.getString("shopPrice");
                tvSaleCount.setText(object.getString("people") + "人付款");
                collectionStatus = object.getInteger("ifshoucang");

                // Status 0 shows the collected icon and any other value shows the uncollected
                // icon, matching the toggle logic in initClickListener.
                if (collectionStatus == 0) {
                    collection.setImageDrawable(ResUtils.getDrawable(R.drawable.collection_success));
                } else {
                    collection.setImageDrawable(ResUtils.getDrawable(R.drawable.un_collection));
                }
                // "goodsImg" is a JSON array string parsed into GoodsDetailImg items. Each image
                // path gets the host prefix before being handed to the banner.
                imgList = JSONObject.parseArray(object.getString("goodsImg"), GoodsDetailImg.class);
                if (imgList != null) {
                    List<String> urlList = new ArrayList<>();
                    for (GoodsDetailImg img : imgList) {
                        urlList.add("http://shop.example/" + StringUtils.delZhuanYi(img.getImgfile()));
                    }
                    initBanner(urlList);
                }
                String youhui = object.getString("youhui");
                // A "youhui" value of "0" keeps the coupon row inert and "1" lets it open the
                // coupon screen. Any other value keeps the non-clickable state set in initView.
                if (youhui.equals("0")) {
                    tvGetCoupon.setText("暂无可用优惠券");
                    clCoupon.setClickable(false);
                } else if (youhui.equals("1")) {
                    tvGetCoupon.setText("领券");
                    clCoupon.setClickable(true);
                }
                travel_tips.setText(object.getString("goodstishi"));

                // Also copied into a global field on Constant, where other code can read it.
                Constant.tips = object.getString("goodstishi");
                // Builds the sheet so its name, price, stock and image come from this response.
                // The spec callback rebuilds it again once the attributes are known.
                initAddCartWindow();
                // Both loads start here immediately. Their flags then stop the scroll listener
                // from starting them again.
                recommendLoad = true;
                initRecommendList();
                detailLoad = true;
                initGoodsDetail(url);
            }

            @Override
            public void onError(Throwable e) {
                finish();
                ToastUtil.shortToast("你要找的商品不见了~");
            }

            @Override
            public void onComplete() {

            }
        }, map);
        // Fills the shipping fee and the free-shipping threshold labels. A failed request leaves
        // both labels as they are in the layout.
        GoodsHttpMethods.getInstance().yunfei(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                yunFei.setText(data.getObject().getString("yunfei") + "元");
                baoYou.setText("每单满" + data.getObject().getString("manjian") + "元包邮");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        Map<String, String> guigeParams = new HashMap<>();
        guigeParams.put("goodsid", id);
        GoodsHttpMethods.getInstance().guige(new Observer<Data<GuiGe>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<GuiGe> data) {
                // On any no-data answer guiGeList stays null. onComplete still marks the specs as
                // loaded, so the sheet falls back to its no-attribute path.
                if (data.getStatus() == 0 || data.getMsg().equals("没有数据") || data.getData().equals("[]")) {
                    return;
                }
                guiGeList = data.getList(GuiGe.class);
            }

            @Override
            public void onError(Throwable e) {
                // Marks the specs as loaded even on error so the sheet stops waiting. The sheet is
                // only rebuilt here from onComplete, or later when the user opens it.
                guigeIsLoad = true;
            }

            @Override
            public void onComplete() {
                guigeIsLoad = true;
                // Rebuilds the sheet with the attribute chips. onComplete follows onNext, so
                // guiGeList is already set when this runs.
                initAddCartWindow();
            }
        }, guigeParams);
        initShareLink();
    }

    private void initShareLink() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id);
        GoodsHttpMethods.getInstance().getGoodsShareLink(new Observer<Data<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<String> data) {
                // An error status leaves shareLink as "", which keeps sharing blocked with a
                // toast.
                if (data.getStatus() == 0)
                    return;
                List<String> list = data.getList(String.class);
                // Uses the first entry of the returned list, passed through StringUtils.delZhuanYi
                // and given the host prefix.
                shareLink = "http://shop.example/" + StringUtils.delZhuanYi(list.get(0));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    private void initView() {
        banner = findViewById(R.id.main_banner);
        clBanner = findViewById(R.id.cl_banner);
        ViewGroup.LayoutParams bannerParams = clBanner.getLayoutParams();
        // Sets the banner container's height to the screen width, which makes the banner square.
        bannerParams.height = ScreenUtil.getScreenWidth(context);
        clBanner.setLayoutParams(bannerParams);
        clDetailMain = findViewById(R.id.cl_detail_main);
        clJudge = findViewById(R.id.cl_judge_main);
        clGoodsDetail = findViewById(R.id.cl_goods_detail);
        clRecommendTitle = findViewById(R.id.cl_recommend_title);
        clRecommendList = findViewById(R.id.cl_recommend_list);
        toolbar = findViewById(R.id.toolbar_scroll);
        scrollView = findViewById(R.id.sv_detail);
        tabLayout = findViewById(R.id.tl_tool_bar);
        back = findViewById(R.id.iv_back);
        share = findViewById(R.id.iv_share);
        collection = findViewById(R.id.iv_collection);
        clActivity = findViewById(R.id.cl_activity_goods_detail);
        scrollTop = findViewById(R.id.scroll_top);
        recyclerView = findViewById(R.id.lv_recommend);
        clCoupon = findViewById(R.id.cl_coupon);
        clCart = findViewById(R.id.cl_bottom_1);
        clAddCart = findViewById(R.id.cl_bottom_2);
        clBuy = findViewById(R.id.cl_bottom_3);
        tvShoppingName = findViewById(R.id.tv_shopping_name);
        tvPrice = findViewById(R.id.tv_price);
        tvSaleCount = findViewById(R.id.tv_sales_count);
        yunFei = findViewById(R.id.tv_freight);
        baoYou = findViewById(R.id.tv_no_extra);
        bottomTips = findViewById(R.id.tv_bottom_tips);
        pingJiaNum = findViewById(R.id.valuation_num);
        haoPingNum = findViewById(R.id.high_valuation);
        gridView = findViewById(R.id.gv_judge_pic);
        gridView2 = findViewById(R.id.gv_judge_pic2);
        head = findViewById(R.id.riv_head);
        head2 = findViewById(R.id.riv_head2);
        tvJudge = findViewById(R.id.tv_judge);
        tvJudge2 = findViewById(R.id.tv_judge2);
        tvName = findViewById(R.id.tv_name);
        tvName2 = findViewById(R.id.tv_name2);
        clJudge1 = findViewById(R.id.cl_judge_1);
        clJudge2 = findViewById(R.id.cl_judge_2);
        clService = findViewById(R.id.cl_service);
        tvGetCoupon = findViewById(R.id.tv_get_coupon);
        travel_tips = findViewById(R.id.tv_travel_tips);
        refreshLayout = findViewById(R.id.refreshLayout);

        clCoupon.setClickable(false);
        // Attaches the badge to the cart button. Its number and style are set later in
        // refreshCartNum.
        badge = new QBadgeView(this).bindTarget(clCart);
        // Pull-to-refresh is turned off; only the load-more gesture at the bottom is used, for
        // recommendation paging.
        refreshLayout.setEnableRefresh(false);
        scrollTop.hide();

        // Top padding for the toolbar: the status bar height plus 10dp, so the toolbar contents
        // sit below the status bar.
        statusBarHeight = (int) (StatusBarUtil.getStatusBarHeight(this) + ResUtils.getDimension(R.dimen.dp_10));

        // Section positions are unknown until layout. The first window focus change reads them and
        // the listener then removes itself, so they are captured once.
        banner.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                bannerBottom = banner.getBottom();
                toolBarBottom = toolbar.getBottom();
                judgeTop = clJudge.getTop();
                goodsDetailTop = clGoodsDetail.getTop();
                banner.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
            }
        });
        // Separate one-shot reading of the recommendation title's top. The scroll listener and tab
        // taps re-read it later as the content grows.
        clRecommendTitle.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                recommendTitleTop = clRecommendTitle.getTop();
                clRecommendTitle.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
            }
        });

        StatusBarUtil.setStatusBar(this, true, true, "#59000000");
        toolbar.setPadding(0, statusBarHeight, 0, (int) ResUtils.getDimension(R.dimen.dp_10));
        // Tab order 0 to 3 matches the switch in onTabSelected and the state-to-tab mapping in the
        // scroll listener.
        tabLayout.addTab(tabLayout.newTab().setText("商品"));
        tabLayout.addTab(tabLayout.newTab().setText("评价"));
        tabLayout.addTab(tabLayout.newTab().setText("详情"));
        tabLayout.addTab(tabLayout.newTab().setText("推荐"));
        TabLayOutUtil.setTabLayoutIndicator(tabLayout);

        initScrollListener();
    }

    private void initClickListener() {

        back.setOnClickListener(v -> onBackPressed());

        // Favourite toggle. It needs a logged-in user; otherwise it shows a toast and sends
        // nothing.
        collection.setOnClickListener(v -> {
            if (!SPUtils.isLogin()) {
                ToastUtil.shortToast("请先登录再添加收藏~");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("userid", SPUtils.getUserId().toString());
            map.put("goodid", id);
            // When the status is 1 it sends state "0". On success it switches to status 0 with the
            // collected icon, then shows the tip popup dimmed for 1500 ms.
            if (collectionStatus == 1) {
                map.put("state", "0");
                GoodsHttpMethods.getInstance().goodsStar(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        if (data.getStatus() == 1) {
                            collection.setImageDrawable(ResUtils.getDrawable(R.drawable.collection_success));
                            collectionStatus = 0;

                            // initTipWindow replaces the shared window field, so the popup shown
                            // next is the tip, not the spec sheet.
                            initTipWindow(0);
                            window.showAtLocation(clActivity, Gravity.CENTER, 0, 0);
                            whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            // The timer fires on a background thread, so the dismissal is posted
                            // to the UI thread, and TimerUtil then cancels the timer and task.
                            timer = new Timer();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(() -> {
                                        window.getPopupWindow().dismiss();
                                        TimerUtil.cancelTimerThread(timer, task);
                                    });
                                }
                            };
                            timer.schedule(task, 1500);
                        } else {
                            ToastUtil.shortToast("收藏失败~");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.shortToast("收藏失败~");
                    }

                    @Override
                    public void onComplete() {

                    }
                }, map);
            } else {
                // When the status is 0 it sends state "1". On success it switches to status 1 with
                // the uncollected icon and shows no popup.
                map.put("state", "1");
                GoodsHttpMethods.getInstance().goodsStar(new Observer<Data>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Data data) {
                        if (data.getStatus() == 1) {
                            collection.setImageDrawable(ResUtils.getDrawable(R.drawable.un_collection));
                            collectionStatus = 1;
                        } else {
                            ToastUtil.shortToast("取消收藏失败~");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.shortToast("取消收藏失败~");
                    }

                    @Override
                    public void onComplete() {

                    }
                }, map);
            }

        });

        share.setOnClickListener(v -> {
            showShare();
        });

        clService.setOnClickListener(v -> {
            // Fetches the service contact number and uses the first list entry. If the client
            // checked by PersonalCenterFragment.isQQClientAvailable is installed, it opens a chat
            // with that number through a VIEW intent on a custom URI; otherwise it shows a toast.
            PersonalCenterHttpMethods.getInstance().serviceQQ(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast("获取客服信息失败");
                        return;
                    }
                    List<String> list = data.getList(String.class);
                    String qqNumber = list.get(0);
                    if (PersonalCenterFragment.isQQClientAvailable(context)) {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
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

        clCart.setOnClickListener(v -> {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            startActivity(intent);
        });

        // Marks the sheet as add-to-cart and rebuilds it. Rebuilding clears any chip selection
        // made earlier, apart from single-value attributes, which are preselected again.
        clAddCart.setOnClickListener(v -> {
            addType = 0;
            initAddCartWindow();
            // Below API 23 the popup is raised by ScreenUtil's total height minus its screen
            // height. From API 23 on it sits directly at the bottom edge.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.showAtLocation(clActivity, Gravity.BOTTOM, 0, ScreenUtil.getTotalHeight(this) - ScreenUtil.getScreenHeight(this));
            } else {
                window.showAtLocation(clActivity, Gravity.BOTTOM, 0, 0);
            }
            // Dims the activity window to 30% while the sheet is open. The sheet's dismiss
            // listener restores alpha 1.0 and clears the dim flag.
            lp.alpha = 0.3f;
            whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            whole.setAttributes(lp);
        });

        clBuy.setOnClickListener(v -> {
            // Same sheet as add-to-cart, but addType 1 makes the confirm button go to order
            // placement.
            addType = 1;
            initAddCartWindow();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.showAtLocation(clActivity, Gravity.BOTTOM, 0, ScreenUtil.getTotalHeight(this) - ScreenUtil.getScreenHeight(this));
            } else {
                window.showAtLocation(clActivity, Gravity.BOTTOM, 0, 0);
            }
            lp.alpha = 0.3f;
            whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            whole.setAttributes(lp);
        });

        scrollTop.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        // Depends on initScrollListener having already created this listener during initView.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        clJudge.setOnClickListener(v -> {
            Intent intent = new Intent(this, GoodsJudgeActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        });

        // Only reachable when the detail response enabled the coupon row with a "youhui" value of
        // "1".
        clCoupon.setOnClickListener(v -> {
            Intent intent = new Intent(this, GoodsCouponActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        });

    }

    /**
     * Hands the full image URLs to the banner, which loads them through GlideImageLoader. start()
     * begins the display once the style, images and animation are set.
     */
    private void initBanner(List<String> imgList) {
        banner.setBannerStyle(2);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(imgList);
        banner.setBannerAnimation(Transformer.Default);
        banner.setIndicatorGravity(7);
        banner.start();
    }

    /**
     * Blocks with a toast until the share link, the product name and at least one image are
     * loaded. The first image becomes the share image, the name is used as both text and comment,
     * and the link is used as both the title link and the target URL.
     */
    private void showShare() {
        if (shareLink.equals("")) {
            ToastUtil.shortToast("分享链接加载中~");
            return;
        }
        String name = object == null ? null : object.getString("goodsName");
        if (name == null || name.equals("") || imgList == null || imgList.size() == 0) {
            ToastUtil.shortToast("商品信息加载中~");
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("示例小铺");
        oks.setTitleUrl(shareLink);
        oks.setText(name);
        oks.setImageUrl("http://shop.example/" + StringUtils.delZhuanYi(imgList.get(0).getImgfile()));
        oks.setUrl(shareLink);
        oks.setComment(name);
        oks.show(context);
    }

    /**
     * Creates the WebView in code and adds it to clDetailMain. When the page finishes loading, the
     * container height is set to WRAP_CONTENT so it grows to fit the page, and after a
     * recommendation-tab tap the view scrolls again using a freshly read title top.
     */
    private void initGoodsDetail(String url) {
        WebView webView = new WebView(this);
        MyWebViewClient client = new MyWebViewClient();
        client.loadFinish = new MyWebViewClient.loadFinish() {
            @Override
            public void onFinish() {
                if(isRecommendClick){
                    recommendTitleTop = clRecommendTitle.getTop();
                    scrollView.scrollTo(0, recommendTitleTop - toolBarBottom);
                }
                webView.measure(0, 0);
                ViewGroup.LayoutParams params = clDetailMain.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                clDetailMain.setLayoutParams(params);
            }
        };
        webView.setWebViewClient(client);
        WebSettings webSettings = webView.getSettings();
        // Mixed content is allowed and JavaScript is off. A wide viewport together with overview
        // mode fits the page to the screen width, and all zoom is disabled.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        clDetailMain.addView(webView);
        webView.loadUrl(url);
    }

    /**
     * Loads the first recommendation page, sent under the "currentPage" key. A non-empty page
     * creates the adapter and installs the load-more listener; an empty or failed page shows the
     * bottom tip and leaves isLoad true.
     */
    private void initRecommendList() {
        isLoad = true;
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id);
        map.put("currentPage", currentPage + "");
        currentPage++;
        GoodsHttpMethods.getInstance().tuijian(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> data) {
                if (data.getStatus() == 0 || data.getMsg().equals("没有数据")) {
                    bottomTips.setText("滑到底了哦~");
                } else {
                    List<Goods> list = data.getList(Goods.class);
                    if (list.size() == 0) {
                        bottomTips.setText("滑到底了哦~");
                    } else {
                        goodsList.addAll(list);
                        adapter = new GoodsListRefreshAdapter(context, list);
                        recyclerView.setAdapter(adapter);
                        // Vertical scrolling is disabled in the layout manager so the list lays
                        // out every row inside the outer scroll view, which does all the
                        // scrolling.
                        LinearLayoutManager manager = new LinearLayoutManager(context) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        recyclerView.setLayoutManager(manager);
                        isLoad = false;
                        // Requests the next page only when no request is in flight and the
                        // previous page was non-empty. Otherwise it just ends the load-more
                        // animation.
                        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                            @Override
                            public void onLoadmore(RefreshLayout refreshLayout) {
                                if (!isLoad) {
                                    addRecommendList();
                                } else {
                                    refreshLayout.finishLoadmore();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                bottomTips.setText("滑到底了哦~");
            }

            @Override
            public void onComplete() {

            }
        }, map);
        // Switches the list container to wrap_content so it can grow with the rows the adapter
        // adds.
        ViewGroup.LayoutParams params = clRecommendList.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        clRecommendList.setLayoutParams(params);
    }

    /**
     * Loads further pages, sent under the "page" key. onNext ends the load-more animation first,
     * then appends a non-empty page and clears isLoad so the next load-more can proceed.
     */
    private void addRecommendList() {
        isLoad = true;
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id);
        map.put("page", "" + currentPage);
        currentPage++;
        GoodsHttpMethods.getInstance().tuijian(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> data) {
                refreshLayout.finishLoadmore();
                if (data.getStatus() == 0 || data.getMsg().equals("没有数据")) {
                    bottomTips.setText("滑到底了哦~");
                } else {
                    List<Goods> list = data.getList(Goods.class);
                    if (list.size() == 0) {
                        bottomTips.setText("滑到底了哦~");
                    } else {
                        goodsList.addAll(list);
                        // The new page is added to the existing adapter created in
                        // initRecommendList, which is then told to redraw.
                        adapter.add(list);
                        adapter.notifyDataSetChanged();
                        isLoad = false;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                bottomTips.setText("滑到底了哦~");
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * Requests page 1 with a limit of 2. It shows the review and positive-review counts and fills
     * one or two review blocks depending on how many reviews come back.
     */
    private void getPingJiaList() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id);
        map.put("page", "1");
        map.put("limit", "2");
        GoodsHttpMethods.getInstance().getPingJiaList(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("获取评价列表失败~");
                    return;
                }
                pingJiaNum.setText("宝贝评价（" + data.getObject().getString("pingjiacount") + "）");
                haoPingNum.setText("好评 " + data.getObject().getString("haopingcount"));
                List<MyJudge> list = JSONObject.parseArray(data.getObject().getString("list"), MyJudge.class);
                if (list != null && list.size() > 0) {
                    clJudge1.setVisibility(View.VISIBLE);
                    List<String> judgeImgs = JSONObject.parseArray(list.get(0).getImages(), String.class);
                    if (list.size() == 1) {
                        String name = list.get(0).getUserName();
                        // Names longer than one character are masked to first char, "**" and last
                        // char, so "Alice" is shown as "A**e". A one-character name is shown
                        // unchanged.
                        if (name.length() == 1) {
                            tvName.setText(name);
                        } else {
                            StringBuilder builder = new StringBuilder(name);
                            tvName.setText(MessageFormat.format("{0}**{1}", String.valueOf(builder.charAt(0)), builder.charAt(builder.length() - 1)));
                        }
                        tvJudge.setText(list.get(0).getContent());
                        // The image grid is shown only when the first image entry is non-empty.
                        // Tapping an image opens JudgePicShowActivity with the full host-prefixed
                        // URL of that image.
                        if (judgeImgs != null && judgeImgs.size() != 0 && !judgeImgs.get(0).equals("")) {
                            PingJiaPicAdapter adapter = new PingJiaPicAdapter(context, judgeImgs);
                            gridView.setAdapter(adapter);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(context, JudgePicShowActivity.class);
                                    intent.putExtra("url", "http://shop.example/" + StringUtils.delZhuanYi(judgeImgs.get(position)));
                                    startActivity(intent);
                                }
                            });
                        }
                        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(list.get(0).getUserPhoto()), head);
                    } else {
                        // The second review block is made visible only when two reviews come back.
                        clJudge2.setVisibility(View.VISIBLE);
                        String name = list.get(0).getUserName();
                        if (name.length() == 1) {
                            tvName.setText(name);
                        } else {
                            StringBuilder builder = new StringBuilder(name);
                            tvName.setText(MessageFormat.format("{0}**{1}", String.valueOf(builder.charAt(0)), builder.charAt(builder.length() - 1)));
                        }
                        String name_2 = list.get(1).getUserName();
                        if (name_2.length() == 1) {
                            tvName2.setText(name_2);
                        } else {
                            StringBuilder builder = new StringBuilder(name_2);
                            tvName2.setText(MessageFormat.format("{0}**{1}", String.valueOf(builder.charAt(0)), builder.charAt(builder.length() - 1)));
                        }
                        tvJudge.setText(list.get(0).getContent());
                        tvJudge2.setText(list.get(1).getContent());
                        if (judgeImgs != null && judgeImgs.size() != 0 && !judgeImgs.get(0).equals("")) {
                            PingJiaPicAdapter adapter = new PingJiaPicAdapter(context, judgeImgs);
                            gridView.setAdapter(adapter);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(context, JudgePicShowActivity.class);
                                    intent.putExtra("url", "http://shop.example/" + StringUtils.delZhuanYi(judgeImgs.get(position)));
                                    startActivity(intent);
                                }
                            });
                        }
                        // The second review's images are parsed separately and shown in gridView2,
                        // under the same non-empty check.
                        List<String> judgeImgs2 = JSONObject.parseArray(list.get(1).getImages(), String.class);
                        if (judgeImgs2 != null && judgeImgs2.size() != 0 && !judgeImgs2.get(0).equals("")) {
                            PingJiaPicAdapter adapter = new PingJiaPicAdapter(context, judgeImgs2);
                            gridView2.setAdapter(adapter);
                            gridView2.setVisibility(View.VISIBLE);
                            gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(context, JudgePicShowActivity.class);
                                    intent.putExtra("url", "http://shop.example/" + StringUtils.delZhuanYi(judgeImgs2.get(position)));
                                    startActivity(intent);
                                }
                            });
                        }
                        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(list.get(0).getUserPhoto()), head);
                        GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(list.get(1).getUserPhoto()), head2);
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
     * lastStatus is the state whose UI was last applied. statusBarHeight is the toolbar's top
     * padding, computed in initView.
     */
    private int lastStatus, statusBarHeight;
    private void initScrollListener() {
        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs 0 to 3 scroll to the top, the reviews, the web detail and the
                // recommendations. Each target is a section top minus toolBarBottom.
                switch (tab.getPosition()) {
                    case 0:
                        scrollView.scrollTo(0, 0);
                        break;
                    case 1:
                        scrollView.scrollTo(0, judgeTop - toolBarBottom);
                        break;
                    case 2:
                        scrollView.scrollTo(0, goodsDetailTop - toolBarBottom);
                        break;
                    case 3:
                        isRecommendClick = true;
                        // Re-reads the title top because the web page above it may have grown
                        // since the last reading.
                        recommendTitleTop = clRecommendTitle.getTop();
                        scrollView.scrollTo(0, recommendTitleTop - toolBarBottom);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        scrollView.setOnScrollListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Content position at the bottom edge of the screen. Once it passes a section top,
            // that section is on screen, and that is what triggers the lazy loads.
            int currentBottom = ScreenUtil.getScreenHeight(this) + scrollY;
            recommendTitleTop = clRecommendTitle.getTop();
            scopeHeight = scrollY + toolBarBottom;
            // Toolbar fade starts halfway down the banner, e.g. bannerBottom 1080 gives fadeStart 540.
            int fadeStart = bannerBottom / 2;

            // Lazy web load: starts when the detail block has scrolled into view while the toolbar
            // line is still above the recommendation title, and only once url is known.
            if (!detailLoad && currentBottom >= goodsDetailTop && scopeHeight < recommendTitleTop && !url.equals("")) {
                detailLoad = true;
                initGoodsDetail(url);
            }
            if (!recommendLoad && currentBottom >= recommendTitleTop) {
                recommendLoad = true;
                initRecommendList();
            }
            // States are checked in order, so each one covers from the previous bound up to its
            // own. With bannerBottom 1080 and judgeTop 1500: scopeHeight 300 is state 0, 810 is
            // state 1, 1200 is state 2 (the ">= 0" test catches everything from bannerBottom up to
            // judgeTop), and 1600 is state 3 if goodsDetailTop is greater than 1600.
            if (scopeHeight < fadeStart) {
                nowStatus = 0;
            } else if (scopeHeight >= fadeStart && scopeHeight < bannerBottom) {
                nowStatus = 1;
            } else if (scopeHeight >= 0 && scopeHeight < judgeTop) {
                nowStatus = 2;
            } else if (scopeHeight >= judgeTop && scopeHeight < goodsDetailTop) {
                nowStatus = 3;
            } else if (scopeHeight >= goodsDetailTop && scopeHeight < recommendTitleTop) {
                if (!detailLoad && !url.equals("")) {
                    detailLoad = true;
                    initGoodsDetail(url);
                }
                nowStatus = 4;
            } else if (scopeHeight >= recommendTitleTop) {
                if (!recommendLoad) {
                    recommendLoad = true;
                    initRecommendList();
                }
                nowStatus = 5;
            }
            // An unchanged state skips its UI work, except state 1, whose alpha changes with every
            // scrolled pixel.
            if (nowStatus == lastStatus && nowStatus != 1) {
                return;
            }
            switch (nowStatus) {
                case 0:
                    tabLayout.setVisibility(View.INVISIBLE);
                    toolbar.setAlpha(1.0f);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    lastStatus = 0;
                    scrollTop.hide();
                    break;
                case 1:
                    // With fadeStart 540, bannerBottom 1080 and scopeHeight 810, alpha is (810 -
                    // 540) / (1080 - 540) = 0.5.
                    float alpha = (float) (scopeHeight - fadeStart) / (bannerBottom - fadeStart);
                    toolbar.setAlpha(alpha);
                    toolbar.setBackgroundColor(Color.WHITE);
                    tabLayout.setVisibility(View.VISIBLE);
                    lastStatus = 1;
                    scrollTop.hide();
                    break;
                case 2:
                    // The listener is removed before select() so this sync does not scroll the
                    // page, then added back afterwards.
                    tabLayout.clearOnTabSelectedListeners();
                    tabLayout.getTabAt(0).select();
                    tabLayout.addOnTabSelectedListener(onTabSelectedListener);
                    toolbar.setAlpha(1.0f);
                    lastStatus = 2;
                    scrollTop.hide();
                    break;
                case 3:
                    tabLayout.clearOnTabSelectedListeners();
                    tabLayout.getTabAt(1).select();
                    tabLayout.addOnTabSelectedListener(onTabSelectedListener);
                    toolbar.setAlpha(1.0f);
                    lastStatus = 3;
                    scrollTop.hide();
                    break;
                case 4:
                    tabLayout.clearOnTabSelectedListeners();
                    tabLayout.getTabAt(2).select();
                    tabLayout.addOnTabSelectedListener(onTabSelectedListener);
                    toolbar.setAlpha(1.0f);
                    lastStatus = 4;
                    // The scroll-to-top button is shown only in states 4 and 5, the detail and
                    // recommendation areas, and hidden in states 0 to 3.
                    scrollTop.show();
                    break;
                case 5:
                    tabLayout.clearOnTabSelectedListeners();
                    tabLayout.getTabAt(3).select();
                    tabLayout.addOnTabSelectedListener(onTabSelectedListener);
                    toolbar.setAlpha(1.0f);
                    lastStatus = 5;
                    scrollTop.show();
                    break;

            }
        });

    }

    /**
     * Builds the share sheet into the shared window field. Each share row and the cancel button
     * only dismiss the sheet, and dismissing restores the window alpha and clears the dim flag.
     */
    private void initSharePopupWindow() {
        whole = getWindow();
        lp = whole.getAttributes();
        window = new CommonPopupWindow(this, R.layout.window_share, ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT) {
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
                cancel.setOnClickListener(v -> window.getPopupWindow().dismiss());
                weChat.setOnClickListener(v -> window.getPopupWindow().dismiss());
                weChatFriends.setOnClickListener(v -> window.getPopupWindow().dismiss());
                qq.setOnClickListener(v -> window.getPopupWindow().dismiss());
                qqZone.setOnClickListener(v -> window.getPopupWindow().dismiss());
                sinaWeiBo.setOnClickListener(v -> window.getPopupWindow().dismiss());
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1.0f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
    }

    /**
     * Rebuilds the spec/quantity sheet on each call, replacing the shared window field. initView
     * fills the header from the page's current labels and draws the attribute chips once the specs
     * have finished loading.
     */
    private void initAddCartWindow() {
        whole = getWindow();
        lp = whole.getAttributes();
        window = new CommonPopupWindow(this, R.layout.window_add_cart, ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                View contentView = getContentView();
                cart_cancel = contentView.findViewById(R.id.cl_cancel);
                cart_img = contentView.findViewById(R.id.iv_shopping_img);
                cart_name = contentView.findViewById(R.id.tv_shopping_name);
                cart_price = contentView.findViewById(R.id.tv_price);
                cart_guige_view = contentView.findViewById(R.id.ll_guige);
                cart_guige_tips = contentView.findViewById(R.id.tv_guige_tips);
                cart_ok = contentView.findViewById(R.id.bt_ok);
                cart_reduce = contentView.findViewById(R.id.iv_reduce);
                cart_add = contentView.findViewById(R.id.iv_add);
                cart_num = contentView.findViewById(R.id.tv_num);
                tvStock = contentView.findViewById(R.id.tv_stock);

                // Name and price are copied from the page labels, so they show whatever the detail
                // response has set by the time of this build.
                cart_name.setText(tvShoppingName.getText().toString());
                cart_price.setText(tvPrice.getText().toString());
                tvStock.setText(String.format("库存： %s", stock));
                // The first product image becomes the sheet thumbnail.
                if (imgList != null) {
                    GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(imgList.get(0).getImgfile()), cart_img);
                }

                if (guigeIsLoad) {
                    cart_guige_tips.setVisibility(View.GONE);
                    // With no attributes, the price lookup runs right away with an empty attrvals,
                    // so tempStock and payId are set and the confirm button works.
                    if (guiGeList == null || guiGeList.size() == 0) {
                        refreshGoodsAttrPrice();
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layoutParams.leftMargin = (int) ResUtils.getDimension(R.dimen.dp_10);
                        layoutParams.rightMargin = (int) ResUtils.getDimension(R.dimen.dp_10);
                        layoutParams.topMargin = (int) ResUtils.getDimension(R.dimen.dp_10);
                        guigeListMap = new HashMap<>();
                        int preselected = 0;
                        attrMap = new HashMap<>();
                        for (GuiGe guiGe : guiGeList) {
                            // Resets each attribute to "" on every rebuild; the confirm button
                            // stays blocked while any attribute is still "".
                            attrSelectMap.put(guiGe.getAttrId().toString(), "");
                            TextView attrName = new TextView(context);
                            attrName.setTextSize(13);
                            attrName.setTextColor(Color.parseColor("#333333"));
                            attrName.setLayoutParams(layoutParams);
                            attrName.setText(guiGe.getAttrName());
                            cart_guige_view.addView(attrName);

                            TagLayout attr = new TagLayout(context, null);
                            attr.setLayoutParams(layoutParams);
                            Map<String, Boolean> map = new HashMap<>();
                            // an attribute with a single value is selected by default
                            boolean isFirst = guiGe.getAttrvals().size() > 1 ? false : true;
                            for (String s : guiGe.getAttrvals()) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                params.setMargins(0, 0, (int) ResUtils.getDimension(R.dimen.dp_10), (int) ResUtils.getDimension(R.dimen.dp_10));
                                TextView view = new TextView(context);
                                view.setLayoutParams(params);
                                view.setTextSize(13);
                                view.setTextColor(Color.parseColor("#333333"));
                                view.setPadding((int) ResUtils.getDimension(R.dimen.dp_13),
                                        (int) ResUtils.getDimension(R.dimen.dp_6),
                                        (int) ResUtils.getDimension(R.dimen.dp_13),
                                        (int) ResUtils.getDimension(R.dimen.dp_6));
                                view.setBackgroundResource(R.drawable.tv_attr_unselect);
                                view.setText(s);
                                attr.addView(view);
                                map.put(s, false);
                                attrMap.put(guiGe.getAttrId().toString() + "_" + s, view);
                                // Stores the same value map for this attribute id. It is the map
                                // the chip click handlers below update.
                                guigeListMap.put(guiGe.getAttrId().toString(), map);
                                // Captures this chip's value for its click lambda.
                                String select = s;
                                view.setOnClickListener(view1 -> {
                                    // Only an unselected chip reacts. Tapping the selected chip
                                    // does nothing, so once a value is chosen it can be changed to
                                    // another value but not cleared.
                                    if (map.get(select) == false) {
                                        view.setBackgroundResource(R.drawable.tv_attr_select);
                                        view.setTextColor(Color.WHITE);
                                        map.put(select, true);
                                        attrSelectMap.put(guiGe.getAttrId().toString(), select);
                                        // Deselects every sibling value of this attribute and
                                        // restores their unselected look through attrMap.
                                        for (String str : map.keySet()) {
                                            if (!str.equals(select)) {
                                                map.put(str, false);
                                                TextView v = attrMap.get(guiGe.getAttrId().toString() + "_" + str);
                                                v.setBackgroundResource(R.drawable.tv_attr_unselect);
                                                v.setTextColor(Color.parseColor("#333333"));
                                            }
                                        }
                                        // Every new choice triggers a price lookup, even while
                                        // other attributes are still unchosen.
                                        refreshGoodsAttrPrice();
                                    }
                                });
                                // Preselects the only value of a single-value attribute;
                                // preselected counts such attributes.
                                if (isFirst) {
                                    preselected++;
                                    isFirst = false;
                                    view.setBackgroundResource(R.drawable.tv_attr_select);
                                    view.setTextColor(Color.WHITE);
                                    map.put(select, true);
                                    attrSelectMap.put(guiGe.getAttrId().toString(), select);
                                }
                            }
                            // preselected can reach guiGeList.size() only on the last attribute,
                            // and only when every attribute had a single value. In that case
                            // nothing is left to choose, so the lookup runs at once.
                            if (preselected == guiGeList.size()) {
                                refreshGoodsAttrPrice();
                            }
                            ViewGroup parent = (ViewGroup) attr.getParent();
                            if (parent != null) {
                                parent.removeAllViews();
                            }
                            cart_guige_view.addView(attr);
                        }
                    }

                }
            }

            @Override
            protected void initEvent() {
                cart_cancel.setOnClickListener(v -> window.getPopupWindow().dismiss());
                cart_ok.setOnClickListener(v -> {
                    // No price lookup has returned yet, so there is no variant stock to check and
                    // the tap is ignored.
                    if (tempStock == null) {
                        return;
                    }
                    // On the first attribute still unchosen, shows a toast naming it and stops.
                    for (String str : attrSelectMap.keySet()) {
                        if (attrSelectMap.get(str).equals("")) {
                            for (int i = 0; i < guiGeList.size(); i++) {
                                if (guiGeList.get(i).getAttrId().toString().equals(str)) {
                                    ToastUtil.shortToast("请选择" + guiGeList.get(i).getAttrName());
                                }
                            }
                            return;
                        }
                    }
                    // Buy-now needs a logged-in user and otherwise opens LoginActivity. The
                    // variant stock parsed as an int must be above 0 before the order screen
                    // opens.
                    if (addType == 1) {
                        if (!SPUtils.isLogin()) {
                            ToastUtil.shortToast("请先登录~");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            return;
                        }

                        if (Integer.parseInt(tempStock) <= 0) {
                            ToastUtil.shortToast("库存不足");
                            return;
                        }
                        Intent intent = new Intent(context, OrderPlaceActivity.class);
                        Goods goods = new Goods();
                        // payId comes from the price lookup, so the order refers to the chosen
                        // variant, not the base product id.
                        goods.setGoodsId(Long.parseLong(payId));
                        goods.setGoodsImg(imgList.get(0).getImgfile());
                        goods.setAttrString(guiGeBuilder.toString());
                        goods.setShopPrice(tempPrice);
                        goods.setGoodsName(object.getString("goodsName"));
                        goods.setNum(Integer.parseInt(cart_num.getText().toString()));
                        List<Goods> goodsList = new ArrayList<>();
                        goodsList.add(goods);
                        // The one-item list is serialised with fastjson into the "list" extra.
                        intent.putExtra("list", JSON.toJSONString(goodsList));
                        startActivity(intent);
                    } else {

                        if (Integer.parseInt(tempStock) <= 0) {
                            ToastUtil.shortToast("库存不足");
                            return;
                        }

                        // Add-to-cart needs no login. It looks for a local row with this variant
                        // id whose owner is the current user id or "-1".
                        GoodsDao goodsDao = ((GuangYuApp) getApplication()).getDaoSession().getGoodsDao();
                        Query<com.obvivio.guangnyu.db.Goods> query = goodsDao.queryBuilder()
                                .whereOr(GoodsDao.Properties.Userid.eq(SPUtils.getUserId()),
                                        GoodsDao.Properties.Userid.eq("-1"))
                                .where(GoodsDao.Properties.Goodsid.eq(payId))
                                .build();
                        // When no matching row exists, a new one is inserted carrying the variant
                        // id, the product id, the attribute strings, the price and the chosen
                        // quantity.
                        if (query.list() == null || query.list().size() == 0) {// 存入Goods表数据
                            com.obvivio.guangnyu.db.Goods goods = new com.obvivio.guangnyu.db.Goods();
                            goods.setGoodsid(payId);
                            goods.setGoodsListId(id);
                            goods.setUserid(SPUtils.getUserId().toString());
                            goods.setGoodsname(object.getString("goodsName"));
                            goods.setPrice(tempPrice);
                            goods.setGoodsnumber(cart_num.getText().toString());
                            goods.setGoodsshuxing(guiGeBuilder.toString());
                            goods.setGoodsIdAttr(attrsParamBuilder.toString());
                            goods.setGoodsimg(StringUtils.delZhuanYi(imgList.get(0).getImgfile()));
                            goodsDao.insert(goods);
                        } else {
                            com.obvivio.guangnyu.db.Goods goods = query.list().get(0);
                            // An existing row has its quantity increased by the chosen amount, so
                            // a stored quantity of 2 plus 3 chosen becomes 5.
                            goods.setGoodsnumber(Integer.valueOf(Integer.parseInt(goods.getGoodsnumber()) + Integer.parseInt(cart_num.getText().toString())).toString());
                            goodsDao.update(goods);
                        }

                        refreshCartNum();
                        ToastUtil.shortToast("添加购物车成功~");
                    }
                    // Reached after both a successful buy and a successful add; the early returns
                    // above leave the sheet open.
                    window.getPopupWindow().dismiss();
                });

                // Plus adds one with no cap; minus stops at 1, so the quantity never goes below 1.
                cart_add.setOnClickListener(v -> {
                    Integer num = Integer.parseInt(cart_num.getText().toString());
                    num += 1;
                    cart_num.setText(num.toString());
                });

                cart_reduce.setOnClickListener(v -> {
                    Integer num = Integer.parseInt(cart_num.getText().toString());
                    if (num == 1) {
                        return;
                    }
                    num -= 1;
                    cart_num.setText(num.toString());
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Restores full window alpha and clears the dim flag however the sheet is closed.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1.0f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
    }

    /**
     * Tip popup shared by the collection and add-to-cart messages: type 0 shows the collection
     * text and any other type shows the cart text. It has no buttons and closes through its
     * caller's timer.
     */
    private void initTipWindow(int type) {
        whole = getWindow();
        lp = whole.getAttributes();
        window = new CommonPopupWindow(this, R.layout.window_collection, ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                View view = getContentView();
                tips = view.findViewById(R.id.tv_tips);
                if (type == 0) {
                    tips.setText("此商品收藏成功，感谢您的支持~");
                } else {
                    tips.setText("加入购物车成功，感谢您的支持~");
                }
            }

            @Override
            protected void initEvent() {

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1.0f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animAlpha);
    }


    /**
     * The badge counts local cart rows owned by the current user id or "-1". Each variant is one
     * row, so the count is of distinct items, not of quantities.
     */
    private void refreshCartNum() {
        Query<com.obvivio.guangnyu.db.Goods> query = GuangYuApp.context.getDaoSession().getGoodsDao().queryBuilder()
                .whereOr(GoodsDao.Properties.Userid.eq(SPUtils.getUserId()),
                        GoodsDao.Properties.Userid.eq("-1"))
                .build();
        badge.setBadgeNumber(query.list().size());
        badge.setGravityOffset(ResUtils.getDimension(R.dimen.dp_35), ResUtils.getDimension(R.dimen.dp_3), false);
        badge.setShowShadow(false);
        badge.setBadgeTextSize(9, true);
        badge.setBadgePadding(2, true);
        badge.setBadgeBackgroundColor(Color.parseColor("#FF1D6C"));
    }

    /**
     * Sorts the chosen attributes by numeric id, builds the two attribute strings, then asks the
     * server for the matching variant's id, stock and price and updates the sheet from the answer.
     */
    private void refreshGoodsAttrPrice() {
        attrsParamBuilder = new StringBuilder();
        guiGeBuilder = new StringBuilder();

        // Sorting by the parsed key makes the order numeric: selections {"12":"Red","7":"L"} give
        // "7_L,12_Red".
        List<Map.Entry<String, String>> list_Data = new ArrayList<Map.Entry<String, String>>(attrSelectMap.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                if (Integer.parseInt(o1.getKey()) > Integer.parseInt(o2.getKey())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // j is a running index into guiGeList that advances for skipped and used entries alike, so
        // attribute names line up when guiGeList is ordered by ascending attribute id.
        int j = 0;
        for (int i = 0; i < list_Data.size(); i++) {
            String key = list_Data.get(i).getKey();
            if (list_Data.get(i).getValue() == null || list_Data.get(i).getValue().equals("")) {
                j++;
                continue;
            }
            attrsParamBuilder.append(key + "_" + attrSelectMap.get(key) + ",");
            guiGeBuilder.append(guiGeList.get(j).getAttrName() + "：" + attrSelectMap.get(key) + "，");
            j++;
        }
        // Removes the trailing separator. Both builders receive a part for the same entries, so
        // they are empty or non-empty together.
        if (attrsParamBuilder.length() != 0) {
            attrsParamBuilder.deleteCharAt(attrsParamBuilder.length() - 1);
            guiGeBuilder.deleteCharAt(guiGeBuilder.length() - 1);
        }
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id);
        map.put("attrvals", attrsParamBuilder.toString());
        GoodsHttpMethods.getInstance().getGoodsAttrPrice(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                    return;
                }
                JSONObject jsonObject = data.getObject();

                // payId and tempPrice are replaced only when the response holds a non-empty value;
                // otherwise the previous ones stay.
                String goodsId = jsonObject.getString("goodsId");
                if (goodsId != null && !goodsId.equals("")) {
                    payId = goodsId;
                }

                tempStock = jsonObject.getString("goodsStock");
                tvStock.setText("库存： " + tempStock);

                String shopPrice = jsonObject.getString("shopPrice");
                if (shopPrice != null && !shopPrice.equals("")) {
                    tempPrice = shopPrice;
                }
                // A stock of "0" shows a dash in place of the price. Otherwise the price is shown
                // once one is known.
                if (tempStock.equals("0")) {
                    cart_price.setText("——");
                } else {
                    if (tempPrice == null || tempPrice.equals(""))
                        return;
                    cart_price.setText("￥ " + tempPrice);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the collection tip's timer so its task does not run after the screen is gone.
        TimerUtil.cancelTimerThread(timer, task);
    }

}
