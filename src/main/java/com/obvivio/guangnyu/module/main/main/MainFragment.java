package com.obvivio.guangnyu.module.main.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Ad;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.FenLei1;
import com.obvivio.guangnyu.entity.FenLei3;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.classification.ClassificationMainFragment;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsListActivity;
import com.obvivio.guangnyu.module.main.main.adapter.List_1Adapter;
import com.obvivio.guangnyu.module.main.main.adapter.MainGridAdapter;
import com.obvivio.guangnyu.module.main.main.adapter.MyViewPagerAdapter;
import com.obvivio.guangnyu.module.main.main.adapter.RecycleListAdapter;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.GlideImageLoader;
import com.obvivio.guangnyu.module.view.MyScrollView;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * This is the home page. It holds the banner, coupon, category pager, recommend blocks, newest
 * list, one ad and a paged goods list, all inside one MyScrollView.
 */
public class MainFragment extends Fragment {

    private MainActivity context;

    /**
     * Integer so that toString can build the page parameter. It is 1-based.
     */
    private Integer list2Page = 1;

    private int totalPage;

    private LinearLayout points;

    private ImageView[] ivPoints;

    private ImageView coupon;

    private LinearLayoutManager manager;

    private RecycleListAdapter recycleListAdapter;

    private LinearLayout llSearchScroll;

    private ConstraintLayout mainTopScroll;

    private ConstraintLayout clRecommendList;

    private ConstraintLayout clClass;

    private ConstraintLayout clCoupon;

    private ConstraintLayout clBanner;

    private LinearLayout ll_class_dot;

    private TextView bottomTip;

    private TextView searchText;

    private SmartRefreshLayout smartRefreshLayout;

    private Toolbar toolbarScroll;

    //轮播banner
    private Banner banner;

    private ImageView oneAd;

    private ViewPager viewPager;

    private ImageButton menuScroll;

    private ImageButton notificationScroll;

    private ImageView recommend1;

    private ImageView recommend2;

    private ImageView recommend3;

    private RecyclerView recyclerView;

    private ListView listView1;

    private List<View> views =  new ArrayList<>();

    private MyScrollView scrollView;

    private int girdHeight = 0;

    /**
     * This is static, so every instance of this fragment shares the last scroll percentage.
     */
    private static int percent;

    /**
     * This is in pixels and is 0.0 until the banner's window focus callback runs.
     */
    private double bottom;

    private FloatingActionButton scrollTop;

    /**
     * This is in pixels relative to its parent and is 0 until the window focus callback runs.
     */
    private int recommendList1Top;

    private Badge badge;

    private boolean isLoad = false;

