/*
 * Shows the signed-in user's reviews in a paged list, six per page. onCreateView casts the host to
 * MyJudgeActivity and binds the views, then initList fetches page 1 and either fills the list
 * through a new adapter or shows the empty layout. A scroll listener is attached only after that
 * first request completes. From then on, reaching the bottom bumps currentPage and calls addList,
 * which hands the new rows to the same adapter. The isLoad flag gates paging: it stays true while
 * a request is in flight and after a failed or empty page, so further scrolling does nothing.
 */
package com.obvivio.guangnyu.module.main.personal.judge.fragment;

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
import com.obvivio.guangnyu.entity.MyJudge;
import com.obvivio.guangnyu.module.main.personal.judge.JudgeHttpMethods;
import com.obvivio.guangnyu.module.main.personal.judge.MyJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.judge.adapter.MyJudgeAdapter;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJudgeMainFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; a host of any other type throws ClassCastException
     * there.
     */
    private MyJudgeActivity context;
    private List<MyJudge> pingJiaList;
    /**
     * 1-based page number sent as "page"; it only grows, one step per scroll-triggered load.
     */
    private int currentPage = 1;
    private ListView listView;
    private TextView tvLoad;
    /**
     * Starts true so scrolling cannot start a page load before the first page has arrived; it
     * becomes false only after a non-empty page is shown.
     */
    private boolean isLoad = true;
    private MyJudgeAdapter adapter;
    private ConstraintLayout cl_no;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before initView, which calls setBarTitle on this reference.
        context = (MyJudgeActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_my_judge_main, container, false);
        initView(view);
        initList();
        return view;
    }

    private void initList() {

        Map<String, String> params = new HashMap<>();
        params.put("userid", SPUtils.getUserId().toString());
        params.put("page", currentPage + "");
        // The limit of 6 is repeated in addList; both must stay equal or page boundaries would not
        // line up.
        params.put("limit", "6");

        JudgeHttpMethods.getInstance().myJudgeList(new Observer<Data<MyJudge>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<MyJudge> myJudgeData) {
                tvLoad.setVisibility(View.GONE);
                // Status 0 counts as failure; the loading text is already hidden and the list
                // keeps its current layout.
                if (myJudgeData.getStatus()==0) {
                    ToastUtil.shortToast("获取评价列表失败");
                    return;
                }
                List<MyJudge> myJudgeList = myJudgeData.getList(MyJudge.class);
                if (myJudgeList != null && myJudgeList.size() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    cl_no.setVisibility(View.GONE);
                    // Builds a fresh adapter over the first page; clearing isLoad lets the scroll
                    // listener ask for page 2.
                    pingJiaList = myJudgeList;
                    adapter = new MyJudgeAdapter(context, pingJiaList);
                    listView.setAdapter(adapter);
                    isLoad = false;
                } else {
                    cl_no.setVisibility(View.VISIBLE);
                    // isLoad stays true here, so an empty first page never leads to a next-page
                    // request.
                    listView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onError(Throwable e) {
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取评价列表失败");
            }

            @Override
            public void onComplete() {

                // RxJava calls onComplete only when no error occurred, so after onError no scroll
                // listener is attached and no paging happens.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // True when the last row is on screen, e.g. 6 rows with first visible 2
                        // and 4 visible gives 2 + 4 == 6. Setting isLoad first stops repeated
                        // onScroll callbacks from requesting the same page twice.
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoad) {
                            isLoad = true;
                            currentPage++;
                            addList();
                        }
                    }
                });
            }

        }, params);
    }

    /**
     * Loads currentPage and passes its rows to the existing adapter, so initList must already have
     * created it.
     */
    private void addList() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", SPUtils.getUserId().toString());
        params.put("page", currentPage + "");
        params.put("limit", "6");

        JudgeHttpMethods.getInstance().myJudgeList(new Observer<Data<MyJudge>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<MyJudge> myJudgeData) {
                if (myJudgeData.getStatus()==0) return;
                List<MyJudge> myJudgeList = myJudgeData.getList(MyJudge.class);
                // A zero status, an empty page or an error returns without resetting isLoad, so
                // paging stops for good after the last page.
                if (myJudgeList == null || myJudgeList.size() == 0) return;
                adapter.add(myJudgeList);
                // The adapter's add does not redraw on its own, so the ListView is told here.
                adapter.notifyDataSetChanged();
                isLoad = false;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, params);
    }


    private void initView(View view) {
        context.setBarTitle("我的评价");
        listView = view.findViewById(R.id.lv_my_judge);
        tvLoad = view.findViewById(R.id.tv_load);
        cl_no = view.findViewById(R.id.cl_news_no);
    }
}
