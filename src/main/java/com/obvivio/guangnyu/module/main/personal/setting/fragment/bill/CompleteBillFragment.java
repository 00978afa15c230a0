/*
 * Loads a read-only, paged list of orders requested with stdate 2 and shows them through
 * BillAdapter in type 1, without checkboxes. onCreateView finds the views and calls initList for
 * page 1. Its onNext fills the list or shows the empty view, and its onComplete installs the
 * scroll listener that calls addList for later pages of six orders each. isLoad and currentPage
 * are shared by the scroll listener and both requests' callbacks, so only one page request is in
 * flight at a time.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment.bill;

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
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingHttpMethods;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompleteBillFragment extends Fragment {
    private SettingActivity context;
    private ConstraintLayout cl_no;
    private TextView tvLoad;
    private ListView listView;
    private BillAdapter adapter;
    private int currentPage = 1;
    /**
     * isLoad starts true and is cleared only after a page arrives or a next page's request fails
     * with a network error. So no scroll request goes out before the first page, and only one page
     * request runs at a time.
     */
    private boolean isLoad = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host activity to be a SettingActivity; any other host throws
        // ClassCastException.
        context = (SettingActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_history_bill_untreated, container, false);
        initView(view);
        initList();
        return view;
    }

    private void initList() {
        // Same request as addList: user id from preferences, page number, page size 6 and the
        // stdate filter.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPUtils.getUserId().toString());
        params.put("page", currentPage + "");
        params.put("limit", "6");
        params.put("stdate", "2");
        SettingHttpMethods.getInstance().getBillList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                // The loading text is hidden on any reply, even a failed one.
                tvLoad.setVisibility(View.GONE);
                // Status 0 marks a failed reply; isLoad stays true, so no paging follows.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("获取订单列表失败~");
                    return;
                }
                List<OrderItem> list = data.getList(OrderItem.class);
                // An empty first page shows the empty view and keeps isLoad true, so scrolling
                // never asks for page 2.
                if (list == null || list.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }
                // The adapter wraps the returned list itself, so later adds go into this list.
                adapter = new BillAdapter(context, list, 1);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                // Paging unlocks only once a first page is on screen.
                isLoad = false;
            }

            @Override
            public void onError(Throwable e) {
                // Under RxJava's contract onComplete does not follow onError, so a failed first
                // load never installs the scroll listener.
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取订单列表失败~");
            }

            @Override
            public void onComplete() {
                // Installed once the first request ends; until a page arrives isLoad is still
                // true, so addList, which needs adapter, cannot run.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The bottom is reached when the last row is on screen, e.g. first 2 plus
                        // visible 4 equals total 6.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            //表示已经滑动到最低端了
                            if (!isLoad) {
                                isLoad = true;
                                // The page number advances before the request. A failed or empty
                                // page leaves isLoad true, so paging stops for good; a network
                                // error rolls the page back and unlocks it in onError.
                                currentPage++;
                                addList();
                            }
                        }
                    }
                });
            }
        }, params);
    }

    /**
     * Fetches currentPage with the same filter and appends the results to the existing adapter.
     */
    private void addList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPUtils.getUserId().toString());
        params.put("page", currentPage + "");
        params.put("limit", "6");
        params.put("stdate", "2");
        SettingHttpMethods.getInstance().getBillList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                // A failure status returns with isLoad still true, so no further pages are
                // requested.
                if (data.getStatus() == 0) {
                    return;
                }
                List<OrderItem> list = data.getList(OrderItem.class);
                if (list == null || list.size() == 0) {
                    return;
                }
                adapter.add(list);
                // Needed because add only changes the list.
                adapter.notifyDataSetChanged();
                isLoad = false;
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the increment made before the request, so the next scroll retries the
                // same page.
                currentPage--;
                isLoad = false;
                ToastUtil.shortToast("获取订单列表失败~");
            }

            @Override
            public void onComplete() {

            }
        }, params);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_bill_history_untreated);
        tvLoad = (TextView) view.findViewById(R.id.tv_load);
        cl_no = (ConstraintLayout) view.findViewById(R.id.cl_news_no);
    }
}
