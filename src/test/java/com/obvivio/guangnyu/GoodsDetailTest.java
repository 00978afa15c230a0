/*
 * Robolectric tests for the goods detail screen, opened from the home tab, that check the screen
 * against the in-process shop server's store: its gallery and info, recommendation paging, the
 * spec popup with cart and buy-now, favourites, the QQ service link, share, coupons and reviews.
 * open() finds the goods by id in the home tab's newest blocks and follows the started activity.
 * specWindow() reopens the spec popup until its specs are loaded. find() locates a shown text view
 * by its text. Tests that change shared store data restore it afterwards in @After or in finally
 * blocks, under the store's lock.
 */
package com.obvivio.guangnyu;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsCouponActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.judge.JudgePicShowActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.view.MyZoomImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.plugins.RxJavaPlugins;

import shop.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail with its spec window, cart, buy now, favourite, service, share, coupons and reviews. */
public class GoodsDetailTest extends AppTestBase {
    /**
     * Copies of the demo account's history and favourites, taken before each test and put back
     * after it.
     */
    private final List<Long> history = new ArrayList<>(), favourites = new ArrayList<>();

    /** A logged-in detail view moves the goods to the top of the demo account's history: keep it for the others. */
    @Before
    public void keepDemoLists() {
        // Copies the elements rather than keeping the list, so the clear in restoreDemoLists
        // cannot empty the copy.
        history.addAll(server.store.user(1).history);
        favourites.addAll(server.store.user(1).favourites);
    }

    @After
    public void restoreDemoLists() {
        // Rewrites the lists under the store's lock, as the other store writes in these tests do.
        synchronized (server.store) {
            server.store.user(1).history.clear();
            server.store.user(1).history.addAll(history);
            server.store.user(1).favourites.clear();
            server.store.user(1).favourites.addAll(favourites);
        }
    }

    /** Starts the app and taps the goods in the home tab's newest blocks; waits until its name shows. */
    private static GoodsDetailActivity open(long goodsId) {
        MainActivity main = startApp();
        ListView blocks = main.findViewById(R.id.lv_recommend_list_1);
        // The blocks fill in only after the home data reply, so the adapter can still be null
        // here.
        waitFor("the newest goods", () -> blocks.getAdapter() != null && blocks.getCount() > 0);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request at start
        for (int i = 0; i < blocks.getCount(); i++) {
            // Builds each block's view to reach its horizontal goods list, since the block rows
            // need not be laid out yet.
            AdapterView<?> row = blocks.getAdapter().getView(i, null, blocks).findViewById(R.id.hor_list_view);
            for (int j = 0; j < row.getAdapter().getCount(); j++) {
                if (((com.obvivio.guangnyu.entity.Goods) row.getItemAtPosition(j)).getGoodsId() == goodsId) {
                    // The goods is clicked by position; no view is needed because the click reads
                    // the item from the adapter.
                    row.performItemClick(null, j, j);
                    waitFor("the detail screen", () -> shadowOf(main).peekNextStartedActivity() != null);
                    GoodsDetailActivity detail = follow(main);
                    // The expected name comes from the store, so the wait ends only when this
                    // goods' own data has loaded.
                    String name = server.store.goods(goodsId).name;
                    waitFor("the goods", () -> shows(detail.findViewById(R.id.tv_shopping_name), name));
                    return detail;
                }
            }
        }
        // Reached only when no block holds the id.
        throw new AssertionError("no goods " + goodsId + " on the home tab");
    }

