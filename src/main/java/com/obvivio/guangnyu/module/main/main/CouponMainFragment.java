/*
 * Shows one page of coupons for a category and loads further pages as the list is scrolled to its
 * end, six coupons per request. initCoupon(id) restarts at page 1 for a category, with -1 meaning
 * no category filter, and installs the scroll listener once its request completes. The listener
 * then calls addCoupon for each next page, which appends to the current adapter. The isLoad flag
 * is the guard shared between the listener and both request callbacks.
 */
package com.obvivio.guangnyu.module.main.main;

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
import com.obvivio.guangnyu.module.main.main.adapter.CouponAdapter;
import com.obvivio.guangnyu.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponMainFragment extends Fragment {

    private ConstraintLayout cl_no;
    private ListView lvCoupon;
    private GetCouponActivity context;
    private List<Coupon> data;
    private CouponAdapter adapter;
    /**
     * Static, so it is shared by every instance: only the first fragment whose view is created
     * loads the unfiltered coupons on its own, and nothing in this file sets it back to 0. The
     * other pages load when GetCouponActivity calls initCoupon.
     */
    public static int isViewAll;
    private int currentPage = 1;
    private int id;//分类ID
    /**
     * True while a page request is in flight, and also once the first page or a later page came
     * back empty, which blocks paging until a first page with coupons is loaded again.
     */
    private boolean isLoad = false;//防止网络延迟，导致重复加载
    //load
    private TextView load;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes the host is a GetCouponActivity; the cast fails under any other activity.
        context = (GetCouponActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_coupon_main, container, false);
        initView(view);
        if (isViewAll == 0) {
            initCoupon(-1);
            isViewAll = 1;
        }
        return view;
    }

    public void initCoupon(int id) {
        // Every call starts over at page 1 for the given category and replaces the adapter rather
        // than appending to it.
        currentPage = 1;
        this.id = id;
        Map<String, String> map = new HashMap<>();
        if (this.id != -1) {
            map.put("fenleiid", this.id + "");
        }
        map.put("page", currentPage + "");
        map.put("limit", "6");
        map.put("userid", SPUtils.getUserId() + "");
        MainHttpMethods.getInstance().viewAllCoupon(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Coupon> data) {
                // The loading text is hidden on any reply, whether or not it holds coupons.
                load.setVisibility(View.GONE);
                List<Coupon> list = data.getList(Coupon.class);
                CouponMainFragment.this.data = list;
                // An empty first page shows the empty layout and sets isLoad, so the scroll
                // listener asks for no further pages.
                if (list.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                    lvCoupon.setVisibility(View.INVISIBLE);
                    isLoad =true;
                } else {
                    lvCoupon.setVisibility(View.VISIBLE);
                    adapter = new CouponAdapter(context, list);
                    lvCoupon.setAdapter(adapter);
                    isLoad = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                load.setVisibility(View.GONE);
                cl_no.setVisibility(View.VISIBLE);
                lvCoupon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete() {
                // Runs only after a successful request, so the scroll listener is not active
                // before the first page arrives. Each later initCoupon replaces it with an
                // equivalent one.
                listScrollListen();
            }
        }, map);
    }

    private void addCoupon() {
        Map<String, String> map = new HashMap<>();
        if (this.id != -1) {
            map.put("fenleiid", this.id + "");
        }
        map.put("page", currentPage + "");
        map.put("limit", "6");
        MainHttpMethods.getInstance().viewAllCoupon(new Observer<Data<Coupon>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Coupon> data) {
                List<Coupon> list = data.getList(Coupon.class);
                // An empty page leaves isLoad true, which stops paging at the end of the data.
                if (list.size() != 0) {
                    adapter.add(list);
                    isLoad = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                // The failed page is asked for again at the next scroll to the end.
                currentPage--;
                isLoad = false;
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * listView滑动加载
     */
    private void listScrollListen() {
        lvCoupon.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. For example, after a full first page with
                // first 0, visible 6 and total 6, page 2 is requested at once if all six rows fit.
                // isLoad and currentPage are set before the request, so repeated scroll events
                // during it do nothing.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoad) {
                    isLoad = true;
                    currentPage++;
                    addCoupon();
                }
            }
        });
    }


    private void initView(View view) {
        lvCoupon = view.findViewById(R.id.lv_coupon);
        cl_no = view.findViewById(R.id.cl_news_no);
        load = view.findViewById(R.id.tv_load);
    }
}
