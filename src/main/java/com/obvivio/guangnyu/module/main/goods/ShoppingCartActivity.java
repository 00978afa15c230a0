/*
 * Shows the shopping cart held in the local greenDAO Goods table: the rows for the current user id
 * or for "-1". The user can select rows, see their total, and either check out or delete them.
 * onResume reloads the list through query(), then sends the goods ids to cartCheck; the reply
 * removes or refreshes local rows, and onComplete reloads the list again. The adapter reports
 * selection changes through onCheck and quantity changes through onjiajian, and both recompute the
 * total. The text of the ok button doubles as the mode flag, and the edit menu item switches it.
 */
package com.obvivio.guangnyu.module.main.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.obvivio.guangnyu.module.main.personal.PersonalCenterHttpMethods;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.main.shoppingCart.ShoppingCartAdapter;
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

public class ShoppingCartActivity extends AppCompatActivity implements ShoppingCartAdapter.onCheckListener {
    ListView lv_shopping_cart;
    TextView tv_sum_price;
    ShoppingCartAdapter shoppingCartAdapter;
    List<Goods> list;
    /**
     * Maps each list position to its selected flag; keys run from 0 to list size minus 1, so
     * positions must match list order. query() replaces it, and the adapter's onCheck swaps in the
     * adapter's own map.
     */
    HashMap<Integer, Boolean> isSelected = new HashMap<>();
    String[] striingxuan;
    private Button ok;
    private TextView tvSelectAll;
    private Toolbar toolbar;
    private ShoppingCartActivity context;
    private TextView tvTips;
    private SmoothCheckBox cb_select_all;
    private ConstraintLayout cl_no;
    private ConstraintLayout clSum;
    private TextView tvTitle;
    int delete = 0;
    private DaoSession daoSession;
    private GoodsDao goodsDao;
    /**
     * Set to 1 while cart sync updates a row; read and cleared in onComplete to choose the toast.
     */
    private int isChange = 0;
    /**
     * Set to 1 while cart sync deletes a row; read and cleared alongside isChange.
     */
    private int isDel = 0;


