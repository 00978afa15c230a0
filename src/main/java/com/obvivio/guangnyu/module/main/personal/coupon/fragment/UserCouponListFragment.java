/*
 * Shows one status tab's coupons and pages in more rows on scroll. initList fetches page 1 and
 * shows either an empty placeholder or a fresh CouponAdapter, and only on completion installs the
 * scroll listener. Reaching the bottom then bumps the page, and addCoupon appends the next page.
 * The isLoad flag gates paging: it is set before each request and cleared only when a page brings
 * rows.
 */
package com.obvivio.guangnyu.module.main.personal.coupon.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponActivity;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponAdapter;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponHttpMethods;
import com.obvivio.guangnyu.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCouponListFragment extends Fragment {

    private ListView listView;
    private TextView load;
    /**
     * Page number sent to the server; it starts at 1 and only grows, one step per bottom-reached
     * scroll.
     */
    private Integer currentPage = 1;
    /**
     * True while a request is in flight or once paging has ended; an empty page or a failed
     * request leaves it true, which stops further loads.
     */
    private boolean isLoad = false;
    private CouponAdapter adapter;
    private List<Coupon> list;
    private CouponActivity context;
    private ConstraintLayout cl_no;
    private int type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (CouponActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_coupon_list_user, container, false);
        initView(v);
        initList();
        return v;
    }

    private void initList() {
        // The id argument is the tab position from CouponFragment, so 0, 1 and 2 map to unused,
        // used and expired and also choose the adapter styling.
        type = getArguments().getInt("id");
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", currentPage.toString());
        map.put("youhuistate", type + "");
        CouponHttpMethods.getInstance().userCouponList(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Coupon> data) {
                load.setVisibility(View.GONE);
                List<Coupon> couponList = data.getList(Coupon.class);
                // With no rows the list never gets an adapter, and isLoad is set so the scroll
                // check, which sees 0 + 0 == 0 items, cannot page.
                if (couponList.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                    isLoad = true;
                } else {
                    listView.setVisibility(View.VISIBLE);
                    list = couponList;
                    adapter = new CouponAdapter(context, list,type);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoad = true;
            }

            // RxJava skips onComplete after onError, so a failed first page never installs the
            // scroll listener.
            @Override
            public void onComplete() {
                scrollListen();
            }
        }, map);
    }

    private void addCoupon() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", currentPage.toString());
        map.put("youhuistate", type + "");
        CouponHttpMethods.getInstance().userCouponList(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Data<Coupon> data) {
                List<Coupon> couponList = data.getList(Coupon.class);
                if (couponList.size() != 0) {
                    // Appends into the list the adapter was built with and refreshes it. isLoad is
                    // cleared only here, so an empty page ends paging.
                    adapter.add(couponList);
                    isLoad = false;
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

    private void scrollListen() {
        // 设置滚动监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
                // 判断是否滚动到底部
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isLoad) {
                    isLoad = true;
                    currentPage++;
                    addCoupon();
                }
            }
        });
    }

    private void initView(View view) {
        load = view.findViewById(R.id.tv_load);
        listView = view.findViewById(R.id.lv_coupon_list);
        cl_no = view.findViewById(R.id.cl_news_no);
    }
}
