/*
 * Shows one tab of the user's return and exchange list, filtered by stade 1, as a ListView filled
 * six items per request. onCreateView finds the views and sends the first request; its observer
 * builds the adapter and, once complete, installs a scroll listener that calls addList whenever
 * the bottom of the list is reached. currentPage and isLoad are shared by both requests and the
 * listener: isLoad is true while a page is in flight or paging has stopped, which keeps the
 * listener from sending overlapping requests.
 */
package com.obvivio.guangnyu.module.main.personal.changeGoods.fragment;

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
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.changeGoods.ChangeActivity;
import com.obvivio.guangnyu.module.main.personal.changeGoods.ReturnOrderAdapter;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UntreatedChangeFragment extends Fragment {
    private ChangeActivity context;
    private ConstraintLayout cl_no;
    private ListView listView;
    private ReturnOrderAdapter adapter;
    /**
     * Page number sent with each request; it goes up by one per bottom reach and back down when
     * that request fails.
     */
    private int currentPage = 1;
    /**
     * Starts true so nothing can trigger addList before the first page has arrived.
     */
    private boolean isLoad = true;
    private TextView tvLoad;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (ChangeActivity) getActivity();
        // 绑定布局
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        initView(view);
        initReturnGoodsList();
        return view;
    }

    private void initReturnGoodsList() {
        // 获取用户退换货列表初始化
        Map<String, String> values = new HashMap<>();
        values.put("userid", SPUtils.getUserId().toString());
        // The same value goes to ReturnOrderAdapter in onNext; ChangeMainFragment places this
        // fragment at tab position 0, the first tab.
        values.put("stade", "1");
        values.put("page", currentPage + "");
        values.put("limit", "6");
        PersonalCenterHttpMethods.getInstance().returnGoodsList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                tvLoad.setVisibility(View.GONE);
                // A refused first page leaves adapter null and isLoad true, so the scroll listener
                // set in onComplete never calls addList.
                if (data.getStatus() == 0) {//错误提示
                    ToastUtil.shortToast("获取订单列表失败");
                    return;
                }

                List<OrderItem> list = data.getList(OrderItem.class);
                // An empty or null result shows the empty-state view, yet the code below still
                // builds an adapter and turns paging on.
                if (list == null || list.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.VISIBLE);
                adapter = new ReturnOrderAdapter(context, list,"1");
                listView.setAdapter(adapter);
                isLoad = false;
            }

            // Under the RxJava contract onComplete does not follow onError, so after a failed
            // first load no scroll listener is set and paging never starts.
            @Override
            public void onError(Throwable e) {
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取订单列表失败");
            }

            @Override
            public void onComplete() {
                // Installed only here, after onNext has built the adapter that addList appends to.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example: first visible 3, 3 visible, 6 total gives 3 + 3 == 6, so with
                        // isLoad false page 2 is requested.
                        if (firstVisibleItem + visibleItemCount == totalItemCount && isLoad == false) {
                            // Set before the request so the many onScroll calls that arrive while
                            // it runs are ignored.
                            isLoad = true;
                            currentPage++;
                            addList();
                        }
                    }
                });
            }
        }, values);
    }

    // 添加列表
    private void addList() {
        Map<String, String> values = new HashMap<>();
        values.put("userid", SPUtils.getUserId().toString());
        values.put("stade", "1");
        values.put("page", currentPage + "");
        values.put("limit", "6");
        PersonalCenterHttpMethods.getInstance().returnGoodsList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                tvLoad.setVisibility(View.GONE);
                // A refused or empty page leaves isLoad true, so no later page is requested once
                // the end is reached; a network error rolls back in onError.
                if (data.getStatus() == 0) {
                    return;
                }

                List<OrderItem> list = data.getList(OrderItem.class);
                if (list == null || list.size() == 0) {
                    return;
                }

                // Appends to the adapter made by the first load, then has the ListView redraw with
                // the new rows.
                adapter.add(list);
                adapter.notifyDataSetChanged();
                isLoad = false;
            }

            @Override
            public void onError(Throwable e) {
                // The page is taken back and paging stays on, so the next scroll asks again.
                currentPage--;
                isLoad = false;
                ToastUtil.shortToast("获取订单列表失败");
            }

            @Override
            public void onComplete() {

            }
        }, values);
    }

    private void initView(View view) {
        tvLoad = view.findViewById(R.id.tv_load);
        cl_no = view.findViewById(R.id.cl_news_no);
        listView = (ListView) view.findViewById(R.id.lv_order);
    }
}
