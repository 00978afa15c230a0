/*
 * Robolectric tests for the cart list in the main window's cart tab, the cart screen reached from
 * a goods detail, and the sample database screen; each checks both what the views show and what
 * the GoodsDao table holds. Each test seeds rows through row(), starts the app with the base class
 * helpers, then taps views and waits on server replies with waitFor. openCart and tap both end
 * with idle(), so the assertions that follow see the list after its redraw. Rows under user "-1"
 * belong to no login, and the third test shows logIn hands them to the user.
 */
package com.obvivio.guangnyu;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.dbshili.Main2Activity;
import com.obvivio.guangnyu.module.main.goods.ShoppingCartActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.main.shoppingCart.ShoppingCartAdapter;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (its tab and the cart screen of the goods detail) and the local database sample screen. */
public class CartTest extends AppTestBase {

    @Test
    public void cartTabSelectsRowsChangesAmountsTotalsAndChecksOut() {
        logIn();
        GoodsDao dao = dao();
        // The first row carries the spec key "3_500g", which row() turns into spec text; the
        // second has no spec, so its text stays empty.
        dao.insert(row("1", "101", "1", "每日坚果礼盒", "59.90", "1", "3_500g"));
        dao.insert(row("1", "201", "2", "香辣牛肉干", "29.90", "2", ""));
        MainActivity main = startApp();
        View cart = openCart(main);
        ListView rows = cart.findViewById(R.id.lv_shopping_cart);
        SmoothCheckBox all = cart.findViewById(R.id.cb_select_all);
        TextView total = cart.findViewById(R.id.tv_sum_price);
        // The badge counts rows, not pieces: two rows give 2, although the amounts add up to 1 + 2
        // = 3.
        assertEquals(2, main.badge.getBadgeNumber());
        assertTrue(shows(rows, "每日坚果礼盒") && shows(rows, "￥29.90"));

        // A tap on a row's box, then one beside the box in its check area: both select.
        tap(rows.getChildAt(0).findViewById(R.id.cb_select_goods), 0.5f, 0.5f);
        // Only the first row is selected, so the total is its price times its amount: 1 × 59.90 =
        // 59.90. Select-all stays off while a row is unselected.
        assertTrue(((SmoothCheckBox) rows.getChildAt(0).findViewById(R.id.cb_select_goods)).isChecked());
        assertEquals("59.90", total.getText().toString());
        assertFalse(all.isChecked());
        // The tap lands at a tenth of the row's height, in the check area beside the box rather
        // than on the box itself.
        tap(rows.getChildAt(1).findViewById(R.id.cl_item_goods_main), 0.5f, 0.1f);
        assertTrue(((SmoothCheckBox) rows.getChildAt(1).findViewById(R.id.cb_select_goods)).isChecked());
        // Both rows are now selected: 59.90 + 2 × 29.90 = 119.70, and select-all turns on by
        // itself.
        assertEquals("119.70", total.getText().toString());
        assertTrue(all.isChecked());

        // Amounts: plus on the first row, minus on the second stops at 1; each is kept in the table. An emptied field counts as 1.
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_shopping_cartnumber)).setText("");
        // Plus on the emptied field counts from 1, so it gives 2.
        click(rows.getChildAt(0).findViewById(R.id.iv_shopping_cartadd));
        // Minus takes the second row from 2 to 1. After its field is emptied, minus again still
        // leaves 1 and goes no lower.
        click(rows.getChildAt(1).findViewById(R.id.iv_shopping_cartjian));
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_shopping_cartnumber)).setText("");
        click(rows.getChildAt(1).findViewById(R.id.iv_shopping_cartjian));
        assertEquals("2", ((EditText) rows.getChildAt(0).findViewById(R.id.et_shopping_cartnumber)).getText().toString());
        assertEquals("1", ((EditText) rows.getChildAt(1).findViewById(R.id.et_shopping_cartnumber)).getText().toString());
        // The amounts are read back from the table by SKU id, which shows that each button press
        // writes through to the database.
        assertEquals("2", dao.queryBuilder().where(GoodsDao.Properties.Goodsid.eq("101")).unique().getGoodsnumber());
        assertEquals("1", dao.queryBuilder().where(GoodsDao.Properties.Goodsid.eq("201")).unique().getGoodsnumber());
        // 2 × 59.90 + 1 × 29.90 = 149.70.
        assertEquals("149.70", total.getText().toString());

        // Select all off and on again, then check out both rows.
        click(all);
        // Unselecting all clears the sum to "0.00" rather than to an empty text.
        assertEquals("0.00", total.getText().toString());
        // The label beside the box toggles select-all too.
        click(cart.findViewById(R.id.tv_select_all));
        assertEquals("149.70", total.getText().toString());
        click(cart.findViewById(R.id.bt_ok));
        // Peek leaves the intent queued, so follow(main) can still start the order screen from it.
        Intent order = shadowOf(main).peekNextStartedActivity();
        assertEquals(OrderPlaceActivity.class.getName(), order.getComponent().getClassName());
        // The "list" extra is a JSON array of the entity Goods class, not the database row class;
        // each line carries the SKU id and amount.
        List<com.obvivio.guangnyu.entity.Goods> lines = JSON.parseArray(order.getStringExtra("list"), com.obvivio.guangnyu.entity.Goods.class);
        assertEquals(2, lines.size());
        HashMap<Long, Integer> amounts = new HashMap<>();
        // The lines are keyed by goods id, so the checks do not depend on the order of the lines.
        for (com.obvivio.guangnyu.entity.Goods g : lines) amounts.put(g.getGoodsId(), g.getNum());
        assertEquals(Integer.valueOf(2), amounts.get(101L));
        assertEquals(Integer.valueOf(1), amounts.get(201L));
        View placed = follow(main).getWindow().getDecorView();
        waitFor("the order screen's goods", () -> shows(placed, "每日坚果礼盒") && shows(placed, "香辣牛肉干"));
    }

    @Test
    public void cartOfGoodsDetailTakesServerChangesAndDeletesSelectedRows() {
        GoodsDao dao = dao();
        dao.insert(row("-1", "101", "1", "每日坚果礼盒", "49.90", "1", "3_500g"));   // price raised since
        dao.insert(row("-1", "1001", "10", "旧款保温杯", "49.00", "1", ""));         // off the shelf now
        dao.insert(row("-1", "501", "5", "不粘炒锅", "129.00", "1", "4_30cm"));     // its spec is gone
        // No logIn here: the rows under "-1" are the guest's cart.
        MainActivity main = startApp();
        RecyclerView promoted = main.findViewById(R.id.lv_recommend_list_2);
        waitFor("the promoted goods", () -> promoted.getChildCount() > 0 && shows(promoted.getChildAt(0), "每日坚果礼盒"));
        // Drops the permission request so that the peek at the detail start sees only the detail
        // screen.
        forgetStarted(main);
        click(promoted.getChildAt(0));
        waitFor("the goods detail", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = follow(main);
        // This bottom-bar entry opens ShoppingCartActivity.
        click(detail.findViewById(R.id.cl_bottom_1));
        ShoppingCartActivity cart = follow(detail);

        waitFor("the cart check", () -> "购物车部分商品更新，失效商品已从购物车删除".equals(ShadowToast.getTextOfLatestToast()));
        List<Goods> left = dao.loadAll();
        // The server check deletes the off-shelf row and the row whose spec is gone, and raises
        // the kept row from 49.90 to 59.90.
        assertEquals(1, left.size());
        assertEquals("59.90", left.get(0).getPrice());
        ListView rows = cart.findViewById(R.id.lv_shopping_cart);
        assertEquals(1, rows.getCount());
        assertTrue(shows(rows, "￥59.90"));

        // Nothing selected: checking out opens nothing.
        forgetStarted(cart);
        click(cart.findViewById(R.id.bt_ok));
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Edit mode: the button deletes the selected rows.
        Toolbar bar = cart.findViewById(R.id.toolbar);
        // The handler is called directly with the toolbar's menu item rather than through a click
        // on the menu.
        cart.onOptionsItemSelected(bar.getMenu().findItem(R.id.bar_edit));
        assertEquals("删除", ((TextView) cart.findViewById(R.id.bt_ok)).getText().toString());
        tap(rows.getChildAt(0).findViewById(R.id.cb_select_goods), 0.5f, 0.5f);
        click(cart.findViewById(R.id.bt_ok));
        assertEquals(0, dao.count());
        // Once the last row is deleted, the empty-cart view shows.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cl_news_no).getVisibility());
    }

    @Test
    public void guestCheckoutAsksForLoginAndTheGuestRowsMoveToTheUser() {
        GoodsDao dao = dao();
        // A guest row with amount 3 at 29.90 sums to 89.70 when selected.
        dao.insert(row("-1", "201", "2", "香辣牛肉干", "29.90", "3", ""));
        MainActivity guest = startApp();
        View cart = openCart(guest);
        forgetStarted(guest);
        tap(((ListView) cart.findViewById(R.id.lv_shopping_cart)).getChildAt(0).findViewById(R.id.cb_select_goods), 0.5f, 0.5f);
        assertEquals("89.70", ((TextView) cart.findViewById(R.id.tv_sum_price)).getText().toString());
        click(cart.findViewById(R.id.bt_ok));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        // Logging in rewrites the guest rows to the server's id for the demo phone and keeps their
        // amount.
        logIn();
        Goods moved = dao.loadAll().get(0);
        assertEquals(String.valueOf(server.store.userByPhone(DEMO_PHONE).userId), moved.getUserid());
        assertEquals("3", moved.getGoodsnumber());
        MainActivity user = startApp();
        View userCart = openCart(user);
        // The badge now counts the one moved row.
        assertEquals(1, user.badge.getBadgeNumber());
        assertTrue(shows(userCart.findViewById(R.id.lv_shopping_cart), "香辣牛肉干"));
    }

    @Test
    public void databaseSampleScreenAddsUpdatesDeletesAndListsRowsThroughTheDaoSession() {
        // The sample screen is built on its own, without the main window or a login.
        Main2Activity sample = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ListView list = sample.findViewById(R.id.lv_shopchar);
        // Each add inserts a row with the same fixed name, so two taps give two rows.
        click(sample.findViewById(R.id.bt_add));
        click(sample.findViewById(R.id.bt_add));
        assertEquals(2, dao().queryBuilder().where(GoodsDao.Properties.Goodsname.eq("金龙油  食用油  葵花籽  食用调和油  5L装")).count());
        // Update sets the second row's amount to 2, and the list item shows it as the name
        // followed by "× 2".
        click(sample.findViewById(R.id.bt_update));
        assertEquals("金龙油  食用油  葵花籽  食用调和油  5L装 × 2", list.getAdapter().getItem(1));
        assertEquals("2", dao().loadAll().get(1).getGoodsnumber());
        // Delete leaves a single row, and that row still has amount "1".
        click(sample.findViewById(R.id.bt_delete));
        assertEquals(1, dao().count());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", dao().loadAll().get(0).getGoodsnumber());
    }

    private static GoodsDao dao() {
        // Fetches the DAO from the app's DaoSession on every call; the DAO is not kept between
        // tests.
        return GuangYuApp.context.getDaoSession().getGoodsDao();
    }

    /** A cart row as the goods detail's add-to-cart stores it (SKU id, product id, spec key). */
    private static Goods row(String user, String sku, String product, String name, String price, String amount, String spec) {
        // Keeps what follows the first '_' of the spec key: "3_500g" gives the spec prefix
        // followed by "500g". An empty key gives empty text.
        String text = spec.isEmpty() ? "" : "规格：" + spec.substring(spec.indexOf('_') + 1);
        // The image path is built from the product id, so product "1" gives
        // "Upload/goods/1-1.jpg".
        return new Goods(null, sku, product, user, name, price, amount, text, spec, "Upload/goods/" + product + "-1.jpg");
    }

    /** Drops the activities asked for so far (the main window's start asks for permissions). */
    private static void forgetStarted(Activity activity) {
        // getNextStartedActivity removes the head of the queue, so the loop ends once the queue is
        // empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // each call drops one
        }
    }

    /** Taps the cart tab and waits until the server's price check has been folded into the rows. */
    private static View openCart(MainActivity main) {
        main.cart.performClick();
        // Keeps a reference to the current selection map. The adapter swaps in a new map once the
        // server's check is in, so a change of reference marks the end of the wait.
        HashMap<Integer, Boolean> shown = ShoppingCartAdapter.getIsSelected();
        waitFor("the cart check", () -> ShoppingCartAdapter.getIsSelected() != shown);
        // Lets the list lay out its rows before the caller reads the children.
        idle();
        return main.cartFragment.getView();
    }

    /** A finger down and up at a point of the view given as fractions of its size, through its window. */
    private static void tap(View target, float fx, float fy) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Window coordinates from fractions of the view's size: a view at (100, 200) of 40 × 40
        // tapped at 0.5, 0.5 gets (120, 220).
        float x = at[0] + target.getWidth() * fx, y = at[1] + target.getHeight() * fy;
        View root = target.getRootView();
        long t = SystemClock.uptimeMillis();
        // The event goes through the root view, so parents that handle touches in their area (such
        // as a row's check area) see it just as a finger would.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 60 ms after the down event, which keeps the gesture a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
