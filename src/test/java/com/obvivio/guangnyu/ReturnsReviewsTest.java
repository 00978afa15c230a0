/*
 * Robolectric tests drive the returns, exchanges and reviews screens from the Me tab against
 * `server.store`, which the test seeds directly and then inspects. Each test seeds orders with
 * `receivedOrder` or `returnOrder`, logs in, and opens a screen through `openFromMeTab`. It polls
 * with `waitFor` until rows appear, finds rows by their text with `rowWith`, and checks the toasts
 * and the Store fields the screens change. The shared `offline` flag is set around single taps so
 * that those requests fail, and it is cleared before later steps that must succeed.
 */
package com.obvivio.guangnyu;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.changeGoods.ChangeActivity;
import com.obvivio.guangnyu.module.main.personal.changeGoods.ChangeDetalisActivity;
import com.obvivio.guangnyu.module.main.personal.judge.AddJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.judge.JudgePicShowActivity;
import com.obvivio.guangnyu.module.main.personal.judge.MyJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.order.ApplyChangeActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import shop.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Returns and exchanges, and reviews (with photos, my reviews), each from the Me tab. */
public class ReturnsReviewsTest extends AppTestBase {

    /** A received order's return/exchange request from My orders; a choice and a reason are needed, once. */
    @Test
    public void applyForExchange() {
        // The order has one goods line, for SKU 401.
        Store.Order order = receivedOrder(401);
        logIn();
        OrderMainActivity orders = openFromMeTab(startApp(), R.id.cl_no_judge);
        View screen = orders.getWindow().getDecorView();
        waitFor("the order to review", () -> rowWith(screen, order.orderNo) != null);
        View row = rowWith(screen, order.orderNo);
        // The list is kept because this row drops out of it after the request; the list's adapter
        // is compared later to detect the reload.
        ListView list = (ListView) row.getParent();
        // On this screen the row's `bt_order_1` button opens the return/exchange form.
        click(row.findViewById(R.id.bt_order_1));
        ApplyChangeActivity apply = follow(orders);

        // The form checks its fields in order: with nothing chosen, the missing-choice toast comes
        // first; with only the choice made, the missing-reason toast follows. `returnGoods` still
        // being "0" shows that neither tap reached the store.
        click(apply.findViewById(R.id.bt_apply));
        assertEquals("请选择退货/换货", ShadowToast.getTextOfLatestToast());
        click(apply.findViewById(R.id.cl_exchange_goods));
        click(apply.findViewById(R.id.bt_apply));
        assertEquals("请填写退换货原因", ShadowToast.getTextOfLatestToast());
        assertEquals("0", order.returnGoods);

        ((EditText) apply.findViewById(R.id.et_problem)).setText("颜色不对，想换一个");
        // This request fails while `offline` is set, so the failure toast appears, the form stays
        // open and the store keeps "0".
        offline = true;
        click(apply.findViewById(R.id.bt_apply));
        offline = false;
        assertEquals("退换货申请失败~", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertEquals("0", order.returnGoods);
        // The same tap online succeeds. Because `cl_exchange_goods` was picked, the store records
        // `returnType` "2", an exchange, at stage "1".
        click(apply.findViewById(R.id.bt_apply));
        waitFor("the request", apply::isFinishing);
        assertEquals("1", order.returnGoods);
        assertEquals("2", order.returnType);
        assertEquals("颜色不对，想换一个", order.returnDescription);
        // A reload is detected by the list getting a new adapter object, after which the order no
        // longer appears as a row.
        Object before = list.getAdapter();
        returnResult(orders, apply);
        waitFor("the reloaded list", () -> list.getAdapter() != before);
        assertNull(rowWith(list, order.orderNo));

        // The same order a second time: the server refuses and the screen stays open.
        ApplyChangeActivity again = Robolectric.buildActivity(ApplyChangeActivity.class, apply.getIntent()).setup().get();
        click(again.findViewById(R.id.cl_return_goods));
        ((EditText) again.findViewById(R.id.et_problem)).setText("不想要了");
        click(again.findViewById(R.id.bt_apply));
        waitFor("the refusal", () -> "退换货申请失败~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals("2", order.returnType);
    }

    /** The untreated, processing and complete tabs, a request's details, and deleting a finished one. */
    @Test
    public void returnTabsAndDetails() {
        // There is one order per stage: stage 1 is a return, stage 2 an exchange, and stage 3 a
        // completed return.
        Store.Order untreated = returnOrder("1", "1", "尺码偏大");
        Store.Order processing = returnOrder("2", "2", "外包装破损");
        Store.Order done = returnOrder("3", "1", "不喜欢这个口味");
        logIn();
        ChangeActivity change = openFromMeTab(startApp(), R.id.cl_change);
        View screen = change.getWindow().getDecorView();
        // Only the rows of the first two tabs are expected before any tab is selected; the
        // complete tab's row is found only after tab 2 is selected.
        waitFor("the first two tabs", () -> rowWith(screen, untreated.orderNo) != null && rowWith(screen, processing.orderNo) != null);
        assertTrue(shows(rowWith(screen, untreated.orderNo), "退货"));
        assertTrue(shows(rowWith(screen, processing.orderNo), "换货"));
        assertNull(rowWith(screen, done.orderNo));

        // Tapping the row's `cl_main` area opens the details of the accepted exchange. The details
        // show the accepted-exchange notice and the reason stored by `returnOrder`.
        click(rowWith(screen, processing.orderNo).findViewById(R.id.cl_main));
        ChangeDetalisActivity details = follow(change);
        waitFor("the details", () -> shows(details.getWindow().getDecorView(), "商家已同意换货申请,请等待商家处理"));
        assertTrue(shows(details.getWindow().getDecorView(), "外包装破损"));

        ((TabLayout) change.findViewById(R.id.tl_main)).getTabAt(2).select();
        waitFor("the complete tab", () -> rowWith(screen, done.orderNo) != null);
        View row = rowWith(screen, done.orderNo);
        assertTrue(shows(row, "已完成"));
        // On a finished row, `bt_order_2` opens its details and `bt_order_1` deletes it. The kept
        // `row` view is reused for both taps.
        click(row.findViewById(R.id.bt_order_2));
        ChangeDetalisActivity doneDetails = follow(change);
        View shown = doneDetails.getWindow().getDecorView();
        waitFor("the finished details", () -> shows(shown, "退货成功"));
        assertTrue(shows(shown, "退货原因") && shows(shown, "不喜欢这个口味") && shows(shown, done.orderNo));

        click(row.findViewById(R.id.bt_order_1));
        waitFor("the deletion", () -> rowWith(screen, done.orderNo) == null);
        // Deleting sets the store order's `deleted` flag, and the row disappears from the tab.
        assertTrue(done.deleted);
    }

    /** With no network: the return tabs and My reviews stop loading and say so; the review screen stays. */
    @Test
    public void listsAndReviewScreenOffline() {
        // This order is used only at the end, to give the review screen an id.
        Store.Order order = receivedOrder(401);
        logIn();
        MainActivity main = startApp();
        // `offline` stays set for the rest of this test, so every load below fails.
        offline = true;
        ChangeActivity change = openFromMeTab(main, R.id.cl_change);
        ((TabLayout) change.findViewById(R.id.tl_main)).getTabAt(2).select();
        ViewGroup tabs = change.findViewById(R.id.vp_content);
        waitFor("the three tabs", () -> tabs.getChildCount() == 3);
        idle();
        assertFalse(shows(tabs, "加载中..."));
        assertEquals("获取订单列表失败", ShadowToast.getTextOfLatestToast());

        MyJudgeActivity mine = openFromMeTab(main, R.id.cl_my_judge);
        idle();
        assertFalse(shows(mine.getWindow().getDecorView(), "加载中..."));
        assertEquals("获取评价列表失败", ShadowToast.getTextOfLatestToast());

        // The review screen is built directly with the order id as a string extra, skipping the
        // order list that would itself fail to load offline.
        Intent review = new Intent().putExtra("id", String.valueOf(order.orderId));
        AddJudgeActivity judge = Robolectric.buildActivity(AddJudgeActivity.class, review).setup().get();
        idle();
        // With its goods never loaded, a submit leaves the screen open.
        click(judge.findViewById(R.id.bt_tijiao));
        assertFalse(judge.isFinishing());
    }

    /**
     * A review per goods of a received order (score, text, a photo through the picker, none for the other),
     * an empty text refused; then My reviews shows it with its photo, and the goods' review list shows it too.
     */
    @Test
    public void reviewWithPhotoThenMyReviews() throws Exception {
        // The order has two goods lines, for SKUs 401 and 601, which give one review row each.
        Store.Order order = receivedOrder(401, 601);
        logIn();
        MainActivity main = startApp();
        AddJudgeActivity judge = reviewFromMyOrders(main, order);
        RecyclerView rows = judge.findViewById(R.id.lv_comments);

        // Submitting before any text is entered is refused with the empty-content toast.
        click(judge.findViewById(R.id.bt_tijiao));
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());

        // The same bytes are compared with the stored upload below, which checks that the picked
        // file reaches the server byte for byte.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File file = new File(judge.getCacheDir(), "coffee.jpg");
        Files.write(file.toPath(), picture);
        addPhoto(judge, 0, file);
        // A row's `fl_comment` holds one view per photo plus the trailing add-photo tag, so one
        // photo gives 2 children.
        assertEquals(2, ((ViewGroup) row(rows, 0).findViewById(R.id.fl_comment)).getChildCount());
        // Tapping `ll_zhongping` sets this row's score; it is sent as `goodsScore` "1" and shown
        // by its label under My reviews.
        click(row(rows, 0).findViewById(R.id.ll_zhongping));
        ((EditText) row(rows, 0).findViewById(R.id.edt_content)).setText("冲泡方便，味道不错");
        // `row` needs a laid-out view holder, so the second row is scrolled into view and the
        // looper is idled first.
        rows.scrollToPosition(1);
        idle();
        ((EditText) row(rows, 1).findViewById(R.id.edt_content)).setText("碗很精致");
        click(judge.findViewById(R.id.bt_tijiao));
        waitFor("both reviews", judge::isFinishing);

        // Reviews are filtered by order id and kept in the order the store received them; the
        // first belongs to the row that had the photo.
        List<Store.Review> sent = server.store.reviews.stream().filter(v -> v.orderId == order.orderId).collect(Collectors.toList());
        assertEquals(2, sent.size());
        Store.Review coffee = sent.get(0);
        assertEquals(4, coffee.goodsId);
        assertEquals("1", coffee.goodsScore);
        assertEquals(1, coffee.images.size());
        // `images` holds upload keys, and `uploads` maps each key to the bytes received.
        assertArrayEquals(picture, server.store.uploads.get(coffee.images.get(0)));
        // The second row got neither a score tap nor a photo, so it is sent with score "0" and no
        // images.
        assertEquals("0", sent.get(1).goodsScore);
        assertTrue(sent.get(1).images.isEmpty());
        // After every goods line is reviewed, the order's status moves from the "3" given by
        // `receivedOrder` to "4".
        assertEquals("4", order.orderStatus);

        MyJudgeActivity mine = openFromMeTab(main, R.id.cl_my_judge);
        View reviews = mine.getWindow().getDecorView();
        waitFor("my reviews", () -> rowWith(reviews, "冲泡方便，味道不错") != null);
        View row = rowWith(reviews, "冲泡方便，味道不错");
        assertTrue(shows(row, "中评") && shows(row, "会**明") && shows(row, "速溶咖啡"));
        GridView pictures = row.findViewById(R.id.gv_judge_pic);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        // Tapping the first thumbnail opens the picture screen; its `url` extra is the fixed
        // prefix plus the stored upload key.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        JudgePicShowActivity shownPicture = follow(mine);
        assertEquals("http://shop.example/" + coffee.images.get(0), shownPicture.getIntent().getStringExtra("url"));

        click(row.findViewById(R.id.cl_judge_goods));
        // The goods page is started later than the tap, so the test waits until the next started
        // activity targets `GoodsDetailActivity` before `follow` takes it.
        waitFor("the goods page", () -> {
            Intent next = shadowOf(mine).peekNextStartedActivity();
            return next.getComponent() != null && next.getComponent().getClassName().equals(GoodsDetailActivity.class.getName());
        });
        GoodsDetailActivity goods = follow(mine);
        // On the goods page, `cl_judge_main` opens that goods' review list, which must include the
        // new review.
        click(goods.findViewById(R.id.cl_judge_main));
        GoodsJudgeActivity goodsReviews = follow(goods);
        waitFor("the goods' reviews", () -> shows(goodsReviews.getWindow().getDecorView(), "冲泡方便，味道不错"));
    }

    /**
     * Photos and then a text on each of two goods; each goods' review keeps its own text. The first goods'
     * photos open in the preview and a later pick adds to them; the second review failing, its row is left alone.
     */
    @Test
    public void reviewTextsStayWithTheirGoodsAfterPhotos() throws Exception {
        Store.Order order = receivedOrder(401, 601);
        logIn();
        AddJudgeActivity judge = reviewFromMyOrders(startApp(), order);
        RecyclerView rows = judge.findViewById(R.id.lv_comments);

        File file = new File(judge.getCacheDir(), "photo.jpg");
        // ImageIO encodes a 2×2 RGB image as jpg, and that file is picked for every photo below.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", file);
        String[] texts = {"坚果很新鲜，小包装方便带", "咖啡有点受潮结块"};
        // Row 0 gets two photos and row 1 gets one, each before its text, so the texts must
        // outlive the list updates that adding photos causes.
        for (int i = 0; i < 2; i++) {
            rows.scrollToPosition(i);
            idle();
            addPhoto(judge, i, i == 0 ? new File[]{file, file} : new File[]{file});
            ((EditText) row(rows, i).findViewById(R.id.edt_content)).setText(texts[i]);
        }
        rows.scrollToPosition(0);
        idle();
        ViewGroup tags = row(rows, 0).findViewById(R.id.fl_comment);
        // Children 0 and 1 are the two photos and child 2 is the add tag; tapping a photo shows a
        // preview dialog instead of the picker.
        click(tags.getChildAt(1).findViewById(R.id.iv_comment_image));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A later pick adds to the first row's photos: 3 photos plus the tag give 4 children.
        addPhoto(judge, 0, file);
        assertEquals(4, ((ViewGroup) row(rows, 0).findViewById(R.id.fl_comment)).getChildCount());

        // The tap and the setting of `offline` are done back to back, with no wait in between.
        judge.findViewById(R.id.bt_tijiao).performClick();
        offline = true; // from the second goods' review on
        waitFor("the second review failing", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        offline = false;
        idle();
        // After the failure, only the second goods' row is left in the list. Its text is entered
        // again before the retry.
        assertEquals(1, rows.getChildCount());
        assertTrue(shows(row(rows, 0), order.goods.get(1).goodsName));
        ((EditText) row(rows, 0).findViewById(R.id.edt_content)).setText(texts[1]);
        click(judge.findViewById(R.id.bt_tijiao));
        waitFor("both reviews", judge::isFinishing);

        // Each of the two stored reviews carries the text typed on its own goods' row.
        List<Store.Review> sent = server.store.reviews.stream().filter(v -> v.orderId == order.orderId).collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals(texts[0], sent.get(0).content);
        assertEquals(texts[1], sent.get(1).content);
    }

    // ---- helpers

    /** From the Me tab's to-review entry, opens the review screen of {@code order} and waits for a row per goods. */
    private static AddJudgeActivity reviewFromMyOrders(MainActivity main, Store.Order order) {
        // In this list, `bt_order_2` on an order's row opens the review screen, whereas
        // `bt_order_1` opens the return form.
        OrderMainActivity orders = openFromMeTab(main, R.id.cl_no_judge);
        View screen = orders.getWindow().getDecorView();
        waitFor("the order to review", () -> rowWith(screen, order.orderNo) != null);
        click(rowWith(screen, order.orderNo).findViewById(R.id.bt_order_2));
        AddJudgeActivity judge = follow(orders);
        RecyclerView rows = judge.findViewById(R.id.lv_comments);
        // The helper waits for both conditions: the adapter holds one item per goods line, and at
        // least one row is laid out so `row` can find it.
        waitFor("a row per goods", () -> rows.getAdapter().getItemCount() == order.goods.size() && rows.getChildCount() > 0);
        return judge;
    }

    /** Taps the add-photo tag of the shown row at {@code position} and returns {@code files} from the system's picker. */
    private static void addPhoto(AddJudgeActivity judge, int position, File... files) {
        // The add-photo tag is always the last child of the row's `fl_comment`.
        ViewGroup tags = row(judge.findViewById(R.id.lv_comments), position).findViewById(R.id.fl_comment);
        click(tags.getChildAt(tags.getChildCount() - 1).findViewById(R.id.iv_comment_image));
        // The picker must be requested with `ACTION_GET_CONTENT`. Its result carries the first
        // file both as `data` and as the first `ClipData` item, and any further files become extra
        // items. The result is delivered with `RESULT_OK` to the same intent that started the
        // picker.
        Intent pick = shadowOf(judge).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) picked.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent result = new Intent().setData(Uri.fromFile(files[0]));
        result.setClipData(picked);
        shadowOf(judge).receiveResult(pick, Activity.RESULT_OK, result);
        idle();
    }

    /** A received (reviewable, returnable) order of the demo account, one of each SKU. */
    private static Store.Order receivedOrder(long... skuIds) {
        // The order is built and added while holding the store's lock. `seq` is incremented first,
        // so each order gets a fresh id; for example, id 7 gives order number "T7".
        Store s = server.store;
        synchronized (s) {
            Store.Order o = new Store.Order();
            o.orderId = ++s.seq;
            o.userId = s.userByPhone(DEMO_PHONE).userId;
            o.orderNo = "T" + o.orderId;
            o.orderStatus = "3";
            o.goods = new ArrayList<>();
            for (long id : skuIds) {
                Store.Line l = new Store.Line();
                // Each line records the SKU id as `goodsId` and the goods' id as `productId`; its
                // name and first image come from the goods, and its price from the SKU. Each line
                // has a quantity of 1.
                Store.Goods g = s.goodsOfSku(id);
                l.goodsId = id;
                l.productId = g.id;
                l.goodsName = g.name;
                l.goodsImg = g.images.get(0);
                l.shopPrice = s.sku(id).price;
                l.goodsNum = 1;
                o.goods.add(l);
            }
            o.totalMoney = o.needPay = o.goods.get(0).shopPrice;
            o.orderFreight = "0.00";
            s.orders.add(o);
            return o;
        }
    }

    /** An order closed by a return ("1") or exchange ("2") request at stage returnGoods (1 submitted, 2 accepted, 3 done). */
    private static Store.Order returnOrder(String returnGoods, String returnType, String reason) {
        // The order is built with one goods line for SKU 201. Its status and return fields are
        // then overwritten under the same lock that `receivedOrder` uses.
        Store.Order o = receivedOrder(201);
        synchronized (server.store) {
            o.orderStatus = "5";
            o.returnGoods = returnGoods;
            o.returnType = returnType;
            o.returnDescription = reason;
            o.logTime = "2024-06-01 10:00:00";
        }
        return o;
    }

    /** Opens the Me tab and taps one of its entries, following into the screen it starts. */
    private static <T extends Activity> T openFromMeTab(MainActivity main, int entry) {
        // The helper switches to the Me tab first, so the entry view can be tapped.
        click(main.findViewById(R.id.cl_nav_personal_center));
        click(main.findViewById(entry));
        return follow(main);
    }

    /** The shown row of the outermost list below {@code v} that shows {@code text}, or null. */
    private static View rowWith(View v, String text) {
        // A shown `ListView`'s direct children are checked before any descent, so the outermost
        // matching list wins. Lists that are not shown are skipped, and only `ListView`s count, so
        // rows of a `RecyclerView` are never returned.
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        // The search is depth first through every `ViewGroup`, including a `ListView` whose own
        // rows matched nothing, and it returns the first match found.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * This returns the item view of a laid-out row. It is used only after scrolling to the
     * position and idling, so the view holder it reads is present.
     */
    private static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