    /** The shown TextView below {@code root} whose text is {@code text}. */
    private static TextView find(View root, String text) {
        // Hidden subtrees are skipped entirely, so a visible text under a GONE or INVISIBLE parent
        // is not found.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first match; it returns null
            // when nothing matches.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the bottom bar's add-cart or buy button and returns the spec window, reopened until the specs are in. */
    private static View specWindow(GoodsDetailActivity detail, int button) {
        // Each try closes the popup shown before, taps the button again and checks the spec tips
        // view. The tips view turns GONE once the specs are in, and only a popup opened after that
        // carries them.
        waitFor("the specs", () -> {
            PopupWindow shown = latestPopup(detail);
            if (shown != null) shown.dismiss();
            click(detail.findViewById(button));
            return latestPopup(detail).getContentView().findViewById(R.id.tv_guige_tips).getVisibility() == View.GONE;
        });
        return latestPopup(detail).getContentView();
    }

    private static PopupWindow latestPopup(GoodsDetailActivity detail) {
        // Reads from the application's shadow, so the result is the latest popup shown anywhere in
        // the app, which can also be the favourite tip.
        return shadowOf(detail.getApplication()).getLatestPopupWindow();
    }

    private static void tapAndWait(View window, String chip, String stock) {
        click(find(window, chip));
        // Waits for the stock label, which changes only after the reply for the chosen chip has
        // arrived.
        waitFor("stock " + stock, () -> shows(window.findViewById(R.id.tv_stock), "库存： " + stock));
    }

    private static List<Goods> cart() {
        // Loads all cart rows, whatever user id they carry.
        return GuangYuApp.context.getDaoSession().getGoodsDao().loadAll();
    }

    @Test
    public void pageShowsGalleryInfoFreightTipsAndTheDetailPage() {
        GoodsDetailActivity detail = open(7);
        View page = detail.getWindow().getDecorView();
        // The freight shows only once its own reply is in, so the checks below run against a fully
        // loaded page.
        waitFor("the freight", () -> shows(page, "10.00元"));
        // The banner's counter reads position over picture count: the first of two pictures.
        assertTrue(shows(detail.findViewById(R.id.main_banner), "1/2"));
        assertEquals("￥ 199.00", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(shows(page, "71人付款") && shows(page, "每单满99.00元包邮") && shows(page, server.store.tips));
        assertEquals(server.store.tips, Constant.tips);
        // The detail page's WebView is the first child of its container, and the shadow records
        // the last URL loaded into it.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.cl_detail_main)).getChildAt(0);
        assertEquals("http://shop.example/Home/Goods/detail/id/7.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void recommendationsPageOnAndOpenTheirGoods() {
        GoodsDetailActivity detail = open(7);
        RecyclerView recommend = detail.findViewById(R.id.lv_recommend);
        waitFor("the recommendations", () -> recommend.getAdapter() != null);
        // the same top category first, the product itself left out
        assertEquals(6, recommend.getAdapter().getItemCount());
        assertTrue(shows(recommend.getChildAt(0), "不粘炒锅"));
        detail.findViewById(R.id.sv_detail).scrollTo(0, Integer.MAX_VALUE);
        idle();
        pullUp(detail.findViewById(R.id.refreshLayout));
        // The second page adds two goods, 6 + 2 = 8, and the goods on the checked name is still
        // not among them.
        waitFor("the second page", () -> recommend.getAdapter().getItemCount() == 8);
        assertFalse(shows(recommend, "纯棉四件套"));
        detail.findViewById(R.id.sv_detail).scrollTo(0, Integer.MAX_VALUE);
        idle();
        pullUp(detail.findViewById(R.id.refreshLayout));
        // A third pull finds no more goods and shows the end tip.
        waitFor("the end", () -> shows(detail.findViewById(R.id.tv_bottom_tips), "滑到底了哦~"));

        click(recommend.getChildAt(0).findViewById(R.id.cl_root));
        waitFor("the goods", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // Opening another goods finishes this screen, so only one detail screen stays in the
        // stack.
        assertTrue(detail.isFinishing());
        GoodsDetailActivity next = follow(detail);
        waitFor("its name", () -> shows(next.findViewById(R.id.tv_shopping_name), "不粘炒锅"));
    }

    @Test
    public void specWindowPricesTheChosenCombinationAndAddsItToTheCart() {
        GoodsDetailActivity detail = open(7);
        View window = specWindow(detail, R.id.cl_bottom_2);
        // With nothing chosen, the stock shown is the goods' total of 21.
        assertTrue(shows(window, "库存： 21"));
        click(window.findViewById(R.id.bt_ok)); // nothing chosen: no price yet, nothing happens
        assertNull(ShadowToast.getTextOfLatestToast());
        tapAndWait(window, "1.8m", "5"); // a part of a combination: the stock of what it leaves open
        click(window.findViewById(R.id.bt_ok));
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        // Light grey with 1.8m is a combination with stock 0; its price shows as a dash, and
        // buying it gives the out-of-stock note.
        tapAndWait(window, "浅灰", "0");
        assertEquals("——", ((TextView) window.findViewById(R.id.tv_price)).getText().toString());
        click(window.findViewById(R.id.bt_ok));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());

        tapAndWait(window, "米白", "5");
        // Off-white with 1.8m is priced at 229.00 with stock 5.
        assertEquals("￥ 229.00", ((TextView) window.findViewById(R.id.tv_price)).getText().toString());
        click(window.findViewById(R.id.iv_add));
        click(window.findViewById(R.id.iv_add));
        // The amount starts at 1: plus, plus, minus gives 2.
        click(window.findViewById(R.id.iv_reduce));
        click(window.findViewById(R.id.bt_ok));
        assertEquals("添加购物车成功~", ShadowToast.getTextOfLatestToast());
        assertFalse(latestPopup(detail).isShowing());
        Goods row = cart().get(0);
        // The row stores the combination's SKU id (702), not the product id 7.
        assertEquals("702", row.getGoodsid());
        assertEquals("2", row.getGoodsnumber());
        assertEquals("229.00", row.getPrice());
        // The spec text joins each attribute name and its chosen value, in the order the
        // attributes are listed.
        assertEquals("颜色：米白，尺寸：1.8m", row.getGoodsshuxing());
        // No logIn yet, so the row goes in under the guest id "-1", and the badge counts that one
        // row.
        assertEquals("-1", row.getUserid());
        assertEquals(1, detail.badge.getBadgeNumber());

        // the same combination again raises the amount of its row
        View again = specWindow(detail, R.id.cl_bottom_2);
        // The reopened window starts over: off-white alone leaves the size open and shows 14, then
        // 1.8m narrows the stock to 5.
        tapAndWait(again, "米白", "14");
        tapAndWait(again, "1.8m", "5");
        click(again.findViewById(R.id.bt_ok));
        assertEquals(1, cart().size());
        // The matching row's amount grows by the default 1, from 2 to 3, instead of a second row
        // being added.
        assertEquals("3", cart().get(0).getGoodsnumber());
    }

    @Test
    public void buyNowAsksForLoginThenOpensTheOrderScreen() {
        GoodsDetailActivity guest = open(2); // no specs: priced as soon as the window opens
        View window = specWindow(guest, R.id.cl_bottom_3);
        // The button does nothing until the price reply is in; the stock shows the same 50 before it.
        waitFor("the login note", () -> {
            click(window.findViewById(R.id.bt_ok));
            return "请先登录~".equals(ShadowToast.getTextOfLatestToast());
        });
        // A guest's buy-now starts the login screen after the note.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        logIn();
        GoodsDetailActivity detail = open(2);
        View buy = specWindow(detail, R.id.cl_bottom_3);
        waitFor("the price", () -> shows(buy, "库存： 50"));
        // One plus takes the amount from 1 to 2, which the order line carries.
        click(buy.findViewById(R.id.iv_add));
        // The button does nothing until the spec's price reply is in.
        waitFor("the order screen started", () -> {
            click(buy.findViewById(R.id.bt_ok));
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(detail).peekNextStartedActivity();
        assertEquals(OrderPlaceActivity.class.getName(), intent.getComponent().getClassName());
        com.obvivio.guangnyu.entity.Goods line = JSON.parseArray(intent.getStringExtra("list"), com.obvivio.guangnyu.entity.Goods.class).get(0);
        // Goods 2 has no specs; the order line carries SKU id 201 with its price.
        assertEquals(201L, (long) line.getGoodsId());
        assertEquals(2, (int) line.getNum());
        assertEquals("29.90", line.getShopPrice());
        OrderPlaceActivity order = follow(detail);
        waitFor("the order screen", () -> shows(order.getWindow().getDecorView(), "香辣牛肉干"));
        // Buy-now goes straight to the order screen and leaves the cart table untouched.
        assertTrue(cart().isEmpty());
    }

    @Test
    public void favouriteGoesOnAndOffForALoggedInUser() {
        GoodsDetailActivity guest = open(5);
        click(guest.findViewById(R.id.iv_collection));
        assertEquals("请先登录再添加收藏~", ShadowToast.getTextOfLatestToast());

        logIn();
        GoodsDetailActivity detail = open(5);
        // The specs' reply rebuilds the screen's one popup field, which the tip's timer closes: it comes in first.
        specWindow(detail, R.id.cl_bottom_2);
        latestPopup(detail).dismiss();
        // This is the store's own list, so the waits below see the server's changes as they
        // happen.
        List<Long> starred = server.store.user(1).favourites;
        ImageView icon = detail.findViewById(R.id.iv_collection);
        assertFalse(starred.contains(5L));
        // The shadow records which drawable resource the icon was last built from.
        assertEquals(R.drawable.un_collection, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(icon);
        waitFor("the favourite", () -> starred.contains(5L));
        waitFor("the tip", () -> latestPopup(detail) != null && latestPopup(detail).isShowing()
                && shows(latestPopup(detail).getContentView(), "此商品收藏成功"));
        PopupWindow tip = latestPopup(detail);
        assertEquals(R.drawable.collection_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The tip closes by itself, and its timer must run out before the second tap.
        waitFor("the tip to close", () -> !tip.isShowing());
        click(icon);
        waitFor("the favourite removed", () -> !starred.contains(5L));
        waitFor("the icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.un_collection);
    }

    @Test
    public void serviceOpensTheQqChatWhenQqIsInstalled() {
        GoodsDetailActivity detail = open(7);
        click(detail.findViewById(R.id.cl_service));
        // Without QQ installed the first tap gives only the install note.
        waitFor("the QQ note", () -> "请安装QQ客户端".equals(ShadowToast.getTextOfLatestToast()));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Registers the QQ package with the shadow package manager, so the next tap finds it and
        // starts a VIEW intent.
        shadowOf(detail.getPackageManager()).installPackage(qq);
        click(detail.findViewById(R.id.cl_service));
        waitFor("the chat", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat URI carries the store's service number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + server.store.serviceQq + "&version=1", chat.getDataString());
    }

    @Test
    public void shareGoesAheadOnceTheShareLinkIsIn() {
        GoodsDetailActivity detail = open(7);
        // the share window (a stand-in that shows nothing) opens without the "loading" note once goodsShare answered
        waitFor("the share link", () -> {
            // The toast record is cleared on each try, so null means this tap raised no note.
            ShadowToast.reset();
            click(detail.findViewById(R.id.iv_share));
            return ShadowToast.getTextOfLatestToast() == null;
        });
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void shareBeforeTheGoodsIsInWaitsForIt() {
        // The goods' own reply (the screen's first call) is dropped, so the share link comes in first.
        BiFunction<Observable, Observer, Observer> calls = (BiFunction) RxJavaPlugins.getOnObservableSubscribe();
        AtomicBoolean dropped = new AtomicBoolean();
        // The first subscription to an observeOn source gets an observer that ignores everything,
        // so that reply never reaches the screen. Every later subscription keeps its own observer.
        RxJavaPlugins.setOnObservableSubscribe((source, observer) -> calls.apply(source,
                source instanceof ObservableObserveOn && dropped.compareAndSet(false, true)
                        ? new LambdaObserver<Object>(v -> { }, e -> { }, () -> { }, d -> { }) : observer));
        try {
            // The screen is built directly with the id as a string extra, which skips the home tab
            // and its own observeOn subscriptions.
            GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("id", "7")).setup().get();
            waitFor("the share link", () -> {
                click(detail.findViewById(R.id.iv_share));
                // Sharing while the goods is still unknown gives the loading note instead of the
                // share window.
                return "商品信息加载中~".equals(ShadowToast.getTextOfLatestToast());
            });
        } finally {
            // Puts the saved hook back even when the wait fails, so the other tests run with their
            // normal hook.
            RxJavaPlugins.setOnObservableSubscribe((BiFunction) calls);
        }
    }

    @Test
    public void couponsAndReviewsThatFailToLoadSaySo() {
        GoodsDetailActivity detail = open(1);
        waitFor("the coupon row", () -> shows(detail.findViewById(R.id.tv_get_coupon), "领券"));
        // While offline is set, requests fail; it is cleared again at the end of the test.
        offline = true;
        click(detail.findViewById(R.id.cl_coupon));
        GoodsCouponActivity coupons = follow(detail);
        waitFor("no coupons", () -> coupons.findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        // On a failed load, the loading text is hidden and the empty view shows.
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_load).getVisibility());
        click(detail.findViewById(R.id.cl_judge_main));
        follow(detail);
        waitFor("the note", () -> "获取评价列表失败".equals(ShadowToast.getTextOfLatestToast()));
        offline = false;
    }

    @Test
    public void couponsOfTheGoodsListAndOneIsClaimed() {
        logIn();
        GoodsDetailActivity detail = open(1);
        waitFor("the coupon row", () -> shows(detail.findViewById(R.id.tv_get_coupon), "领券"));
        click(detail.findViewById(R.id.cl_coupon));
        GoodsCouponActivity coupons = follow(detail);
        ListView list = coupons.findViewById(R.id.lv_coupon);
        waitFor("the coupons", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount()); // store-wide and food, not the expired one
        View owned = list.getAdapter().getView(0, null, list), free = list.getAdapter().getView(1, null, list);
        assertTrue(shows(owned, "全场通用") && shows(owned, "已领取"));
        assertTrue(shows(free, "食品生鲜可用"));
        Store.Coupon coupon = server.store.coupon(3);
        // The claim count is kept so the finally block can put it back.
        int claimed = coupon.claimed;
        try {
            click(find(free, "立即领取"));
            waitFor("the claim", () -> shows(free, "已领取"));
            assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
            // A claim raises the coupon's claimed count by one and adds a user coupon for user 1
            // and coupon 3.
            assertEquals(claimed + 1, coupon.claimed);
            assertTrue(server.store.userCoupon(1, 3) != null);
        } finally { // give the demo account's coupon back
            synchronized (server.store) {
                // Removes the claimed user coupon and resets the count, so the demo account can
                // claim it again in a later run.
                server.store.userCoupons.removeIf(u -> u.userId == 1 && u.youhuiid == 3);
                coupon.claimed = claimed;
            }
        }
    }

    @Test
    public void reviewsShowOnThePageInTheFullListByPagesAndTheirPhotosOpen() {
        List<Store.Review> added = new ArrayList<>(); // six older neutral reviews: seven in all, two pages of the full list
        for (int i = 1; i <= 6; i++) {
            Store.Review r = new Store.Review();
            // Ids 9001 to 9006, which the finally block removes again.
            r.id = 9000 + i;
            r.userId = 1;
            r.goodsId = 7;
            r.goodsScore = "1";
            r.content = "还行" + i;
            r.createTime = "2023-01-0" + i + " 10:00:00";
            added.add(r);
        }
        synchronized (server.store) {
            server.store.reviews.addAll(added);
        }
        try {
            GoodsDetailActivity detail = open(7);
            View first = detail.findViewById(R.id.cl_judge_main);
            // The page header counts 1 existing review plus the 6 added ones, 7 in all.
            waitFor("the first reviews", () -> shows(first, "宝贝评价（7）"));
            // The page shows the newest added review, "还行6", alongside the existing one.
            assertTrue(shows(first, "好评 1") && shows(first, "会**明") && shows(first, "面料柔软舒服，做工很好") && shows(first, "还行6"));
            ((AdapterView<?>) detail.findViewById(R.id.gv_judge_pic)).performItemClick(null, 0, 0);
            // A tap on a review photo opens the photo screen with the photo's full URL.
            JudgePicShowActivity photo = follow(detail);
            assertTrue(photo.findViewById(R.id.iv_img_show) instanceof MyZoomImageView);
            assertEquals("http://shop.example/Upload/comment/1_1.jpg", photo.getIntent().getStringExtra("url"));

            click(first);
            GoodsJudgeActivity all = follow(detail);
            ListView list = all.findViewById(R.id.lv_judge_list);
            waitFor("the reviews", () -> list.getAdapter() != null);
            View row = list.getAdapter().getView(0, null, list);
            for (String text : new String[]{"好评", "会**明", "2024-04-24 21:00:00", "面料柔软舒服，做工很好", "颜色：米白，尺寸：1.5m"}) {
                assertTrue(text, shows(row, text));
            }
            // The second row is the newest added review, whose score "1" shows as neutral.
            assertTrue(shows(list.getAdapter().getView(1, null, list), "中评"));
            ((AdapterView<?>) row.findViewById(R.id.gv_judge_pic)).performItemClick(null, 0, 0);
            assertEquals("http://shop.example/Upload/comment/1_1.jpg", shadowOf(all).getNextStartedActivity().getStringExtra("url"));
            // Scrolling to the last row asks for the next page.
            list.setSelection(list.getCount() - 1); // to the end: the next page
            waitFor("the second page", () -> list.getCount() > 6);
            idle();
            // The first page holds 6 reviews, and the second adds the remaining 1.
            assertEquals(7, list.getCount());
            // The last row is the oldest added review, "还行1".
            assertTrue(shows(list.getAdapter().getView(6, null, list), "还行1"));
        } finally {
            synchronized (server.store) {
                server.store.reviews.removeAll(added);
            }
        }
    }
}