    /**
     * The cart is not loaded here, only in onResume, so it is refreshed each time the screen
     * returns. initView must come before initFreight because the freight callback writes into
     * tvTips.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.context = this;
        daoSession = GuangYuApp.context.getDaoSession();
        goodsDao = daoSession.getGoodsDao();
        StatusBarUtil.setStatusBar(this, true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        initView();
        initFreight();
    }

    private void initView() {
        tvSelectAll = findViewById(R.id.tv_select_all);
        cb_select_all = findViewById(R.id.cb_select_all);
        tv_sum_price = findViewById(R.id.tv_sum_price);
        cl_no = findViewById(R.id.cl_news_no);
        toolbar = findViewById(R.id.toolbar);
        // The top padding equals the status bar height, which keeps the toolbar content below the
        // status bar that StatusBarUtil configured.
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(this.context), 0, 0);
        tvTitle = findViewById(R.id.tvTitle);
        clSum = findViewById(R.id.cl_sum);
        ok = findViewById(R.id.bt_ok);
        tvTips = findViewById(R.id.tv_tips);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        tvTitle.setText("购物车");
        lv_shopping_cart = findViewById(R.id.lv_shopping_cart);
        list = new ArrayList<>();
        // The adapter gets this same list instance; query() clears and refills it in place rather
        // than replacing it, so the adapter keeps seeing current rows.
        shoppingCartAdapter = new ShoppingCartAdapter(this.context, list);
        shoppingCartAdapter.setListener(this);
        lv_shopping_cart.setAdapter(shoppingCartAdapter);
        // Toggles select-all by hand: if the box is checked it unchecks and marks every position
        // false, otherwise it checks and marks every position true. It then hands the map to the
        // adapter and redraws.
        cb_select_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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


        // Tapping the label runs the same toggle as tapping the checkbox.
        tvSelectAll.setOnClickListener(view -> {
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
                // The button text chooses the action: "结算" means checkout; any other text, such as
                // "删除" set by the edit menu, deletes the selected rows.
                if (ok.getText().toString().equals("结算")) {
                    // Checkout requires a logged-in user; otherwise a toast is shown and nothing
                    // else happens.
                    if (SPUtils.isLogin()) {

                    } else {
                        ToastUtil.shortToast("请先登录");
                        return;
                    }
                    Intent intent = new Intent(context, OrderPlaceActivity.class);
                    List<com.obvivio.guangnyu.entity.Goods> listGoodsIO = new ArrayList<>();
                    // Converts each selected database row into an entity Goods for the order
                    // screen. goodsnumber and goodsid are stored as strings and parsed here, so a
                    // non-numeric value throws NumberFormatException.
                    for (int i : isSelected.keySet()) {
                        if (isSelected.get(i)) {// 如果是选中的，则把数据取出

                            Goods goods = (Goods) shoppingCartAdapter.getItem(i);
                            com.obvivio.guangnyu.entity.Goods goodsIO = new com.obvivio.guangnyu.entity.Goods();
                            goodsIO.setNum(Integer.parseInt(goods.getGoodsnumber()));
                            goodsIO.setGoodsName(goods.getGoodsname());
                            goodsIO.setGoodsImg(goods.getGoodsimg());
                            goodsIO.setShopPrice(goods.getPrice());
                            goodsIO.setAttrString(goods.getGoodsshuxing());
                            goodsIO.setGoodsId(Long.parseLong(goods.getGoodsid()));
                            listGoodsIO.add(goodsIO);
                        }
                    }
                    // With nothing selected the click does nothing.
                    if (listGoodsIO.size() == 0) {
                        return;
                    }
                    // The selection travels to OrderPlaceActivity as one JSON string under the
                    // "list" extra.
                    intent.putExtra("list", JSON.toJSONString(listGoodsIO));
                    startActivity(intent);
                } else {
                    //删除
                    GoodsDao goodsDao = GuangYuApp.context.getDaoSession().getGoodsDao();
                    // Deletes each selected row from the table; query() then reloads the list and
                    // clears every selection.
                    for (int i = 0; i < list.size(); i++) {
                        if (isSelected.get(i)) {
                            goodsDao.delete(list.get(i));
                        }
                    }
                    query();
                }

            }
        });//结算

    }

    /**
     * Loads the rows whose Userid is the logged-in id or "-1", copies them into the shared list,
     * and marks every position unselected. It then shows either the list or the empty view, and
     * returns the shared list.
     */
    private List<Goods> query() {
        Query<Goods> query = goodsDao.queryBuilder().whereOr(GoodsDao.Properties.Userid.eq(SPUtils.getUserId()), GoodsDao.Properties.Userid.eq("-1")).build();


        striingxuan = new String[query.list().size()];
        isSelected = new HashMap<Integer, Boolean>();
        list.clear();
        for (int i = 0; i < query.list().size(); i++) {
            list.add(query.list().get(i));
            isSelected.put(i, false);

        }


        shoppingCartAdapter.setIsSelected(isSelected);
        shoppingCartAdapter.notifyDataSetChanged();


        // With zero rows the empty view shows and the list becomes INVISIBLE, so it still takes up
        // layout space; otherwise the empty view is GONE.
        if (shoppingCartAdapter.getCount() == 0) {
            cl_no.setVisibility(View.VISIBLE);
            lv_shopping_cart.setVisibility(View.INVISIBLE);
        } else {
            cl_no.setVisibility(View.GONE);
            lv_shopping_cart.setVisibility(View.VISIBLE);
        }
        return list;
    }