    private static boolean isWhite;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        initClickListener();
        // The fragment starts with an opaque white toolbar and the dark icons to match.
        toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP100));
        makeBarWhite();
        return view;
    }

    private void initClickListener() {
        //点击搜索框跳转到搜索页面
        llSearchScroll.setOnClickListener(view -> {
            Intent intent = new Intent(context, SearchActivity.class);
            startActivity(intent);
        });
        notificationScroll.setOnClickListener(view -> {
            // Messages are per user, so a logged-out tap only shows a toast.
            if (!SPUtils.isLogin()) { ToastUtil.shortToast("请先登录~"); return; }
            Intent intent = new Intent(context, MessageActivity.class);
            startActivity(intent);
        });
        menuScroll.setOnClickListener(view -> {
            context.changePage(context.classificationFragment);
        });
        clCoupon.setOnClickListener(view -> {
            // isViewAll is static, so it is set here before the activity starts rather than passed
            // in the intent.
            CouponMainFragment.isViewAll = 0;
            Intent intent = new Intent(context, GetCouponActivity.class);
            startActivity(intent);
        });
        //点击跳转到商品列表 推荐
        recommend1.setOnClickListener(view -> {
            Intent intent = new Intent(context, GoodsListActivity.class);
            //精品推荐
            intent.putExtra("recommendType", "2");
            startActivity(intent);
        });
        recommend2.setOnClickListener(view -> {
            Intent intent = new Intent(context, GoodsListActivity.class);
            //促销优惠
            intent.putExtra("recommendType", "1");
            startActivity(intent);
        });
        recommend3.setOnClickListener(view -> {
            Intent intent = new Intent(context, GoodsListActivity.class);
            //新品上市
            intent.putExtra("recommendType", "3");
            startActivity(intent);
        });
        //刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        //加载
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number goes up before the request. If the page comes back empty, it is
                // stepped back, so the next load-more asks for the same page again.
                list2Page++;
                addJingPinTuiJian();
            }
        });
        scrollTop.setOnClickListener(view -> {
            scrollView.smoothScrollTo(0, 0);
        });
    }

    private void initView(View view) {
        scrollView = view.findViewById(R.id.scrollViewMain);
        toolbarScroll = view.findViewById(R.id.toolbar_search_scroll);
        notificationScroll = view.findViewById(R.id.ib_notification_scroll);
        mainTopScroll = view.findViewById(R.id.cl_main_top_scroll);
        llSearchScroll = view.findViewById(R.id.ll_search_scroll);
        listView1 = view.findViewById(R.id.lv_recommend_list_1);
        banner = view.findViewById(R.id.main_banner);
        menuScroll = view.findViewById(R.id.ib_menu_scroll);
        clBanner = view.findViewById(R.id.cl_banner);
        clCoupon = view.findViewById(R.id.cl_coupon);
        searchText = view.findViewById(R.id.tv_main_search);
        viewPager = view.findViewById(R.id.vp_class);
        points = view.findViewById(R.id.ll_class_dot);
        bottomTip = view.findViewById(R.id.bottom_tip);
        coupon = view.findViewById(R.id.iv_coupon);
        oneAd = view.findViewById(R.id.iv_one_ad);
        recommend1 = view.findViewById(R.id.recommend_1);
        recommend2 = view.findViewById(R.id.recommend_2);
        recommend3 = view.findViewById(R.id.recommend_3);
        smartRefreshLayout = view.findViewById(R.id.refreshLayout);
        scrollTop = view.findViewById(R.id.scroll_top);
        clRecommendList = view.findViewById(R.id.cl_recommend_list);
        recyclerView = view.findViewById(R.id.lv_recommend_list_2);
        clClass = view.findViewById(R.id.cl_class);
        ll_class_dot = view.findViewById(R.id.ll_class_dot);

        // The badge is attached to the notification button, and onResume updates it.
        badge = new QBadgeView(context).bindTarget(notificationScroll);

        scrollTop.hide();
        context.setSupportActionBar(toolbarScroll);
        context.getSupportActionBar().setTitle("");
        // The top bar is padded by the status bar height so its content sits below the status bar.
        mainTopScroll.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0);
        initToolBarScroll();
        // getTop is only meaningful after layout. The top is therefore read on window focus
        // changes and updated each time focus changes.
        clRecommendList.getViewTreeObserver().addOnWindowFocusChangeListener(
                new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        //获取组件距离顶部的距离
                        recommendList1Top = clRecommendList.getTop();
                    }
                }
        );
    }

    private void initData(){
        //轮播图
        initBanner();
        //优惠券
        initCoupon();
        // The page views and dots are cleared before the grid reloads. Without this, a
        // pull-to-refresh would append a second set of pages and dots.
        views = new ArrayList<>();
        points.removeAllViews();
        //两行列表
        initGridView();
        //推荐
        initRecommendBlock();
        //最新上架
        initRecommendClass();
        //左图右文广告任务
        initOneAdClass();
        // A refresh restarts paging at page 1 with a new empty adapter. Items from earlier pages
        // are dropped, not merged.
        list2Page = 1;
        recycleListAdapter = new RecycleListAdapter(context, new ArrayList<>());
        recyclerView.setAdapter(recycleListAdapter);
        // Vertical scrolling is turned off so the outer MyScrollView handles all drags and this
        // list moves with the page.
        manager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        addJingPinTuiJian();
        // This ends the refresh animation as soon as the requests are issued. It does not wait for
        // their responses.
        smartRefreshLayout.finishRefresh();
    }

    /**
     * Only the dot at selectItems gets the selected drawable. An index outside the array leaves
     * all dots unselected.
     */
    private void setImageBackground(int selectItems){
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.slid_select);
            }else {
                ivPoints[i].setBackgroundResource(R.drawable.slide_no_select);
            }
        }
    }

    //初始化轮播图
    private void initBanner() {
        MainHttpMethods.getInstance().banner(new Observer<Data<Ad>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Ad> adData) {
                List<Ad> ads = adData.getList(Ad.class);
                // The image URLs are added in the same order as ads, so a banner position indexes
                // the matching Ad in the click handler.
                List<String> list = new ArrayList<>();
                for (Ad ad: ads) {
                    list.add(ad.getAdFile());
                }
                //设置图片加载器，图片轮播效果
                banner.setBannerStyle(1);
                banner.setImageLoader(new GlideImageLoader());
                banner.setImages(list);
                banner.setBannerAnimation(Transformer.Default);
                banner.isAutoPlay(true);
                banner.setDelayTime(2500);
                banner.setIndicatorGravity(6);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        //adType=-1 是空广告
                        if (ads.get(position).getAdType() == -1)
                            return;
                        //没有链接时跳转到商品详情
                        if (ads.get(position).getAdURL() == null || ads.get(position).getAdURL().equals("")) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            // A link-less ad opens the goods detail page, so its goods id must be
                            // set.
                            intent.putExtra("id", ads.get(position).getGoodsId().toString());
                            startActivity(intent);
                        }
                        //有链接时打开活动页面
                        else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("html", StringUtils.delZhuanYi(ads.get(position).getAdURL()));
                            startActivity(intent);
                        }

                    }
                });
                banner.start();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initCoupon(){
        MainHttpMethods.getInstance().coupon(new Observer<Data>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data couponData) {
                // After delZhuanYi, an empty adFile means no coupon, and the whole coupon block is
                // hidden.
                String url = couponData.getObject().getString("adFile");
                url = StringUtils.delZhuanYi(url);
                //不显示优惠券
                if (url.equals("")) clCoupon.setVisibility(View.GONE);
                else {
                    clCoupon.setVisibility(View.VISIBLE);
                    GlideUtils.getInstance().loadImage("http://shop.example/" + url, coupon);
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

    //初始化分类栏
    private void initGridView() {
        MainHttpMethods.getInstance().shouYeFenLei(new Observer<Data<FenLei1>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<FenLei1> fenLei1Data) {
                List<FenLei1> categories = fenLei1Data.getList(FenLei1.class);
                //一页10个的情况  5个一行
                totalPage = (int) Math.ceil(1.0 * categories.size() / 10);
                for (int i = 0; i < totalPage; i++) {
                    List<FenLei1> list;
                    View gridView = getLayoutInflater().inflate(R.layout.item_main_class, null);
                    // The last page ends at the list size, not at the next multiple of 10. With 23
                    // items and i = 2, 30 > 23, so the page is subList(20, 23).
                    if ((i + 1) * 10 > categories.size()) {
                        list  = categories.subList(i * 10, categories.size());
                    }
                    else list = categories.subList(i * 10, (i + 1) * 10);
                    // The click listener needs a final reference, so it captures this copy. A
                    // position then indexes only into its own page's slice.
                    List<FenLei1> finalList = list;
                    ((GridView)gridView.findViewById(R.id.gv_main_class)).setAdapter(new MainGridAdapter(context, list));
                    ((GridView)gridView.findViewById(R.id.gv_main_class)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //点击某个分类 跳转到分类栏 根据id查找
                            ClassificationMainFragment.nowId = finalList.get(position).getCatId();
                            context.changePage(context.classificationFragment);
                        }

                    });
                    views.add(gridView);
                    ((GridView)gridView.findViewById(R.id.gv_main_class)).measure(0, 0);
                    if (((GridView)gridView.findViewById(R.id.gv_main_class)).getMeasuredHeight() > girdHeight) {
                        girdHeight = ((GridView)gridView.findViewById(R.id.gv_main_class)).getMeasuredHeight();
                    }
                }
                // There is one dot per page, and page 0 starts selected to match the pager's
                // initial item.
                ivPoints = new ImageView[totalPage];
                //添加小圆点
                for (int i = 0; i < ivPoints.length; i++) {//ivPoints小圆点图片的集合
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams((int)ResUtils.getDimension(R.dimen.dp_4),(int)ResUtils.getDimension(R.dimen.dp_5)));
                    if (i == 0) imageView.setBackgroundResource(R.drawable.slid_select);
                    else imageView.setBackgroundResource(R.drawable.slide_no_select);//默认都设为灰色
                    ivPoints[i] = imageView;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    params.leftMargin = (int)ResUtils.getDimension(R.dimen.dp_5);
                    params.rightMargin = (int)ResUtils.getDimension(R.dimen.dp_5);//设置每个小圆点距离左边的间距
                    points.addView(imageView, params);//往LinearLayout里面添加小圆点
                }
                //设置ViewPager高
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                // More than 5 categories means a second row, so dp_40 is added for it. With
                // exactly 5, the pager is one grid tall.
                if (categories.size() > 5) {
                    layoutParams.height = (int) (girdHeight + ResUtils.getDimension(R.dimen.dp_40));
                }
                else {
                    layoutParams.height = girdHeight;
                }
                viewPager.setLayoutParams(layoutParams);
                viewPager.setAdapter(new MyViewPagerAdapter(views));
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        setImageBackground(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initRecommendBlock() {
        MainHttpMethods.getInstance().recommendBlock(new Observer<Data<Ad>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Ad> adData) {
                List<Ad> ads = adData.getList(Ad.class);
                // Three entries are needed, used in order for the three slots. A list with fewer
                // than three throws IndexOutOfBoundsException.
                GlideUtils.getInstance().loadImage(ads.get(0).getAdFile(), recommend1);
                GlideUtils.getInstance().loadImage(ads.get(1).getAdFile(), recommend2);
                GlideUtils.getInstance().loadImage(ads.get(2).getAdFile(), recommend3);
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
     * 最新商品列表
     */
    private void initRecommendClass() {
        MainHttpMethods.getInstance().recommendClass(new Observer<Data<FenLei3>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<FenLei3> fenLei3Data) {
                // Status 0 returns early, so the previous adapter and list height stay in place.
                if (fenLei3Data.getStatus() == 0) return;
                List<FenLei3> list = fenLei3Data.getList(FenLei3.class);
                //设置列表 左图右文
                List_1Adapter list_1Adapter = new List_1Adapter(context, list);
                listView1.setAdapter(list_1Adapter);
                setListView1Height(listView1);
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
     * 推荐 左图右文 广告便签
     */
    private void initOneAdClass() {
        MainHttpMethods.getInstance().adClass(new Observer<Data>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 leaves the ad image and its click handler unchanged.
                if (data.getStatus() == 0) return;
                JSONObject jsonObject = data.getObject();
                GlideUtils.getInstance().loadImage("http://shop.example/" + StringUtils.delZhuanYi(jsonObject.getString("adFile")), oneAd);
                oneAd.setOnClickListener(view -> {
                    // The id is read when the ad is tapped, from the object captured at load time.
                    // An empty id switches pages without changing nowId, and a non-numeric id
                    // throws NumberFormatException from parseInt.
                    String fenLeiId = jsonObject.getString("fenleiid");
                    if (!fenLeiId.equals("")) ClassificationMainFragment.nowId = Integer.parseInt(fenLeiId);
                    context.changePage(context.classificationFragment);
                });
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
     * 精品推荐列表，按页加载
     */
    private void addJingPinTuiJian() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("page", list2Page.toString());

        MainHttpMethods.getInstance().jingPinCuXiao(new Observer<Data<Goods>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> goodsData) {
                List<Goods> goods = goodsData.getList(Goods.class);
                // Stop the load-more footer before the branch, so it ends whether or not goods
                // arrived.
                smartRefreshLayout.finishLoadmore();
                //最后一页没有更多了
                if (goods.size() == 0) {
                    // Step back so list2Page stays the last page that returned goods. For example,
                    // if page 4 is empty, list2Page returns to 3.
                    list2Page--;
                    bottomTip.setText("没有更多啦~");
                }
                else {
                    recycleListAdapter.add(goods);
                    recycleListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                // As for an empty page: the footer ends and the failed page is asked for again.
                smartRefreshLayout.finishLoadmore();
                list2Page--;
                bottomTip.setText("没有更多啦~");
            }

            @Override
            public void onComplete() {

            }
        }, stringMap);
    }

    private void initToolBarScroll() {
        // The toolbar is measured up front with UNSPECIFIED specs, because it has not been laid
        // out yet when this runs.
        toolbarScroll.measure(0, 0);
        int toolbarHeight = toolbarScroll.getMeasuredHeight();//获取高度

        // The banner's bottom is known only after layout, so it is read when the window gains or
        // loses focus.
        banner.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
            //获取banner底部减去标题栏高度后的位置
            bottom = banner.getBottom() - toolbarHeight;
        });
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollX, int scrollY, int oldx, int oldy) {
                scrollListener(oldy, scrollY);
            }
        });
    }

    void scrollListener(double oldScrollY, double scrollY) {
        // recommendList1Top is 0 until the focus callback runs, so before then any downward scroll
        // shows the button.
        if (scrollY > recommendList1Top) {
            scrollTop.show();
        }
        else scrollTop.hide();
        // bottom is the banner's bottom edge minus the toolbar height, so percent is how far the
        // banner has scrolled under the toolbar. For example, scrollY 100 with bottom 400 gives
        // 25. Until the focus callback sets bottom, it is 0.0, so the double division gives NaN at
        // 0 (cast to 0) or Infinity (cast to Integer.MAX_VALUE) instead of throwing.
        percent = (int) (scrollY / bottom * 100);
    }

    /**
     * This sets the icons, their sizes and the search box for the transparent bar style, then the
     * background alpha from percent.
     */
    private void makeBarTransparent() {
        menuScroll.setImageResource(R.drawable.bar_classification);
        ViewGroup.LayoutParams layoutParams = menuScroll.getLayoutParams();
        layoutParams.height = (int)ResUtils.getDimension(R.dimen.dp_30);
        layoutParams.width = (int)ResUtils.getDimension(R.dimen.dp_30);
        menuScroll.setLayoutParams(layoutParams);
        notificationScroll.setImageResource(R.drawable.bar_news);
        layoutParams = notificationScroll.getLayoutParams();
        layoutParams.height = (int)ResUtils.getDimension(R.dimen.dp_30);
        layoutParams.width = (int)ResUtils.getDimension(R.dimen.dp_30);
        notificationScroll.setLayoutParams(layoutParams);
        notificationScroll.setPadding(0,0,0,0);
        llSearchScroll.setBackground(ResUtils.getDrawable(R.drawable.ll_shape_search));
        searchText.setTextColor(ResUtils.getColor(R.color.textColorGray2));
        //按滑动比例设置标题栏背景透明度
        if (percent == 0) { toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP0));}
        else if (percent < 5) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP5));
        else if (percent < 10) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP10));
        else if (percent < 15) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP15));
        else if (percent < 20) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP20));
        else if (percent < 25) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP25));
        else if (percent < 30) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP30));
        else if (percent < 35) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP35));
        else if (percent < 40) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP40));
        else if (percent < 45) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP45));
        else if (percent < 50) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP50));
        else if (percent < 55) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP55));
        else if (percent < 60) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP60));
        else if (percent < 65) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP65));
        else if (percent < 70) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP70));
        else if (percent < 75) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP75));
        else if (percent < 80) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP80));
        else if (percent < 85) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP85));
        else if (percent < 90) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP90));
        else if (percent < 95) toolbarScroll.setBackgroundColor(ResUtils.getColor(R.color.whiteP95));
    }

    /**
     * This sets the dark-icon style used over the white toolbar. The icon sizes and notification
     * padding differ from the transparent style.
     */
    private void makeBarWhite() {
        menuScroll.setImageResource(R.drawable.classificationblack);
        ViewGroup.LayoutParams layoutParams = menuScroll.getLayoutParams();
        layoutParams.height = (int)ResUtils.getDimension(R.dimen.dp_23);
        layoutParams.width = (int)ResUtils.getDimension(R.dimen.dp_23);
        menuScroll.setLayoutParams(layoutParams);
        notificationScroll.setImageResource(R.drawable.newsblack);
        layoutParams = notificationScroll.getLayoutParams();
        layoutParams.height = (int)ResUtils.getDimension(R.dimen.dp_25);
        layoutParams.width = (int)ResUtils.getDimension(R.dimen.dp_25);
        notificationScroll.setLayoutParams(layoutParams);
        notificationScroll.setPadding(0,0,0,(int)ResUtils.getDimension(R.dimen.dp_3));
        llSearchScroll.setBackground(ResUtils.getDrawable(R.drawable.ll_shape_search_scroll));
        searchText.setTextColor(ResUtils.getColor(R.color.textColorGray));
    }

    /**
     * 计算左右图片广告页面高度，为了处理scrollView嵌套listView
     */
    private void setListView1Height(ListView listView) {
        // The list height is the first row's height times the row count, plus dp_8 per row. This
        // lets the ListView show every row inside the scroll view. For example, a 120 px row, 4
        // rows and dp_8 = 16 px give 4*120 + 4*16 = 544 px. All rows are assumed to be as tall as
        // row 0.
        ListAdapter listAdapter = listView.getAdapter();
        View view = listAdapter.getView(0, null, listView);
        view.measure(0, 0);
        int totalHeight = view.getMeasuredHeight() * listAdapter.getCount() + (int) (ResUtils.getDimension(R.dimen.dp_8) * listAdapter.getCount());
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        StatusBarUtil.setStatusBar(context, true, true, "#59000000");
        resumeBar();
        super.onResume();
        Map<String, String> stringMap = new HashMap<>();
        // The unread-message check runs on every resume, so the badge follows messages read
        // elsewhere.
        stringMap.put("userid", SPUtils.getUserId().toString());

        PersonalCenterHttpMethods.getInstance().isHasMessageRead(new Observer<Data>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 sets the badge number to 0, which QBadgeView treats as hidden. Any
                // other status shows a blank text badge with padding as a small dot.
                if (data.getStatus() == 0) {
                    badge.setBadgeBackground(ResUtils.getDrawable(R.drawable.cir_pink));
                    badge.setShowShadow(false);
                    badge.setBadgeNumber(0);
                    badge.setBadgeTextSize(5, true);
                }
                else {
                    badge.setBadgeBackground(ResUtils.getDrawable(R.drawable.cir_pink));
                    badge.setShowShadow(false);
                    badge.setBadgePadding(ResUtils.getDimension(R.dimen.dp_2), false);
                    badge.setBadgeText(" ");
                    badge.setBadgeTextSize(5, true);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, stringMap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data loads only on the first onStart of this instance. Coming back to the fragment keeps
        // the content already loaded, and fresh data comes from pull-to-refresh.
        if (!isLoad) {
            initData();
            isLoad = true;
        }
    }

    private void resumeBar() {
    }

}
