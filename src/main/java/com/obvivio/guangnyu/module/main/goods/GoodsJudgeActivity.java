/*
 * Shows the reviews of the goods whose id arrives in the intent's "id" extra, fetching them page
 * by page through GoodsHttpMethods.getPingJiaList with limit 6. initList loads page 1 into a new
 * PingJiaAdapter. Once that request completes, it installs a scroll listener that asks addList for
 * the next page whenever the bottom of the list is visible and isLoad is false. Both handlers read
 * reviews from the "list" entry of the reply object with fastjson. The status and message are
 * checked before that entry is read.
 */
package com.obvivio.guangnyu.module.main.goods;

import android.content.Context;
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

import com.alibaba.fastjson.JSONObject;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.MyJudge;
import com.obvivio.guangnyu.module.main.goods.adapter.PingJiaAdapter;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsJudgeActivity extends AppCompatActivity {

    private Context context;
    private ListView listView;
    private ConstraintLayout cl_no;
    private PingJiaAdapter adapter;
    private List<MyJudge> pingJiaList;
    private int currentPage = 1;
    /**
     * Blocks overlapping page requests. It starts true and is cleared only after a page returns at
     * least one review or a later page's request errs, so an empty or failed page stops further
     * paging.
     */
    private boolean isLoad = true;
    private String id;//商品id

    private Toolbar toolbar;
    private TextView tvTitle;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        id = getIntent().getStringExtra("id");
        StatusBarUtil.setStatusBar(this, true, false);
        setContentView(R.layout.activity_judge_list);
        initView();
        initList();
    }

    private void initList() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id + "");
        // The id is joined with "", so a missing extra is sent as the text "null" instead of
        // leaving the key out.
        map.put("page", currentPage + "");
        map.put("limit", 6 + "");
        GoodsHttpMethods.getInstance().getPingJiaList(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                // Status 0 only shows a toast and leaves cl_no hidden; the empty view appears only
                // for the no-data message.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("获取评价列表失败");
                } else {
                    if (data.getMsg().equals("没有数据")) {
                        cl_no.setVisibility(View.VISIBLE);
                    } else {
                        // The "list" entry is parsed into MyJudge rows. A null result or an empty
                        // list is treated as no reviews, which keeps isLoad true.
                        List<MyJudge> judgeList = JSONObject.parseArray(data.getObject().getString("list"), MyJudge.class);
                        if (judgeList != null && judgeList.size() != 0) {
                            pingJiaList = judgeList;
                            adapter = new PingJiaAdapter(context, judgeList);
                            listView.setAdapter(adapter);
                            isLoad = false;
                        }
                    }
                }
            }

            // An error here skips onComplete, so the scroll listener is never installed and no
            // more pages load.
            @Override
            public void onError(Throwable e) {
                ToastUtil.shortToast("获取评价列表失败");
            }

            // The listener is set only after page 1 finishes without error. If the first page was
            // empty, isLoad is still true and the listener never starts a request.
            @Override
            public void onComplete() {
                //加载更多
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
                                // addList never sets isLoad itself; it relies on this step so that
                                // scroll events during the request are ignored. Example: items 0
                                // to 5 visible in a list of 6 give 0 + 6 == 6, so page 2 is
                                // requested.
                                isLoad = true;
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
     * Called only from the scroll listener, which has already set isLoad and advanced currentPage;
     * the reply decides whether paging continues.
     */
    private void addList() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsid", id + "");
        map.put("page", currentPage + "");
        map.put("limit", 6 + "");
        GoodsHttpMethods.getInstance().getPingJiaList(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("获取评价列表失败");
                } else {
                    // A no-data reply leaves isLoad true, so the last page reached ends paging.
                    if (data.getMsg().equals("没有数据")) {

                    } else {
                        List<MyJudge> judgeList = JSONObject.parseArray(data.getObject().getString("list"), MyJudge.class);
                        if (judgeList != null && judgeList.size() != 0) {
                            // The new page goes to the adapter, whose list is pingJiaList, then
                            // the list is redrawn.
                            adapter.add(judgeList);
                            adapter.notifyDataSetChanged();
                            isLoad = false;
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The page is taken back and paging stays on, so the next scroll to the bottom
                // asks for it again.
                currentPage--;
                isLoad = false;
                ToastUtil.shortToast("获取评价列表失败");
            }

            @Override
            public void onComplete() {

            }
        }, map);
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

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        listView = findViewById(R.id.lv_judge_list);
        cl_no = findViewById(R.id.cl_news_no);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("商品评价");
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }


    public void setBarTitle(String string) {
        tvTitle.setText(string);
    }
}
