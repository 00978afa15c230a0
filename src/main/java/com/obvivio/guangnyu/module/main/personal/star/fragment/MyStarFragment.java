/*
 * Shows the user's starred goods with pull-to-refresh and load-more, and an edit mode for removing
 * stars. initStarList loads page 1 and builds a StarAdapter that shares delId, and addList appends
 * later pages. The edit menu item toggles edit mode, in which row taps and the select-all box fill
 * delId and selectNum. The delete button opens a confirm popup whose confirm button runs delStar,
 * which sends one request per id and reloads once all have answered. Outside edit mode, a row tap
 * first asks the server whether the goods is still on sale before opening its detail page.
 */
package com.obvivio.guangnyu.module.main.personal.star.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsHttpMethods;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.star.MyStarActivity;
import com.obvivio.guangnyu.module.main.personal.star.StarAdapter;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏页
 */
public class MyStarFragment extends Fragment {
    /**
     * Host activity. It is the context for the adapter, the popup and the detail intent, and the
     * cast fails under any other activity.
     */
    private MyStarActivity context;
    /**
     * Reset to 1 by initStarList and advanced on each load-more. It is stepped back when a page
     * comes back empty or fails.
     */
    private int currentPage = 1;
    private ListView listView;
    private ConstraintLayout myStar;
    private ConstraintLayout editBottom;
    private Button delete;

