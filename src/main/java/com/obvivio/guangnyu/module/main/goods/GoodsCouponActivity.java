/*
 * Loads the coupons for the goods id passed in the intent's "id" extra, one page per request
 * through GoodsHttpMethods.youhuiquan. Each request sends the goods id, the stored user id and the
 * page number. The first page either fills the ListView with a new CouponAdapter or shows the
 * cl_no empty view. Only after that request completes is a scroll listener installed; each scroll
 * to the bottom then raises currentPage and appends the next page. The isLoad flag is cleared only
 * when a page brings coupons, so an empty, no-data or failed page stops further paging.
 */
package com.obvivio.guangnyu.module.main.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.main.adapter.CouponAdapter;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsCouponActivity extends AppCompatActivity {

    private GoodsCouponActivity context;
    private ListView listView;
    private CouponAdapter adapter;
    private ConstraintLayout cl_no;
    private int currentPage = 1;
    /**
     * Starts true, so no further page can be requested before the first page has returned coupons;
     * the scroll listener sets it again before each later request.
     */
    private boolean isLoad = true;
    private TextView tvLoad;
    private String goodsId;//商品id
    /**
     * Holds only the Disposable of the most recent request, since each onSubscribe overwrites it.
     */
    private Disposable disposable;

    private Toolbar toolbar;
    private TextView tvTitle;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        goodsId = getIntent().getStringExtra("id");
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_coupon_list);
        initView();
        initCouponList();
    }

    private void initCouponList() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", goodsId);
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", currentPage + "");
        GoodsHttpMethods.getInstance().youhuiquan(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Data<Coupon> data) {
                tvLoad.setVisibility(View.GONE);
                // A status of 0 or the no-data message is treated like an empty list below: the
                // empty view is shown and isLoad stays true.
                if (data.getStatus() == 0 || data.getMsg().equals("没有数据")) {
                    cl_no.setVisibility(View.VISIBLE);
                } else {
                    List<Coupon> couponList = data.getList(Coupon.class);
                    if (couponList.size() == 0) {
                        cl_no.setVisibility(View.VISIBLE);
                    } else {
                        adapter = new CouponAdapter(context, couponList);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        // Clearing isLoad here is what lets the first scroll to the bottom request
                        // page 2.
                        isLoad = false;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                tvLoad.setVisibility(View.GONE);
                cl_no.setVisibility(View.VISIBLE);
            }

            // The listener is installed only on completion. RxJava calls onError instead of
            // onComplete, so a failed first page never turns paging on.
            @Override
            public void onComplete() {
                //加载更多
                listScrollListen();
            }
        }, map);
    }

    //加载更多
    private void addCouponList() {
        // Set here as well as in the scroll listener, so a direct call also blocks overlapping
        // requests.
        isLoad = true;
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", goodsId);
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", currentPage + "");
        GoodsHttpMethods.getInstance().youhuiquan(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Data<Coupon> data) {
                // An empty or no-data page leaves isLoad true, which ends paging for this screen;
                // currentPage keeps the number of that page.
                if (data.getStatus() == 0 || data.getMsg().equals("没有数据")) {

                } else {
                    List<Coupon> couponList = data.getList(Coupon.class);
                    if (couponList.size() != 0) {
                        adapter.add(couponList);
                        isLoad = false;
                    }
                }
            }

            // A failed page likewise leaves isLoad true and currentPage already advanced, so no
            // further page is requested.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {


            }
        }, map);
    }

    private void listScrollListen() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    //加载更多功能的代码
                    if (!isLoad) {
                        // Example: with 10 rows and items 5 to 9 on screen, 5 + 5 equals 10, so
                        // the bottom is reached. isLoad is set before currentPage goes from 1 to
                        // 2, so further scroll events during the request do nothing.
                        isLoad = true;
                        currentPage++;
                        addCouponList();
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled; only the home arrow does anything, by going
        // back.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A coupon reply that comes after the screen is gone no longer reaches it.
        if (disposable != null) disposable.dispose();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        listView = findViewById(R.id.lv_coupon);
        tvLoad = findViewById(R.id.tv_load);
        cl_no = findViewById(R.id.cl_news_no);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("领取优惠券");
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }


    public void setBarTitle(String string) {
        tvTitle.setText(string);
    }
}
