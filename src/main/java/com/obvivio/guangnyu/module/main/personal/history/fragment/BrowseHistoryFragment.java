/*
 * Shows the user's browsing history as a paged list of goods from
 * PersonalCenterHttpMethods.starOrHistory, six per page. onCreateView binds the views, runs the
 * first load, then attaches the refresh listeners. Pull-to-refresh calls initHistoryList, which
 * resets currentPage to 1 and replaces the adapter. Load-more calls addList, which appends to the
 * same adapter. Both methods share currentPage and adapter. Tapping an item first asks cartCheck
 * about the goods and opens GoodsDetailActivity only when the returned goods id is not "-1".
 */
package com.obvivio.guangnyu.module.main.personal.history.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.main.adapter.List_2Adapter;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.history.BrowseHistoryActivity;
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

/**
 * 浏览记录
 */
public class BrowseHistoryFragment extends Fragment {
    /**
     * Cast from the host activity, so this fragment must be hosted by a BrowseHistoryActivity or
     * onCreateView throws ClassCastException.
     */
    private BrowseHistoryActivity context;
    private ListView listView;
    private TextView tvLoad;
    /**
     * Stays null until a first page with goods arrives; addList checks for this before appending.
     */
    private List_2Adapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Page number of the last request, starting at 1. A full reload resets it to 1, and an empty
     * or failed load-more page moves it back by one.
     */
    private int currentPage;
    /**
     * Empty-state view, shown when a full load returns no goods.
     */
    private ConstraintLayout cl_no;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (BrowseHistoryActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_browse_history, container, false);
        // initView must run first because initHistoryList and initRefresh both use the view fields
        // it assigns.
        initView(v);
        initHistoryList();
        initRefresh();
        return v;
    }

    private void initRefresh() {
        // A pull refresh starts over from page 1 and builds a fresh adapter, dropping any pages
        // appended before.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initHistoryList();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request so addList sends the next page number.
                // addList undoes this when that page comes back empty or fails.
                currentPage++;
                addList();
            }
        });
    }

    private void initHistoryList() {
        // Every full load restarts paging, so a later load-more asks for page 2.
        currentPage = 1;
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", currentPage + "");
        // Page size 6 must match the limit in addList, or pages would overlap or skip items.
        map.put("limit", "6");
        map.put("zhuangtai", "0");
        PersonalCenterHttpMethods.getInstance().starOrHistory(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> data) {
                // The refresh indicator is stopped on both success and error; on the first load no
                // refresh is running.
                smartRefreshLayout.finishRefresh();
                tvLoad.setVisibility(View.GONE);
                // Status 0 is treated as a server-side failure, and its message is shown as-is.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                } else {
                    List<Goods> goods = data.getList(Goods.class);
                    // With no goods the empty view is shown and the method returns before any
                    // adapter is set.
                    if (goods == null || goods.size() == 0) {
                        cl_no.setVisibility(View.VISIBLE);
                        return;
                    }
                    cl_no.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter replaces the field, so later addList calls append to this
                    // list.
                    adapter = new List_2Adapter(context, goods);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                smartRefreshLayout.finishRefresh();
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("加载失败");
            }

            @Override
            public void onComplete() {
                // The click listener is attached only when the request completes without error,
                // and it is set again on each reload. It reads the adapter field at tap time, so
                // it always uses the newest list.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The goods id comes from the adapter's getItemId for the tapped position
                        // and is sent as a string.
                        String goodsId = adapter.getItemId(i) + "";
                        Map<String, String> map = new HashMap<>();
                        map.put("goodsid", goodsId);
                        map.put("goodstype", "1");
                        PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Data<Goods> data) {
                                // A status of 0 ends the tap with no feedback.
                                if (data.getStatus() == 0) return;
                                // Only the first returned element is checked.
                                Goods goods = data.getList(Goods.class).get(0);
                                // An id of "-1" shows the "removed" toast instead of opening the
                                // detail page.
                                if (goods.getGoodsId().toString().equals("-1")) {
                                    ToastUtil.shortToast("商品已经下架了~");
                                } else {
                                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                                    intent.putExtra("id", goodsId);
                                    startActivity(intent);
                                }
                            }

                            // Errors are ignored, so a failed check leaves the tap with no effect.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }, map);
                    }
                });
            }
        }, map);
    }

    /**
     * Appends page currentPage to the existing adapter. Without one yet, it loads the list from page
     * 1 instead.
     */
    private void addList() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", currentPage + "");
        map.put("limit", "6");
        map.put("zhuangtai", "0");
        PersonalCenterHttpMethods.getInstance().starOrHistory(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> data) {
                // The load-more indicator is stopped before the status is checked, so it stops on
                // every response.
                smartRefreshLayout.finishLoadmore();
                // A status of 0 does nothing beyond stopping the indicator.
                if (data.getStatus() != 0) {
                    List<Goods> goods = data.getList(Goods.class);
                    if (goods == null || goods.size() == 0) {
                        // Example: page 3 comes back empty, so currentPage goes back to 2 and the
                        // next load-more asks for page 3 again. The guard keeps the page at 1 or
                        // above.
                        if (currentPage > 1) currentPage--;
                    } else if (adapter == null) {
                        // No first page is shown yet (it failed or was empty), so the list starts
                        // again from page 1.
                        initHistoryList();
                    } else {
                        // notifyDataSetChanged is needed so the ListView redraws with the appended
                        // rows.
                        adapter.add(goods);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                smartRefreshLayout.finishLoadmore();
                // A failed page is rolled back the same way as an empty one, so it is requested
                // again.
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    private void initView(View view) {
        // Sets the host activity's title bar; this relies on the context cast made in
        // onCreateView.
        context.setBarTitle("浏览记录");
        smartRefreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.lv_goods_list);
        tvLoad = view.findViewById(R.id.tv_load);
        cl_no = view.findViewById(R.id.cl_news_no);
    }
}
