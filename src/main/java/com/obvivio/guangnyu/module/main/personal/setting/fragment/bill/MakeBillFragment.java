/*
 * Lets the user pick orders, fetched with stdate 0, and request an invoice for them. initBillList
 * loads page 1 into a type 2 BillAdapter tied to the header checkbox checkAll, shows the bottom
 * bar and wires the buttons through initClickListener. The scroll listener then loads later pages
 * through addList, with isLoad and currentPage allowing one request at a time. The select-all
 * handler and makeBill read and reset the adapter's makeId and selectNum directly, and a
 * successful submit reloads the list from page 1. The service button looks up a QQ number and
 * opens a chat in the QQ app.
 */
package com.obvivio.guangnyu.module.main.personal.setting.fragment.bill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterFragment;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingHttpMethods;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeBillFragment extends Fragment {
    private SmoothCheckBox checkAll;
    private ConstraintLayout cl_no;
    private TextView tvLoad;
    private ListView listView;
    private Button makeBill;
    private Button callService;
    private BillAdapter adapter;
    private int currentPage = 1;
    /**
     * Starts true and clears only after a page arrives or a later page fails with a network error,
     * so scrolling cannot request pages before the first one.
     */
    private boolean isLoad = true;
    private SettingActivity context;
    /**
     * Kept in a field because BillAdapter detaches it from checkAll on every row toggle, and the
     * header tap has to reattach it.
     */
    private SmoothCheckBox.OnCheckedChangeListener onCheckedChangeListener;
    private ConstraintLayout clMakeBillAll;
    private ConstraintLayout clMakeBillBottom;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (SettingActivity) getActivity();
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_make_bill, container, false);
        initView(view);
        initBillList();
        // The header box ignores direct taps; clMakeBillAll takes them, so the listener can be
        // reattached before each toggle.
        checkAll.setClickable(false);
        return view;
    }

    private void initBillList() {
        // Reset so a reload after a submit starts again from the first page.
        currentPage = 1;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPUtils.getUserId().toString());
        params.put("page", currentPage + "");
        params.put("limit", "6");
        // stdate is 0 here, against 2 in CompleteBillFragment; the rest of the request matches
        // addList.
        params.put("stdate", "0");
        SettingHttpMethods.getInstance().getBillList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                tvLoad.setVisibility(View.GONE);
                // Status 0 means failure; isLoad stays true, so no paging follows.
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast("获取订单列表失败~");
                    return;
                }
                List<OrderItem> list = data.getList(OrderItem.class);
                // With no orders the bottom bar stays hidden, so neither button can be used.
                if (list == null || list.size() == 0) {
                    cl_no.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }
                // The bottom bar with the submit and service buttons is shown only when there is
                // at least one order.
                clMakeBillBottom.setVisibility(View.VISIBLE);
                // A new adapter on each load, so a reload leaves the previous selection state
                // behind with the old adapter.
                adapter = new BillAdapter(context, list, 2, checkAll);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                isLoad = false;
                // Runs after adapter exists, because every handler it installs reads adapter.
                initClickListener();
            }

            @Override
            public void onError(Throwable e) {
                tvLoad.setVisibility(View.GONE);
                ToastUtil.shortToast("获取订单列表失败~");
            }

            // Under RxJava's contract this does not run after onError, so a failed first load
            // installs no scroll listener; after a failed status reply it is installed but stays
            // locked by isLoad.
            @Override
            public void onComplete() {
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The last row is visible when, e.g., first 0 plus visible 6 equals total
                        // 6.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            //表示已经滑动到最低端了
                            if (!isLoad) {
                                isLoad = true;
                                currentPage++;
                                // A failed or empty page leaves isLoad true, which ends paging; a
                                // network error rolls the page back and unlocks it in onError.
                                addList();
                            }
                        }
                    }
                });
            }
        }, params);
    }

    /**
     * Fetches currentPage with the same filter and appends the results to the current adapter.
     */
    private void addList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPUtils.getUserId().toString());
        params.put("page", currentPage + "");
        params.put("limit", "6");
        params.put("stdate", "0");
        SettingHttpMethods.getInstance().getBillList(new Observer<Data<OrderItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<OrderItem> data) {
                if (data.getStatus() == 0) {
                    return;
                }
                List<OrderItem> list = data.getList(OrderItem.class);
                if (list == null || list.size() == 0) {
                    return;
                }
                adapter.add(list);
                // New rows render from makeId, so after select-all they appear unchecked until
                // chosen.
                adapter.notifyDataSetChanged();
                isLoad = false;
            }

            @Override
            public void onError(Throwable e) {
                // Rolls back the page advanced in onScroll, so the next scroll retries it.
                currentPage--;
                isLoad = false;
                ToastUtil.shortToast("获取订单列表失败~");
            }

            @Override
            public void onComplete() {

            }
        }, params);
    }

    /**
     * Sends the chosen order ids joined by commas; a reply with status 0 shows the server's
     * message.
     */
    private void makeBill() {
        Map<String, String> params = new HashMap<>();
        StringBuilder buffer = new StringBuilder();
        // E.g. makeId ["12","15"] gives "12,15," before the trailing comma is cut.
        for (int i = 0; i < adapter.makeId.size(); i++) {
            buffer.append(adapter.makeId.get(i)).append(",");
        }
        // Needs at least one id; the click handler checks selectNum first, and selectNum and
        // makeId change together.
        buffer.deleteCharAt(buffer.length() - 1);
        params.put("orderid", buffer.toString());
        SettingHttpMethods.getInstance().addBill(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                    return;
                }
                //刷新数据
                initBillList();
                // These clear the adapter in hand at once; initBillList's reply later replaces it
                // with a new adapter that starts empty.
                adapter.makeId = new ArrayList<>();
                adapter.selectNum = 0;

            }

            @Override
            public void onError(Throwable e) {
                // A network failure keeps the selection, so the user can submit again.
                ToastUtil.shortToast("提交失败");
            }

            @Override
            public void onComplete() {

            }
        }, params);
    }

    private void initClickListener() {
        onCheckedChangeListener = new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    // The rows are rebound on the next layout pass, by which time makeId, filled
                    // below, holds every loaded id, so all boxes show checked.
                    adapter.type = 3;
                    adapter.notifyDataSetChanged();
                    // Only loaded rows are selected: with 12 rows loaded, selectNum becomes 12 and
                    // makeId gets their 12 ids.
                    adapter.selectNum = adapter.getCount();
                    adapter.makeId = new ArrayList<>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.makeId.add(((OrderItem) adapter.getItem(i)).getOrderId() + "");
                    }
                } else {
                    // Unchecking clears every selection; rows rebind unchecked because makeId is
                    // emptied.
                    adapter.type = 2;
                    adapter.notifyDataSetChanged();
                    adapter.selectNum = 0;
                    // The row listeners read makeId through the adapter's field, so they use this
                    // new list.
                    adapter.makeId = new ArrayList<>();
                }
            }
        };
        // The adapter detaches checkAll's listener whenever a row toggle syncs the header, so each
        // header tap reattaches it before clicking the box.
        clMakeBillAll.setOnClickListener(v -> {
            checkAll.setOnCheckedChangeListener(onCheckedChangeListener);
            checkAll.callOnClick();
        });
        makeBill.setOnClickListener((v) -> {
            // selectNum 0 means nothing is chosen; this also keeps makeBill from running on an
            // empty id list.
            if (adapter.selectNum == 0) {
                ToastUtil.shortToast("请选择要开发票的订单");
                return;
            }
            //开发票
            makeBill();
        });
        callService.setOnClickListener((v) -> {
            PersonalCenterHttpMethods.getInstance().serviceQQ(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Data data) {
                    if (data.getStatus() == 0) {
                        ToastUtil.shortToast("获取客服信息失败");
                        return;
                    }
                    // The first entry of the reply's list is taken as the QQ number.
                    String qq = ((List<String>) data.getList(String.class)).get(0);
                    // A QQ client is checked for before the intent fires, so startActivity has an
                    // app to open the QQ chat URI.
                    if (PersonalCenterFragment.isQQClientAvailable(context)) {
                        //用于跳转QQ聊天
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ToastUtil.shortToast("请安装QQ客户端");
                    }
                }

                // Errors fetching the service contact are ignored without a message.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        });
    }

    private void initView(View view) {
        // Sets the host activity's bar title; the host must be a SettingActivity.
        context.setBarTitle("开发票");
        clMakeBillAll = (ConstraintLayout) view.findViewById(R.id.cl_make_bill_all);
        checkAll = (SmoothCheckBox) view.findViewById(R.id.cb_make_bill_all);
        cl_no = (ConstraintLayout) view.findViewById(R.id.cl_news_no);
        tvLoad = (TextView) view.findViewById(R.id.tv_load);
        listView = (ListView) view.findViewById(R.id.lv_make_bill);
        makeBill = (Button) view.findViewById(R.id.bt_make_bill);
        callService = (Button) view.findViewById(R.id.bt_call_service);
        clMakeBillBottom = (ConstraintLayout) view.findViewById(R.id.cl_make_bill_bottom);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items of menu_bar_history_bill to the bar.
        inflater.inflate(R.menu.menu_bar_history_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