    /**
     * Requests the freight settings. A reply with status 0 is ignored; otherwise tvTips shows the
     * "manjian" and "yunfei" values from the reply object. Errors are ignored, which leaves the
     * tip text unchanged.
     */
    private void initFreight() {
        GoodsHttpMethods.getInstance().yunfei(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data data) {
                if (data.getStatus() == 0) {
                    return;
                }


                tvTips.setText("满" + data.getObject().getString("manjian") + "元，可免" + data.getObject().getString("yunfei") + "元运费");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Adapter callback on selection change. It adopts the adapter's map and sums price times
     * goodsnumber over the selected positions. Select-all is checked only when every position is
     * selected and there is at least one. Example: "12.5"×2 plus "3"×1, both selected, gives 28.0;
     * formatDouble1 keeps 28.0, and shu turns "28.0" into "28.00".
     */
    @Override
    public void onCheck(HashMap<Integer, Boolean> isselected) {
        int numselected = 0; // 记录选中数量
        double sum_price = 0.00; // 记录金额和
        this.isSelected = isselected;
        for (int i = 0; i < isselected.size(); i++) {
            if (isselected.get(i)) {
                numselected++;
                sum_price += Double.valueOf(list.get(i).getPrice()) * Integer.parseInt(list.get(i).getGoodsnumber());
            }
        }
        if (numselected == isselected.size() && numselected > 0) {
            cb_select_all.setChecked(true);
        } else {
            cb_select_all.setChecked(false);
        }
        sum_price = formatDouble1(sum_price);
        String sumText = "" + sum_price;// 精确2位
        String shownSum = shu(sumText);// 小数部分不足两位时补0
        tv_sum_price.setText(shownSum);

    }

    /**
     * Rounds to two decimals by scaling by 100: 3.456 becomes 345.6, which rounds to 346 and
     * divides back to 3.46. The cast to double comes before the division so it is not integer
     * division.
     */
    public static double formatDouble1(double d) {
        return (double) Math.round(d * 100) / 100;
    }

    /**
     * Pads a number string to two decimal places: "28.0" becomes "28.00", and "3.46" is unchanged.
     * The input must contain a '.', or index 1 of the split is out of bounds.
     */
    public String shu(String s) {
        String decimals = s.split("\\.")[1];// 将str从‘.'后面分开放到数组里

        if (decimals.length() < 2) {
            return s + "0";

        } else {

            return s;
        }
    }

    /**
     * Adapter callback on quantity change. It takes the adapter's list as this.list, so checkout
     * and delete use the new quantities. It then recomputes the total and the select-all state
     * from the current isSelected, the same way as onCheck.
     */
    @Override
    public void onjiajian(List<Goods> sum) {
        this.list = sum;
        int numselected = 0; // 记录选中数量
        double sum_price = 0.00; // 记录金额和
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                numselected++;
                sum_price += Double.valueOf(sum.get(i).getPrice()) * Integer.parseInt(sum.get(i).getGoodsnumber());
            }
        }
        if (numselected == isSelected.size() && isSelected.size() > 0) {
            cb_select_all.setChecked(true);
        } else {
            cb_select_all.setChecked(false);
        }
        sum_price = formatDouble1(sum_price);
        String sumText = "" + sum_price;// 精确2位


        String shownSum = shu(sumText);// 小数部分不足两位时补0
        tv_sum_price.setText(shownSum);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Returns true for every item, so the event counts as handled here.
        switch (menu.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.bar_edit:
                // The menu title acts as the state: "编辑" switches to delete mode by hiding the sum
                // bar and labelling the button "删除"; "完成" restores the sum bar and "结算".
                if (menu.getTitle().toString().equals("编辑")) {
                    menu.setTitle("完成");
                    clSum.setVisibility(View.INVISIBLE);
                    delete = 1;
                    ok.setText("删除");
                } else {

                    menu.setTitle("编辑");
                    clSum.setVisibility(View.VISIBLE);
                    delete = 0;
                    ok.setText("结算");
                }
                break;
        }
        return true;
    }

