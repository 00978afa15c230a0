/*
 * Shows a paged list of bill entries, six per page. onCreateView binds the views and calls
 * initList for page 1. When that request completes, a scroll listener is attached that calls
 * addList for the next page whenever the last row is visible. currentPage and isLoad are shared by
 * the two requests and the listener. isLoad lets only one page request be outstanding at a time.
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

/**
 * 未处理账单页
 */
public class UnTreatedFragment extends Fragment {
    /**
     * 1-based page number sent with each request. It is advanced before addList runs and stepped
     * back only on a network error there.
     */
    private int currentPage = 1;
    /**
     * Blocks new page requests while true. It starts true and becomes false only after a non-empty
     * page is shown, so if the first page fails or is empty no further page is ever requested.
     */
    private boolean isLoad = true;
    private ListView listView;
    private TextView tvLoad;
    private BillAdapter adapter;
    /**
     * Host activity, cast in onCreateView; the cast throws ClassCastException if another activity
     * hosts this fragment.
     */
    private SettingActivity context;
    private ConstraintLayout cl_no;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_history_bill_untreated, container, false);
        initView(view);
        // Views must be bound before the request, because its callbacks use tvLoad, cl_no and
        // listView.
        initList();
        return view;
    }

    /**
     * Requests the first page. Status 0 shows an error toast. An empty list swaps the list for the
     * empty-state layout. Otherwise a new adapter replaces any old one and isLoad is cleared, so
     * scrolling may fetch more.
     */
    private void initList() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", SPUtils.getUserId().toString());
        map.put("page", currentPage + "");
        // addList sends the same parameters, with only page differing.
        map.put("limit", "6");
        map.put("stdate", "1");
        SettingHttpMethods.getInstance().getBillList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> orderItemData) {
                // The loading text is hidden for every reply, whatever its status.
                tvLoad.setVisibility(View.GONE);
                if (orderItemData.getStatus() == 0) {
                    ToastUtil.shortToast("获取订单列表失败~");
                } else {
                    List<OrderItem> list = orderItemData.getList(OrderItem.class);
                    if (list == null || list.size() == 0) {
                        cl_no.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        adapter = new BillAdapter(context, list, 1);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        isLoad = false;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取订单列表失败~");
            }

            @Override
            public void onComplete() {
                // An error ends the stream without onComplete, so after a failed first request no
                // scroll listener is attached and scrolling loads nothing.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // True when the last row is visible. For example, first 0, visible 6 and
                        // total 6 triggers a load. onScroll fires repeatedly, so isLoad keeps this
                        // to one request.
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (!isLoad) {
                                isLoad = true;
                                // Advanced before the request, so addList asks for the next page.
                                currentPage++;
                                addList();
                            }
                        }
                    }
                });
            }
        }, map);
    }

    /**
     * Requests currentPage and appends it to the existing adapter. It is reached only from the
     * scroll listener, which exists only after initList set the adapter.
     */
    private void addList() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", SPUtils.getUserId().toString());
        map.put("page", currentPage + "");
        map.put("limit", "6");
        map.put("stdate", "1");
        SettingHttpMethods.getInstance().getBillList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> orderItemData) {
                // On a failed or empty reply, currentPage stays advanced and isLoad stays true; a
                // network error rolls both back in onError, so the next scroll asks again.
                if(orderItemData.getStatus() == 0) return;
                List<OrderItem> list = orderItemData.getList(OrderItem.class);
                if(list == null || list.size() == 0) return;
                adapter.add(list);
                isLoad = false;
            }

            @Override
            public void onError(Throwable e) {
                currentPage--;
                isLoad = false;
                ToastUtil.shortToast("获取订单列表失败~");
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.lv_bill_history_untreated);
        tvLoad = view.findViewById(R.id.tv_load);
        cl_no = view.findViewById(R.id.cl_news_no);
    }
}
