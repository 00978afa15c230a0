/*
 * Shows a goods list that the user can sort by price or sales, filter by brand and page through,
 * loading each page from GoodsHttpMethods.goodsList. The sort and filter state lives in the status
 * fields, builder and the shared map. changeParam rebuilds the map from that state and the intent
 * extras, changeList fetches page one and replaces the adapter, and addData appends later pages
 * using the same map. Tapping a sort tab or confirming the brand panel updates the state, repaints
 * the tabs through changeTextColor and calls changeList. Tapping an item first asks cartCheck
 * whether the goods can be opened, and only then starts the detail screen.
 */
package com.obvivio.guangnyu.module.main.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Brand;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.goods.adapter.BrandListAdapter;
import com.obvivio.guangnyu.module.main.goods.adapter.GoodsListAdapter;
import com.obvivio.guangnyu.module.main.main.SearchActivity;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ResUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListActivity extends AppCompatActivity {
    private GoodsListActivity context;
    /**
     * Comma-joined ids of the brands ticked when the brand panel was last confirmed; changeParam
     * reads it only while brandStatus is 1.
     */
    private StringBuilder builder;
    /**
     * Intent extra sent as the category filter; when it is null, changeParam leaves it out of the
     * request.
     */
    private String id;
    private Button confirm;
    private Button reset;
    private ImageView iv_priceStatus;
    private ImageView iv_salesStatus;
    private ImageView news;
    /**
     * Page number of the last list request; changeParam resets it to 1, the load-more listener
     * raises it before each request, and addData lowers it again when that page brings nothing.
     */
    private Integer currentPage = 1;
    /**
     * Request parameters shared by changeList and addData; addData adds a page key to whatever
     * changeParam last built, so a load-more always uses the current sort and filters.
     */
    private Map<String, String> map;
    private TextView comprehensive, price, sales, brand, load, brandLoad, tvSearchText;
    private ConstraintLayout cl_sales, cl_no;
    private ConstraintLayout cl_comprehensive, cl_price, cl_brand, cl_brandList;
    // 1：非默认排序
    private int priceStatus, salesStatus, comprehensiveStatus, brandStatus;
    private ListView goodsListView;
    private GridView brandListView;
    private LinearLayout ll_search;
    private FrameLayout fl_goodsList;
    private Toolbar toolbar;
    private List<Brand> brandList;
    private BrandListAdapter brandListAdapter;
    private GoodsListAdapter adapter;
    /**
     * Search and promotion extras from the intent; keyId wins over keyword when both are set, and
     * either one stops onCreate from loading the brand list.
     */
    private String keyword, keyId, recommendType;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Kept so the anonymous observers can pass the activity as a Context, since inside them
        // this means the observer.
        context = this;
        //初始化状态栏
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        map = new HashMap<>();
        id = getIntent().getStringExtra("id");
        keyword = getIntent().getStringExtra("keyword");
        keyId = getIntent().getStringExtra("keyId");
        recommendType = getIntent().getStringExtra("recommendType");
        setContentView(R.layout.activity_goods_list);
        initView();
        //请求【商品品牌】，如果有keyword或者keyId，则说明是搜索，不初始化品牌列表
        if (keyword == null && keyId == null) {
            initBrandList();
        }
        initClickListener();
        // Simulates a tap on the comprehensive tab, which sets the default sort state and sends
        // the first list request, so no separate initial load is needed.
        cl_comprehensive.callOnClick();
        // The pull listeners are installed only after the first request has been sent.
        initRefresh();
    }

    /**
     * 拼接【商品列表】的筛选参数，并重置页码
     *
     */
    private void changeParam() {
        // A fresh map drops any page key left by addData, so the first request after a sort or
        // filter change carries no page. Example: id "12", price tab tapped once, no brands
        // confirmed gives fenleiid=12, xiaoliang=0, jiage=1, limit=6.
        map = new HashMap<>();
        if (id != null) {
            map.put("fenleiid", id);
        }
        if (keyId != null) {
            map.put("keyid", keyId);
        } else if (keyword != null) {
            map.put("keyword", keyword);
        }
        // builder is read only here, and confirm sets brandStatus to 1 only after filling it.
        if (brandStatus == 1) {
            map.put("pinpai", builder.toString());
        }
        //优惠类型
        if (recommendType != null) {
            map.put("cuxiaotype", recommendType);
        }
        map.put("xiaoliang", salesStatus + "");
        map.put("jiage", priceStatus + "");
        map.put("limit", "6");
        currentPage = 1;
    }

    /**
     * 改变列表（价格，销量，品牌）
     *
     */
    private void changeList() {
        changeParam();
        goodsListView.setOnScrollListener(null);
        GoodsHttpMethods.getInstance().goodsList(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //加载view可见，无商品view消失
                cl_no.setVisibility(View.GONE);
                load.setVisibility(View.VISIBLE);
                goodsListView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the pull-to-refresh spinner is ended, the empty view replaces the
                // list and a toast is shown.
                smartRefreshLayout.finishRefresh();
                load.setVisibility(View.GONE);
                cl_no.setVisibility(View.VISIBLE);
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Data<Goods> listData) {
                smartRefreshLayout.finishRefresh();
                load.setVisibility(View.GONE);
                List<Goods> list = listData.getList(Goods.class);
                // An empty first page leaves the list invisible from onSubscribe and shows the
                // empty view instead.
                if (list.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                } else {
                    goodsListView.setVisibility(View.VISIBLE);
                    // A new adapter replaces the old one, so pages appended by addData are dropped
                    // on every re-sort, filter change or refresh.
                    adapter = new GoodsListAdapter(context, list);
                    goodsListView.setAdapter(adapter);
                }
            }
        }, map);
    }

    /**
     * 初始化品牌列表
     *
     */
    private void initBrandList() {
        Map<String, String> params = new HashMap<>();
        // id may be null here; HashMap accepts a null value and the request is sent with it as it
        // is.
        params.put("fenleiid", id);
        GoodsHttpMethods.getInstance().goodsBrand(new Observer<Data<Brand>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Brand> data) {
                brandList = data.getList(Brand.class);
                // An empty brand list keeps the grid hidden and turns the loading text into a
                // message.
                if (brandList.size() == 0) {
                    brandLoad.setText("没有品牌信息~");
                } else {
                    brandLoad.setVisibility(View.GONE);
                    brandListView.setVisibility(View.VISIBLE);
                    brandListAdapter = new BrandListAdapter(context, brandList);
                    brandListView.setAdapter(brandListAdapter);
                }
            }
        }, params);
    }

    /**
     * 上拉加载更多
     *
     */
    private void addData() {
        // currentPage was already raised by the load-more listener; this page key stays in map
        // until changeParam rebuilds it.
        map.put("page", currentPage.toString());
        GoodsHttpMethods.getInstance().goodsList(new Observer<Data<Goods>>() {
            @Override
            public void onError(Throwable e) {
                // Ends the load-more and takes the page back, as an empty page does.
                smartRefreshLayout.finishLoadmore();
                if (currentPage > 1) {
                    currentPage--;
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Data<Goods> listData) {
                smartRefreshLayout.finishLoadmore();
                List<Goods> list = listData.getList(Goods.class);
                if (list.size() == 0) {
                    // The counter falls back so the next pull asks for the same page again.
                    // Example: page 3 comes back empty, so currentPage goes from 3 to 2, and the
                    // next pull raises it to 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.shortToast("没有更多商品啦~");
                } else {
                    // Appends the new goods to the adapter that changeList built and redraws the
                    // list.
                    adapter.add(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }, map);
    }

    private void initView() {
        //关闭默认显示标题
        toolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);//App Bar
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置返回键可用
        news = findViewById(R.id.iv_news);
        comprehensive = findViewById(R.id.tv_comprehensive);
        price = findViewById(R.id.tv_price);
        sales = findViewById(R.id.tv_sales);
        brand = findViewById(R.id.tv_brand);
        brandLoad = findViewById(R.id.tv_load2);
        cl_comprehensive = findViewById(R.id.cl_comprehensive);
        cl_price = findViewById(R.id.cl_price);
        cl_sales = findViewById(R.id.cl_sales);
        cl_brand = findViewById(R.id.cl_brand);
        iv_priceStatus = findViewById(R.id.iv_price_state);
        iv_salesStatus = findViewById(R.id.iv_sales_state);
        cl_brandList = findViewById(R.id.cl_brand_list);
        fl_goodsList = findViewById(R.id.fl_goods_list);
        goodsListView = findViewById(R.id.lv_goods_list);
        brandListView = findViewById(R.id.gv_brand);
        ll_search = findViewById(R.id.ll_search);
        reset = findViewById(R.id.bt_reset);
        confirm = findViewById(R.id.bt_confirm);
        cl_no = findViewById(R.id.cl_goods_no);
        load = findViewById(R.id.tv_load);
        tvSearchText = findViewById(R.id.tv_search_text);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        // The goods list's foreground serves as a dimming layer; alpha 0 hides it until the brand
        // panel opens.
        fl_goodsList.getForeground().setAlpha(0);// 蒙层
        // Keyword searches and promotion lists hide the brand tab.
        if (keyword != null || recommendType != null) {
            cl_brand.setVisibility(View.GONE);
            if (keyword != null && !keyword.equals("")) {
                // An empty keyword leaves the search box text unchanged.
                tvSearchText.setText(keyword);
            }
        }
    }

    //改变字体颜色和排序图标
    private void changeTextColor() {
        // The active tab is drawn in the accent colour and the others in grey.
        if (comprehensiveStatus == 1) {
            comprehensive.setTextColor(Color.parseColor("#FF1D6C"));
        } else {
            comprehensive.setTextColor(Color.parseColor("#333333"));
        }
        // priceStatus 0 means unsorted and shows the neutral icon, 1 shows price_down and 2 shows
        // price_up. salesStatus uses the same icons, though its tab only ever sets 0 or 1.
        if (priceStatus != 0) {
            price.setTextColor(Color.parseColor("#FF1D6C"));
            if (priceStatus == 1) {
                iv_priceStatus.setImageDrawable(ResUtils.getDrawable(R.drawable.price_down));
            } else {
                iv_priceStatus.setImageDrawable(ResUtils.getDrawable(R.drawable.price_up));
            }
        } else {
            iv_priceStatus.setImageDrawable(ResUtils.getDrawable(R.drawable.price_state));
            price.setTextColor(Color.parseColor("#333333"));
        }
        if (salesStatus != 0) {
            sales.setTextColor(Color.parseColor("#FF1D6C"));
            if (salesStatus == 1) {
                iv_salesStatus.setImageDrawable(ResUtils.getDrawable(R.drawable.price_down));
            } else {
                iv_salesStatus.setImageDrawable(ResUtils.getDrawable(R.drawable.price_up));
            }
        } else {
            iv_salesStatus.setImageDrawable(ResUtils.getDrawable(R.drawable.price_state));
            sales.setTextColor(Color.parseColor("#333333"));
        }
        // brandStatus 1 means a non-empty brand selection has been confirmed.
        if (brandStatus == 1) {
            brand.setTextColor(Color.parseColor("#FF1D6C"));
        } else {
            brand.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void initClickListener() {
        news.setOnClickListener(view -> {
            // Opens the message screen only for a logged-in user; otherwise a toast asks the user
            // to log in.
            if (SPUtils.isLogin()) {
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.shortToast("请先登录~");
            }
        });
        //综合排序切换
        cl_comprehensive.setOnClickListener((View view) -> {
            // Clears every sort and the brand filter, so changeList requests xiaoliang=0 and
            // jiage=0 with no pinpai; reset then unticks the brands in the panel. builder keeps
            // its old text, but nothing reads it while brandStatus is 0.
            comprehensiveStatus = 1;
            priceStatus = 0;
            salesStatus = 0;
            brandStatus = 0;
            changeTextColor();
            changeList();
            reset.callOnClick();
        });
        //价格排序切换
        cl_price.setOnClickListener(view -> {
            // From 0 or 2 a tap gives 1, and from 1 it gives 2, so the price tab alternates
            // direction after the first tap. brandStatus is kept, so a confirmed brand filter
            // stays applied.
            priceStatus = priceStatus == 1 ? 2 : 1;
            comprehensiveStatus = 0;
            salesStatus = 0;
            changeTextColor();
            changeList();
        });
        //销量排序切换
        cl_sales.setOnClickListener(view -> {
            // Sales toggles between 1 and 0, so a second tap returns to an unsorted list with the
            // comprehensive, price and sales tabs all unhighlighted.
            salesStatus = salesStatus == 1 ? 0 : 1;
            comprehensiveStatus = 0;
            priceStatus = 0;
            changeTextColor();
            changeList();
        });
        //品牌点击，显示品牌列表，显示蒙层
        cl_brand.setOnClickListener(view -> {
            // Toggles the brand panel; alpha 127 of 255 half-dims the goods list behind it, and 0
            // clears the dimming.
            if (cl_brandList.getVisibility() == View.VISIBLE) {
                cl_brandList.setVisibility(View.GONE);
                fl_goodsList.getForeground().setAlpha(0);
            } else {
                cl_brandList.setVisibility((View.VISIBLE));
                fl_goodsList.getForeground().setAlpha(127);
            }
        });
        //【清空】，所有item都设置为未选择状态
        reset.setOnClickListener(view -> {
            // Only changes the ticks in the panel; brandStatus and the list stay as they are until
            // confirm is pressed.
            if (brandList != null && brandList.size() != 0 && brandListAdapter != null) {
                for (Brand bean : brandList) {
                    if (bean.isSelect()) {
                        bean.setSelect(false);
                    }
                }
                brandListAdapter.notifyDataSetChanged();
            }
        });
        //【确认】，拼接被选中brand的id让所有选中的商品符合筛选要求
        confirm.setOnClickListener(view -> {
            // Without a loaded brand list the filter state is left unchanged, but the panel still
            // toggles and the list still reloads.
            if (brandList != null && brandList.size() != 0 && brandListAdapter != null) {
                // Example: brands 4 and 9 ticked give "4,9,", and the trailing comma is then
                // removed to leave "4,9". With none ticked, the builder stays empty and the brand
                // filter is turned off.
                builder = new StringBuilder();
                for (Brand bean : brandList) {
                    if (bean.isSelect()) {
                        builder.append(bean.getId());
                        builder.append(",");
                    }
                }
                if (builder.toString().equals("")) {
                    brandStatus = 0;
                } else {
                    brandStatus = 1;
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            // Toggles the panel and dimming just as a tap on the brand tab would, then reloads
            // page one with the new filter.
            cl_brand.callOnClick();
            changeList();
        });
        //商品跳转，先通过cartCheck判断商品是否已下架
        goodsListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The adapter's item id is used as the goods id sent to cartCheck and then to the
            // detail screen.
            String goodsId = adapter.getItemId(i) + "";
            Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            map.put("goodstype", "1");
            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Data<Goods> goodsData) {
                    // Status 0 stops without feedback. A goods id of "-1" in the reply means the
                    // goods is off the shelf, and only otherwise is the detail screen started.
                    // Errors are ignored, so a failed check opens nothing.
                    if (goodsData.getStatus() == 0) {
                        return;
                    }
                    Goods bean = goodsData.getList(Goods.class).get(0);
                    if (bean.getGoodsId().toString().equals("-1")) {
                        ToastUtil.shortToast("商品已经下架了~");
                        return;
                    }
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id", goodsId);
                    startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            }, map);
        });
        //CardView搜索框搜索，点击后跳转到SearchActivity
        ll_search.setOnClickListener(view -> {
            Intent intent = new Intent(this, SearchActivity.class);
            // Passes the current keyword on so the search screen can start with it.
            if (keyword != null && !keyword.equals("")) {
                intent.putExtra("searchText", keyword);
            }
            //clear_top,当Task处于前台的时候，系统会销毁其之上的所有Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    /**
     * 顶部返回键
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the up button does anything.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * 上拉加载下拉刷新
     *
     */
    private void initRefresh() {
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is raised before the request so addData sends the next page number;
                // addData lowers it again if that page is empty or fails.
                currentPage++;
                addData();
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads from page one with the current sort and filters.
                changeList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, and only for a logged-in user. Status 0 shows newsblack, and
        // any other status shows new_news_black; errors leave the icon as it was.
        if (SPUtils.isLogin()) {
            Map<String, String> map = new HashMap<>();
            map.put("userid", SPUtils.getUserId().toString());
            PersonalCenterHttpMethods.getInstance().isHasMessageRead(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Data data) {
                    if (data.getStatus() == 0) {
                        news.setImageDrawable(ResUtils.getDrawable(R.drawable.newsblack));
                    } else {
                        news.setImageDrawable(ResUtils.getDrawable(R.drawable.new_news_black));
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
    }
}