    //弹出框初始化数据
    private Window whole;
    /**
     * The activity window's attributes. Alpha 0.3 dims the screen while the popup shows, and the
     * dismiss listener restores 1.
     */
    private WindowManager.LayoutParams lp;
    private Button confirm;
    private Button cancel;
    private CommonPopupWindow window;
    private TextView tips;
    private ConstraintLayout starAll;
    /**
     * Made non-clickable in onCreateView. It changes only through starAll's click or through
     * setChecked from the row handler.
     */
    private SmoothCheckBox selectAll;
    /**
     * Attached to selectAll only when starAll is clicked, and detached before row taps call
     * setChecked, so those calls do not rebuild delId.
     */
    private SmoothCheckBox.OnCheckedChangeListener onCheckedChangeListener;
    private StarAdapter adapter;
    /**
     * The edit item. Its title text records whether edit mode is on.
     */
    public MenuItem menuItem;
    private TextView tvLoad;
    private ConstraintLayout cl_no;
    /**
     * Goods ids, as strings, of the rows chosen for deletion. delStar sends one request per entry.
     * The adapter shares this list, so it is cleared, never replaced.
     */
    private List<String> delId = new ArrayList<>();
    /**
     * Number of delete requests answered with status 1 in the current delStar run. It is reset to
     * 0 together with failNum when the run ends.
     */
    private volatile int okNum = 0;
    /**
     * Number of delete requests that failed or returned another status in the current delStar run.
     */
    private volatile int failNum = 0;
    /**
     * Set once a non-empty first page has built the adapter. Edit mode is refused until then,
     * since it uses adapter. Nothing sets it back to false.
     */
    private boolean isLoadComplete = false;
    /**
     * The first page's list. The adapter keeps this reference, so later pages added through it
     * grow this list.
     */
    private List<Goods> goodsList;
    private SmartRefreshLayout smartRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (MyStarActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_my_star, container, false);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        initView(view);
        initPopupWindow();
        // initView must run first, because the listeners attach to views it binds.
        initClickListener();
        initStarList();
        initRefresh();
        // selectAll ignores touches itself; taps on the starAll area drive it.
        selectAll.setClickable(false);
        selectAll.setFocusable(false);
        selectAll.setFocusableInTouchMode(false);
        return view;
    }

    /**
     * 智能刷新
     */
    private void initRefresh() {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh starts again from page 1 and replaces the adapter.
                initStarList();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Advanced before the request. addList steps it back if that page is empty or
                // fails.
                currentPage++;
                addList();
            }
        });
    }

    /**
     * 初始化商品列表
     */
    private void initStarList() {
        // Reset here so refresh, and the reload after a delete, always start from the first page.
        currentPage = 1;
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", "" + currentPage);
        map.put("limit", "6");
        map.put("zhuangtai", "1");
        PersonalCenterHttpMethods.getInstance().starOrHistory(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> goodsData) {
                // Called for every reply, so the refresh indicator stops even on status 0.
                smartRefreshLayout.finishRefresh();
                tvLoad.setVisibility(View.GONE);
                if (goodsData.getStatus() == 0) {
                    ToastUtil.shortToast("获取收藏记录失败~");
                    return;
                }
                goodsList = goodsData.getList(Goods.class);
                if (goodsList == null || goodsList.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                    smartRefreshLayout.setVisibility(View.GONE);
                    return;
                }
                smartRefreshLayout.setVisibility(View.VISIBLE);
                // Each load builds a new adapter. delId is passed by reference, so the fragment
                // and the adapter see the same selection.
                adapter = new StarAdapter(context, goodsList);
                adapter.delId = delId;
                listView.setAdapter(adapter);
                isLoadComplete = true;
            }

            @Override
            public void onError(Throwable e) {
                smartRefreshLayout.finishRefresh();
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取收藏记录失败~");
            }

            @Override
            public void onComplete() {
                // Attached only when the request completes without error. A later reload attaches
                // a new one, which replaces any listener set at that time, including the edit-mode
                // one.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //判断是否在售
                        final String goodsId = adapter.getItemId(i) + "";
                        // The id comes from the adapter current at click time, so it matches the
                        // row as now shown.
                        Map<String, String> checkMap = new HashMap<>();
                        checkMap.put("goodsid", goodsId);
                        checkMap.put("goodstype", "1");
                        PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<Goods>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Data<Goods> goodsData) {
                                // A status-0 reply is ignored without a message, and so is a
                                // network error.
                                if (goodsData.getStatus() == 0) return;
                                // Only the first returned goods is checked. An id whose text is -1
                                // shows the off-sale toast instead of opening the page.
                                Goods goods = goodsData.getList(Goods.class).get(0);
                                if (goods.getGoodsId().toString().equals("-1")) {
                                    ToastUtil.shortToast("商品已经下架了~");
                                } else {
                                    //跳转商品详情页
                                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                                    // The detail page receives the goods id as a string extra
                                    // named id.
                                    intent.putExtra("id", goodsId);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                            }
                        }, checkMap);
                    }
                });
            }
        }, map);
    }

    /**
     * 增加列表项
     */
    private void addList() {
        // Same query as initStarList, but for currentPage, which the load-more listener has
        // already advanced.
        Map<String, String> map = new HashMap<>();
        map.put("userid", SPUtils.getUserId().toString());
        map.put("page", "" + currentPage);
        map.put("limit", "6");
        map.put("zhuangtai", "1");
        PersonalCenterHttpMethods.getInstance().starOrHistory(new Observer<Data<Goods>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<Goods> goodsData) {
                // Called for every reply, so the load-more footer stops even when the page is
                // rejected.
                smartRefreshLayout.finishLoadmore();
                if (goodsData.getStatus() == 0) {
                    return;
                }
                List<Goods> list = goodsData.getList(Goods.class);
                if (list == null || list.size() == 0) {
                    // Kept at 1 or above. For example, if page 3 comes back empty, the page goes
                    // back to 2 and the next load-more asks for 3 again.
                    if (currentPage > 1) currentPage--;
                    return;
                }
                // No first page is shown yet (it failed), so the list starts again from page 1.
                if (adapter == null) {
                    initStarList();
                    return;
                }
                // Appends into the adapter's list, which is goodsList, and redraws.
                adapter.add(list);
            }

            @Override
            public void onError(Throwable e) {
                smartRefreshLayout.finishLoadmore();
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onComplete() {

            }
        }, map);
    }

    /**
     * 逐个取消选定的收藏
     */
    private void delStar() {
        // One request is sent per selected id. Each result is counted in okNum or failNum.
        for (int i = 0; i < delId.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put("userid", SPUtils.getUserId().toString());
            map.put("goodid", delId.get(i));
            map.put("state", "1");
            // Each callback adds to one of the two counters. Whichever callback brings the total
            // up to delId.size() ends the run.
            GoodsHttpMethods.getInstance().goodsStar(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    // Only status 1 counts as success; any other status is a failure.
                    if (data.getStatus() == 1) okNum++;
                    else failNum++;
                }

                @Override
                public void onError(Throwable e) {
                    failNum++;
                    // onError ends the stream without onComplete, so it calls onComplete itself to
                    // run the final check.
                    onComplete();
                }

                @Override
                public void onComplete() {
                    // Every answered request checks the count. The reload and reset run once all
                    // requests have answered, whether or not they succeeded.
                    if (okNum + failNum == delId.size()) {
                        initStarList();
                        // Reports failure if even one request failed, though the others may have
                        // succeeded.
                        ToastUtil.shortToast(failNum == 0 ? "删除成功" : "删除失败");
                        delId.clear();
                        okNum = 0;
                        failNum = 0;
                        adapter.selectNum = 0;
                    }
                }
            }, map);
        }
    }

    private void initClickListener() {
        // Runs only while attached by starAll's click, that is, when the user toggles select-all.
        onCheckedChangeListener = new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Unchecked clears the selection and shows every row unchecked. Checked shows
                // every row checked and makes delId hold every row's id, once each.
                if (!isChecked) {
                    adapter.type = 1;
                    adapter.notifyDataSetChanged();
                    adapter.selectNum = 0;
                    delId.clear();
                } else {
                    adapter.type = 2;
                    adapter.notifyDataSetChanged();
                    // selectNum becomes the row count. A row tap that then unchecks one row gives
                    // count minus 1, which clears selectAll.
                    adapter.selectNum = adapter.getCount();
                    delId.clear();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        delId.add(adapter.getItemId(i) + "");
                    }
                }
            }
        };
        // The popup opens even with nothing selected. Confirming then sends no request and shows
        // no toast.
        delete.setOnClickListener(view -> {
            window.showAtLocation(myStar, Gravity.CENTER, 0, 0);
            // Dims the activity behind the popup. The popup's dismiss listener sets alpha back to
            // 1 and clears the flag.
            lp.alpha = 0.3f;
            whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            whole.setAttributes(lp);
        });
        starAll.setOnClickListener(view -> {
            // The listener is attached just before the click, so this tap rebuilds delId.
            // callOnClick calls the box's click listener directly, so it works although the box is
            // not clickable.
            selectAll.setOnCheckedChangeListener(onCheckedChangeListener);
            selectAll.callOnClick();
        });
    }

    private void initPopupWindow() {
        whole = context.getWindow();
        lp = whole.getAttributes();
        // Width is 95% of the screen width and height wraps the content. The clear-cache layout is
        // reused with its tips text changed.
        window = new CommonPopupWindow(context, R.layout.window_clear_cache,
                (int) (ScreenUtil.getScreenWidth(context) * 0.95), WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View contentView = getContentView();
                confirm = contentView.findViewById(R.id.bt_confirm);
                cancel = contentView.findViewById(R.id.bt_cancel);
                tips = contentView.findViewById(R.id.tv_tips);
                tips.setText("确定删除选定收藏？");
            }

            @Override
            protected void initEvent() {
                cancel.setOnClickListener(v -> window.getPopupWindow().dismiss());
                confirm.setOnClickListener(v -> {
                    // Dismissed before delStar, so the dimming ends at once. The result arrives
                    // later as a toast.
                    window.getPopupWindow().dismiss();
                    delStar();
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Restores the window for every dismissal, whether by cancel, confirm or any other
                // way.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animAlpha);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                context.onBackPressed();
                break;
            case R.id.bar_edit:
                // Edit mode needs an adapter, so it is refused until a non-empty first page has
                // loaded.
                if (!isLoadComplete) break;
                if (menuItem.getTitle().toString().equals("编辑")) {
                    menuItem.setTitle("完成");
                    editBottom.setVisibility(View.VISIBLE);
                    adapter.type = 1;
                    adapter.notifyDataSetChanged();
                    // In edit mode a row tap toggles its check instead of opening the detail page.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            SmoothCheckBox checkBox = view.findViewById(R.id.cb_make_bill);
                            // The box is toggled through callOnClick because the adapter made it
                            // non-clickable. Its new state decides whether l, the row's goods id,
                            // is added or removed.
                            checkBox.callOnClick();
                            // Detached first, so setChecked below only updates the box and does
                            // not rebuild delId.
                            selectAll.setOnCheckedChangeListener(null);
                            if (checkBox.isChecked()) {
                                delId.add(l + "");
                                adapter.selectNum++;
                                // For example, with 6 rows the sixth check makes selectNum 6 and
                                // checks selectAll. Unchecking one then makes it 5 and clears
                                // selectAll.
                                if (adapter.selectNum == adapter.getCount()) {
                                    selectAll.setChecked(true);
                                } else {
                                    selectAll.setChecked(false);
                                }
                            } else {
                                delId.remove(l + "");
                                adapter.selectNum--;
                                if (adapter.selectNum == adapter.getCount()) {
                                    selectAll.setChecked(true);
                                } else {
                                    selectAll.setChecked(false);
                                }
                            }
                        }
                    });
                } else {
                    menuItem.setTitle("编辑");
                    ToastUtil.shortToast("编辑完成");
                    // Row taps do nothing from here until a reload attaches the detail listener
                    // again.
                    listView.setOnItemClickListener(null);
                    // The selection ends with edit mode.
                    selectAll.setChecked(false);
                    delId.clear();
                    adapter.selectNum = 0;
                    // Type 0 hides the check area on every row.
                    adapter.type = 0;
                    adapter.notifyDataSetChanged();
                    editBottom.setVisibility(View.GONE);
                }
                break;
        }
        // Returns true for every item, so each one counts as handled.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bar_edit, menu);
        // menuItem stays null until the menu has been created, and onOptionsItemSelected reads it.
        menuItem = menu.findItem(R.id.bar_edit);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initView(View view) {
        // Uses context, so onCreateView must have set it before this runs.
        context.setBarTitle("我的收藏");
        editBottom = view.findViewById(R.id.cl_edit_star_bottom);
        delete = view.findViewById(R.id.bt_delete);
        myStar = view.findViewById(R.id.my_star_main);
        listView = view.findViewById(R.id.lv_star);
        tvLoad = view.findViewById(R.id.tv_load);
        cl_no = view.findViewById(R.id.cl_news_no);
        starAll = view.findViewById(R.id.cl_edit_star_all);
        selectAll = view.findViewById(R.id.cb_select_all);
        smartRefreshLayout = view.findViewById(R.id.refreshLayout);
    }
}
