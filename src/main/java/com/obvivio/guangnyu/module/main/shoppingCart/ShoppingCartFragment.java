/*
 * Shows the shopping cart stored locally through greenDAO, lets the user select rows, and either
 * places an order or deletes rows depending on the toolbar edit mode. query() reloads the rows for
 * the current user, resets every selection to false and pushes the shared isSelected map to
 * ShoppingCartAdapter. The adapter reports checkbox and quantity changes back through onCheck and
 * onjiajian, which recompute the selected total. onResume also sends the cart's goods ids to the
 * server, then updates or deletes local rows to match the reply and reloads them.
 */
package com.obvivio.guangnyu.module.main.shoppingCart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.db.DaoSession;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsHttpMethods;
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.module.view.StatusBarUtil;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

public class ShoppingCartFragment extends Fragment implements ShoppingCartAdapter.onCheckListener {

    /**
     * Cart rows shown by the adapter; query() clears and refills this same instance, so the
     * adapter and the fragment see the same list.
     */
    List<Goods> list;
    ListView lv_shopping_cart;
    ShoppingCartAdapter shoppingCartAdapter;
    /**
     * Maps a list position to whether that row is selected; positions match indexes in list, and
     * query() replaces it with a fresh all-false map.
     */
    HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private SmoothCheckBox cb_select_all;
    TextView tv_sum_price;
    private ConstraintLayout cl_no;
    private Toolbar toolbar;
    private TextView tvTitle;
    private ConstraintLayout clSum;
    /**
     * Set to 1 in edit mode and 0 otherwise; the bottom button branches on its own label rather
     * than on this value.
     */
    int delete = 0;
    private TextView tvSelectAll;
    private Button ok;
    private DaoSession daoSession;
    private GoodsDao goodsDao;
    private MainActivity context;
    private TextView tvTips;
    /**
     * isChange and isDel are set while the server's cart check is processed and choose the toast
     * in onComplete, which then resets both to 0.
     */
    private int isChange = 0;
    private int isDel = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host activity to be MainActivity, otherwise a ClassCastException
        // is thrown here.
        context = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        daoSession = ((GuangYuApp) getActivity().getApplication()).getDaoSession();
        goodsDao = daoSession.getGoodsDao();
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        initView(view);
        // Runs after initView because the reply handler writes into tvTips, which initView
        // assigns.
        initFreight();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bar_edit) {
            // The menu title records the mode: "编辑" switches to editing (total hidden, button
            // "删除"), and "完成" switches back (total shown, button "结算").
            if (item.getTitle().toString().equals("编辑")) {
                item.setTitle("完成");
                clSum.setVisibility(View.INVISIBLE);
                delete = 1;
                ok.setText("删除");
            } else {
                item.setTitle("编辑");
                clSum.setVisibility(View.VISIBLE);
                delete = 0;
                ok.setText("结算");
                ToastUtil.shortToast("编辑完成");
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bar_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        context = (MainActivity) getActivity();
        StatusBarUtil.setStatusBar(context, true, false);
        // query() returns the field list itself after refilling it, so this local refers to the
        // same rows the adapter displays.
        List<Goods> list = query();
        if (list == null || list.size() == 0) {
            return;
        } else {
            // Joins the goods ids with commas, for example ids 5 and 9 give "5,9," and the
            // trailing comma is removed to give "5,9".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getGoodsid());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            final Map<String, String> map = new HashMap<>();
            map.put("goodsid", sb.toString());
            map.put("goodstype", "2");
            PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<com.obvivio.guangnyu.entity.Goods>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Data<com.obvivio.guangnyu.entity.Goods> goodsData) {
                    if (goodsData.getStatus() == 0) {
                        ToastUtil.shortToast(goodsData.getMsg());
                        return;
                    } else {
                        List<com.obvivio.guangnyu.entity.Goods> goods =
                                goodsData.getList(com.obvivio.guangnyu.entity.Goods.class);

                        // The reply is matched to local rows by position, so goods.get(i) is
                        // assumed to describe list.get(i).
                        for (int i = 0; i < goods.size(); i++) {
                            com.obvivio.guangnyu.entity.Goods g = goods.get(i);
                            Goods goodsdb = list.get(i);
                            // A returned goods id of "-1" removes the local row and sets isDel.
                            if (goods.get(i).getGoodsId().toString().equals("-1")) {
                                Log.d("购物车", "删除商品");
                                goodsDao.delete(goodsdb);
                                isDel = 1;

                            } else {
                                // Name, price and image are each compared with the server values
                                // and overwritten when different; the row is written back even
                                // when nothing changed.
                                if (!goodsdb.getGoodsname().equals(g.getGoodsName())) {
                                    Log.d("购物车", "改变商品名称");
                                    goodsdb.setGoodsname(g.getGoodsName());
                                    isChange = 1;
                                }

                                if (!goodsdb.getPrice().equals(g.getShopPrice())) {
                                    goodsdb.setPrice(g.getShopPrice());
                                    Log.d("购物车", "改变商品价格");
                                    isChange = 1;
                                }


                                if (!goodsdb.getGoodsimg().equals(StringUtils.delZhuanYi(g.getGoodsImgWithOutBase()))) {
                                    Log.d("购物车", "改变商品图片");
                                    goodsdb.setGoodsimg(StringUtils.delZhuanYi(g.getGoodsImgWithOutBase()));
                                    isChange = 1;
                                }

                                if (!goodsdb.getGoodsimg().equals(StringUtils.delZhuanYi(g.getGoodsImgWithOutBase()))) {
                                    Log.d("购物车", "改变商品图片");
                                    goodsdb.setGoodsimg(StringUtils.delZhuanYi(g.getGoodsImgWithOutBase()));
                                    isChange = 1;
                                }
                                goodsDao.update(goodsdb);
                            }


                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    // Both flags give the combined message; a single flag gives its own message,
                    // and no change shows nothing.
                    if (isChange == 1 && isDel == 1) {
                        ToastUtil.shortToast("购物车部分商品更新，失效商品已从购物车删除");
                    } else if (isChange == 1) {
                        ToastUtil.shortToast("购物车部分商品更新");
                    } else if (isDel == 1) {
                        ToastUtil.shortToast("失效商品已从购物车删除");
                    }
                    isChange = 0;
                    isDel = 0;
                    // Reloads after the updates and deletes so the list, the empty view and the
                    // selection match the database.
                    query();
                }
            }, map);

        }

    }

    private void initFreight() {
        // Requests the freight rule and fills the tip as "满X元，可免Y元运费" from the "manjian" and
        // "yunfei" fields of the reply object.
        GoodsHttpMethods.getInstance().yunfei(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Data value) {
                tvTips.setText("满" + value.getObject().getString("manjian") + "元，可免" + value.getObject().getString("yunfei") + "元运费");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initView(View v) {
        cb_select_all = v.findViewById(R.id.cb_select_all);
        tv_sum_price = v.findViewById(R.id.tv_sum_price);
        cl_no = v.findViewById(R.id.cl_news_no);
        toolbar =  v.findViewById(R.id.toolbar);
        // Pads the toolbar's top by the status bar height so its content sits below the status
        // bar.
        toolbar.setPadding(0,StatusBarUtil.getStatusBarHeight(context),0,0);
        tvTitle = v.findViewById(R.id.tvTitle);
        clSum = v.findViewById(R.id.cl_sum);
        tvSelectAll= v.findViewById(R.id.tv_select_all);
        ok = v.findViewById(R.id.bt_ok);
        tvTips = v.findViewById(R.id.tv_tips);
        // Makes this toolbar the activity's action bar, which lets onCreateOptionsMenu place the
        // edit item on it.
        context.setSupportActionBar(toolbar);
        context.getSupportActionBar().setTitle("");
        tvTitle.setText("购物车");
        lv_shopping_cart = v.findViewById(R.id.lv_shopping_cart);

        list = new ArrayList<>();

        // The adapter gets the field list instance, so later changes made by query() show up after
        // notifyDataSetChanged.
        shoppingCartAdapter = new ShoppingCartAdapter(getActivity(), list);
        shoppingCartAdapter.setListener(this);

        lv_shopping_cart.setAdapter(shoppingCartAdapter);

        cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全选
                if (cb_select_all.isChecked()) {
                    cb_select_all.setChecked(false);
                    for (int i = 0; i < list.size(); i++) {
                        isSelected.put(i, false);
                    }
                    shoppingCartAdapter.setIsSelected(isSelected);
                    shoppingCartAdapter.notifyDataSetChanged();
                } else {
                    cb_select_all.setChecked(true);
                    for (int i = 0; i < list.size(); i++) {
                        isSelected.put(i, true);
                    }
                    shoppingCartAdapter.setIsSelected(isSelected);
                    shoppingCartAdapter.notifyDataSetChanged();
                }
            }
        });

        tvSelectAll.setOnClickListener(v1 -> {
            //全选
            if (cb_select_all.isChecked()) {
                cb_select_all.setChecked(false);
                for (int i = 0; i < list.size(); i++) {
                    isSelected.put(i, false);
                }
                shoppingCartAdapter.setIsSelected(isSelected);
                shoppingCartAdapter.notifyDataSetChanged();
            } else {
                cb_select_all.setChecked(true);
                for (int i = 0; i < list.size(); i++) {
                    isSelected.put(i, true);
                }
                shoppingCartAdapter.setIsSelected(isSelected);
                shoppingCartAdapter.notifyDataSetChanged();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set by the edit toggle decides the action: "结算" places an order,
                // anything else deletes the selected rows.
                if (ok.getText().toString().equals("结算")) {
                    //生成订单
                    if(!SPUtils.isLogin()){
                        ToastUtil.shortToast("请先登录");
                        return;
                    }
                    Intent intent = new Intent(context, OrderPlaceActivity.class);
                    List<com.obvivio.guangnyu.entity.Goods> list = new ArrayList<>();
                    // Converts each selected database row into an entity Goods, parsing the stored
                    // quantity and id strings to numbers.
                    for (int i : isSelected.keySet()) {
                        if (isSelected.get(i)) {
                            Goods g = (Goods) shoppingCartAdapter.getItem(i);
                            com.obvivio.guangnyu.entity.Goods goods = new com.obvivio.guangnyu.entity.Goods();
                            goods.setNum(Integer.parseInt(g.getGoodsnumber()));
                            goods.setGoodsName(g.getGoodsname());
                            goods.setGoodsImg(g.getGoodsimg());
                            goods.setShopPrice(g.getPrice());
                            goods.setAttrString(g.getGoodsshuxing());
                            goods.setGoodsId(Long.parseLong(g.getGoodsid()));
                            list.add(goods);
                        }
                    }
                    // With nothing selected no order screen is opened.
                    if (list.size() == 0) {
                        return;
                    }
                    // The chosen goods are passed to OrderPlaceActivity as one fastjson string
                    // under the "list" extra.
                    intent.putExtra("list", JSON.toJSONString(list));
                    startActivity(intent);

                } else {
                    //删除
                    GoodsDao goodsDao = ((GuangYuApp) getActivity().getApplication()).getDaoSession().getGoodsDao();
                    // Deletes each selected row from the database, then query() reloads the rows
                    // and clears the selection.
                    for (int i = 0; i < list.size(); i++) {
                        if (isSelected.get(i)) {
                            goodsDao.delete(list.get(i));
                        }
                    }
                    query();
                }
            }
        });


    }

    String[] striingxuan;

    private List<Goods> query() {
        // Matches rows whose Userid is the logged-in user's id or the literal "-1".
        Query<Goods> query = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Userid.eq(SPUtils.getUserId()),GoodsDao.Properties.Userid.eq("-1")).build();
        striingxuan = new String[query.list().size()];
        isSelected = new HashMap<Integer, Boolean>();
        list.clear();
        for (int i = 0; i < query.list().size(); i++) {
            list.add(query.list().get(i));
            isSelected.put(i, false);
        }
        shoppingCartAdapter.setIsSelected(isSelected);
        shoppingCartAdapter.notifyDataSetChanged();

        // An empty cart shows the cl_no layout and hides the list; otherwise the list is shown and
        // cl_no is gone.
        if (shoppingCartAdapter.getCount() == 0) {
            cl_no.setVisibility(View.VISIBLE);
            lv_shopping_cart.setVisibility(View.INVISIBLE);

        } else {
            cl_no.setVisibility(View.GONE);
            lv_shopping_cart.setVisibility(View.VISIBLE);
        }
        // MainActivity.refreshCartNum is called after every reload, including those run for
        // deletes and the server check.
        context.refreshCartNum();
        return list;
    }

    @Override
    public void onCheck(HashMap<Integer, Boolean> maps) {
        // Takes the adapter's map as the shared selection so later checkout and delete actions use
        // it.
        isSelected = maps;
        double sumPrice = 0;
        int sum = 0;
        // Keys are taken as positions 0 to size minus 1; each selected row adds price times
        // quantity, for example price "12.5" with quantity "2" adds 25.0.
        for (int i = 0; i < maps.size(); i++) {
            if (maps.get(i)) {
                sum++;
                sumPrice += Double.valueOf(list.get(i).getPrice()) * Integer.parseInt(list.get(i).getGoodsnumber());
            }
        }
        // Select-all is checked only when every row is selected and at least one exists, so an
        // empty cart leaves it unchecked.
        if (sum == maps.size() && sum > 0) {
            cb_select_all.setChecked(true);
        } else {
            cb_select_all.setChecked(false);
        }
        // The total is rounded to cents and padded, so 25.0 is shown as "25.00".
        tv_sum_price.setText(shu("" + formatDouble1(sumPrice)));
    }


    @Override
    public void onjiajian(List<Goods> list) {
        // Keeps the list the adapter passes after a quantity change, then recomputes the total
        // from the current selection.
        this.list = list;
        int sum = 0;
        double sumPrice = 0;
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                sum++;
                sumPrice += Double.valueOf(list.get(i).getPrice()) * Integer.parseInt(list.get(i).getGoodsnumber());
            }
        }
        // Same rule as onCheck: every row selected and the map not empty.
        if (sum == isSelected.size() && isSelected.size() > 0) {
            cb_select_all.setChecked(true);
        } else {
            cb_select_all.setChecked(false);
        }

        tv_sum_price.setText(shu("" + formatDouble1(sumPrice)));
    }

    public static double formatDouble1(double d) {
        // Rounds to two decimals by scaling by 100, for example 3.14159 becomes 314.159, rounds to
        // 314, and returns 3.14.
        return (double) Math.round(d * 100) / 100;
    }

    /**
     * Pads a single decimal digit to two. For example, "7.5" becomes "7.50". The input comes from
     * a double, so it always contains a dot and parts[1] exists.
     */
    public String shu(String s) {
        String[] parts = s.split("\\.");
        // A value such as "3.14" already has two digits and is returned unchanged.
        if (parts[1].length() < 2) {
            return s + "0";
        } else {
            return s;
        }
    }


}