    /**
     * Reloads the cart, then syncs it with the server. Nothing is sent when the cart is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        query();
        List<Goods> list = query();
        if (list == null || list.size() == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the ids with commas; for ids 5 and 9 this builds "5,9,", and deleteCharAt removes
        // the last comma.
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i).getGoodsid());
            stringBuilder.append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("goodsid", stringBuilder.toString());
        params.put("goodstype", "2");
        PersonalCenterHttpMethods.getInstance().cartCheck(new Observer<Data<com.obvivio.guangnyu.entity.Goods>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Data<com.obvivio.guangnyu.entity.Goods> data) {
                if (data.getStatus() == 0) {
                    ToastUtil.shortToast(data.getMsg());
                } else {
                    List<com.obvivio.guangnyu.entity.Goods> goodsList = data.getList(com.obvivio.guangnyu.entity.Goods.class);

                    // Server entries are matched to local rows by position i, so the reply order
                    // has to follow the order of the ids sent.
                    for (int i = 0; i < goodsList.size(); i++) {
                        com.obvivio.guangnyu.entity.Goods goodsNew = goodsList.get(i);
                        Goods goodsOld = list.get(i);
                        // A returned goodsId of "-1" deletes the local row, and later fields are
                        // skipped.
                        if (goodsList.get(i).getGoodsId().toString().equals("-1")) {
                            Log.d("购物车", "删除商品");
                            goodsDao.delete(goodsOld);
                            isDel = 1;
                            continue;
                        }
                        //若规格也改变，则删除
                        if ((goodsList.get(i).getGoodsAttrs() != null && !goodsList.get(i).getGoodsAttrs().equals("") && (goodsOld.getGoodsIdAttr() != null) && !goodsOld.getGoodsIdAttr().equals("")   //参数都有值
                                && !goodsList.get(i).getGoodsAttrs().equals(goodsOld.getGoodsIdAttr()))) {
                            Log.d("购物车", "删除商品");
                            goodsDao.delete(goodsOld);
                            isDel = 1;
                            continue;
                        }
                        // Otherwise the name, price and image are compared one by one and
                        // overwritten with the server values, each change setting isChange.
                        if (!goodsOld.getGoodsname().equals(goodsNew.getGoodsName())) {
                            Log.d("购物车", "改变商品名称");
                            goodsOld.setGoodsname(goodsNew.getGoodsName());
                            isChange = 1;
                        }
                        if (!goodsOld.getPrice().equals(goodsNew.getShopPrice())) {
                            goodsOld.setPrice(goodsNew.getShopPrice());
                            Log.d("购物车", "改变商品价格");
                            isChange = 1;
                        }
                        // The server image is passed through StringUtils.delZhuanYi before both
                        // the compare and the store, so the stored form and the compared form
                        // match.
                        if (!goodsOld.getGoodsimg().equals(StringUtils.delZhuanYi(goodsNew.getGoodsImgWithOutBase()))) {
                            Log.d("购物车", "改变商品图片");
                            goodsOld.setGoodsimg(StringUtils.delZhuanYi(goodsNew.getGoodsImgWithOutBase()));
                            isChange = 1;
                        }
                        // Writes the row back even when no field changed.
                        goodsDao.update(goodsOld);


                    }

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            // Per the RxJava Observer contract this runs only after a successful stream, not after
            // onError. It picks the toast from the two flags, resets them for the next sync, and
            // reloads so deleted rows disappear and selections clear.
            @Override
            public void onComplete() {
                if (isChange == 1 && isDel == 1) {
                    ToastUtil.shortToast("购物车部分商品更新，失效商品已从购物车删除");
                } else if (isChange == 1) {
                    ToastUtil.shortToast("购物车部分商品更新");
                } else if (isDel == 1) {
                    ToastUtil.shortToast("失效商品已从购物车删除");
                }
                isChange = 0;
                isDel = 0;
                query();
            }
        }, params);
    }

    /**
     * Inflates the menu that holds the edit item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
