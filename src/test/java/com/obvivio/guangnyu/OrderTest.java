/*
 * Robolectric tests drive order placement, payment and the my-orders screens against the shop
 * server's store, which the helpers edit under its lock. Each test creates its own user with
 * newUser. It then either puts cart rows into the app's local Goods table or places orders through
 * the server's createOrder endpoint, logs in and works through the screens. start drains the
 * activities the main screen launched by itself. follow and controllerFor take the next activity
 * that was started, and waitFor polls until data loaded in the background shows up. Results are
 * read from toasts, from view texts and from the Store.Order objects the server keeps, and the
 * offline flag is set around taps to make requests fail.
 */
package com.obvivio.guangnyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.entity.OrderItem;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.personal.address.EditAddressActivity;
import com.obvivio.guangnyu.module.main.personal.address.MyAddressActivity;
import com.obvivio.guangnyu.module.main.personal.judge.AddJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.order.ApplyChangeActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderMainActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderdetailsActivity;
import com.obvivio.guangnyu.module.main.personal.order.PayOkActivity;
import com.obvivio.guangnyu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import q.rorbin.badgeview.Badge;
import shop.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing an order (cart check-out, buy now) and paying, where both payments answer unpaid; my orders by state.
 * Each test uses an account of its own, so the demo account's orders, coupons and addresses stay as seeded.
 */
public class OrderTest extends AppTestBase {
    /**
     * An address made by addAddress stores only "浦东新区世纪大道1号" with regionId 2; the screens are
     * expected to show it as this full text, and placeOrder sends it as the order address.
     */
    private static final String ADDRESS = "上海市浦东新区世纪大道1号";

    /** Cart check-out: default address, a coupon that applies, the order stored to pay, cart emptied, Alipay unpaid. */
    @Test
    public void checkOutFromCartWithCouponPaysByAlipayUnpaid() {
        // The user gets a default address and coupon 1.
        Store.User u = newUser(true, 1);
        logIn(u.loginName, u.password);
        addToCart(u, 201, 2, "");
        // Two of sku 201 and one of sku 501, the second with a size spec; together they give the
        // ￥188.80 total awaited below.
        addToCart(u, 501, 1, "尺寸：28cm");
        OrderPlaceActivity place = checkOut(start());
        // The coupon row becomes clickable only after the coupons have loaded; when none apply, it
        // stays unclickable, as a later test shows.
        waitFor("coupons and total", () -> place.findViewById(R.id.rl_youhuiquan).isClickable()
                && text(place, R.id.tv_price_sum).equals("￥188.80"));
        assertEquals(ADDRESS, text(place, R.id.tv_addressdizhi));
        // The sum is over the free-shipping threshold, so no freight is charged; a ￥55.00 order in
        // a later test is charged ￥10.00.
        assertEquals("包邮", text(place, R.id.tv_yunfei_price));
        click(place.findViewById(R.id.rl_youhuiquan));
        ListView coupons = latestPopup().findViewById(R.id.popwindows_lv);
        // One row is the coupon, and the other is "不使用优惠券", as the buy-now test shows at position
        // 1.
        assertEquals(2, coupons.getCount());
        assertTrue(shows(coupons.getChildAt(0), "省10元"));
        // The item id 1 matches the coupon id newUser gave; -1 is passed for the no-coupon row
        // further down.
        coupons.performItemClick(coupons.getChildAt(0), 0, 1);
        // ￥188.80 minus the ￥10 coupon gives ￥178.80.
        waitFor("the discounted total", () -> text(place, R.id.tv_zhifujia).equals("￥178.80"));

        click(place.findViewById(R.id.rl_zhifubao));
        click(place.findViewById(R.id.bt_zhifu));
        // Alipay answers unpaid in this setup, which the page reports with this toast.
        waitFor("the pay result", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<Store.Order> mine = ordersOf(u);
        assertEquals(1, mine.size());
        Store.Order o = mine.get(0);
        // "-1" is the to-pay state: the order exists but is still unpaid.
        assertEquals("-1", o.orderStatus);
        assertEquals("178.80", o.needPay);
        assertEquals(Integer.valueOf(1), o.couponId);
        assertEquals(ADDRESS, o.address);
        // The coupon counts as used as soon as the order is made, even though payment failed.
        assertTrue(server.store.userCoupon(u.userId, 1).used);
        // Checking out empties the app's local cart table.
        assertEquals(0, GuangYuApp.context.getDaoSession().getGoodsDao().loadAll().size());
        assertTrue(place.isFinishing());
        // The finishing order page started my orders; tab 0 lists all orders.
        View all = page(follow(place), 0);
        waitFor("the order in my orders", () -> listed(all).equals(Arrays.asList(o.orderNo)));
        assertTrue(shows(row(all, o.orderNo), "待付款"));
    }

    /**
     * Buy now: the freight note, a coupon chosen then declined; WeChat gets no reply here, so the page stays and the
     * order stays to pay. A paid reply, as WeChat would send it (test code only), leads to PayOkActivity.
     */
    @Test
    public void buyNowDecliningCouponPaysByWeChatUnanswered() {
        Store.User u = newUser(true, 1);
        logIn(u.loginName, u.password);
        MainActivity main = start();
        RecyclerView promoted = main.findViewById(R.id.lv_recommend_list_2);
        // The recommended list must show at least four rows before the loop below searches it.
        waitFor("the promoted goods", () -> promoted.getChildCount() > 3);
        for (int i = 0; i < promoted.getChildCount(); i++) {
            // Taps the root of each row that shows this product, which opens its detail page.
            if (shows(promoted.getChildAt(i), "速溶咖啡")) click(promoted.getChildAt(i).findViewById(R.id.cl_root));
        }
        waitFor("goods detail", () -> shadowOf(main).peekNextStartedActivity() != null);
        GoodsDetailActivity detail = follow(main);
        waitFor("goods info", () -> shows(detail.getWindow().getDecorView(), "速溶咖啡"));
        // 立即购买, 3 of it; the sheet's confirm waits for the spec price, so until it has come, open the sheet again.
        waitFor("buy now", () -> {
            click(detail.findViewById(R.id.cl_bottom_3));
            View sheet = latestPopup();
            click(sheet.findViewById(R.id.iv_add));
            click(sheet.findViewById(R.id.iv_add));
            click(sheet.findViewById(R.id.bt_ok));
            // The loop ends once the detail page has started an activity, which is the order page;
            // two taps on iv_add raise the quantity from 1 to 3.
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        // The controller is kept so the test can pause and resume the order page as if the user
        // went to WeChat and came back.
        ActivityController<OrderPlaceActivity> controller = controllerFor(detail);
        OrderPlaceActivity place = controller.get();
        waitFor("coupons and total", () -> place.findViewById(R.id.rl_youhuiquan).isClickable()
                && text(place, R.id.tv_zhifujia).equals("￥135.00"));
        click(place.findViewById(R.id.rl_yunfei));
        // The freight row opens a note that shows the store's tips text.
        assertEquals(server.store.tips, text(latestPopup(), R.id.tv_main));
        click(latestPopup().findViewById(R.id.bt_cancel));
        click(place.findViewById(R.id.rl_youhuiquan));
        ListView coupons = latestPopup().findViewById(R.id.popwindows_lv);
        coupons.performItemClick(coupons.getChildAt(0), 0, 1);
        // ￥135.00 minus the ￥10 coupon gives ￥125.00.
        waitFor("the discounted total", () -> text(place, R.id.tv_zhifujia).equals("￥125.00"));
        assertTrue(shows(coupons.getChildAt(1), "不使用优惠券"));
        // The no-coupon row is passed id -1.
        coupons.performItemClick(coupons.getChildAt(1), 1, -1);
        waitFor("the full total", () -> text(place, R.id.tv_zhifujia).equals("￥135.00"));
        // Chosen again, then unchecked: the order goes without it.
        coupons.performItemClick(coupons.getChildAt(0), 0, 1);
        waitFor("the discounted total again", () -> text(place, R.id.tv_zhifujia).equals("￥125.00"));
        // Tapping the chosen coupon a second time unchecks it.
        coupons.performItemClick(coupons.getChildAt(0), 0, 1);
        waitFor("the full total again", () -> text(place, R.id.tv_zhifujia).equals("￥135.00"));

        click(place.findViewById(R.id.rl_weixin));
        click(place.findViewById(R.id.bt_zhifu));
        // The progress dialog closes once the request has been handed to WeChat.
        waitFor("the WeChat request sent", () -> !ShadowDialog.getLatestDialog().isShowing());
        // This new user has no other order, so get(0) is the one just placed.
        Store.Order o = ordersOf(u).get(0);
        // Returning with no reply from WeChat leaves the order page open, with nothing new
        // started.
        controller.pause().resume();
        assertEquals("-1", o.orderStatus);
        assertEquals("135.00", o.needPay);
        assertNull(o.couponId);
        // No coupon went with the order, so coupon 1 stays unused.
        assertFalse(server.store.userCoupon(u.userId, 1).used);
        assertFalse(place.isFinishing());
        assertNull(shadowOf(place).getNextStartedActivity());

        controller.pause();
        PayResp paid = new PayResp();
        // errCode 0 is the success code in WeChat's payment reply.
        paid.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        // The success reply is delivered while the order page is paused; on resume, the page
        // starts PayOkActivity.
        controller.resume();
        PayOkActivity ok = follow(place);
        waitFor("the paid page", () -> text(ok, R.id.tv_pay_price).equals("￥135.00"));
        // The paid page shows the time of the order's first log entry.
        assertEquals(o.orderLogTime.get(0).logTime, text(ok, R.id.tv_order_time));
    }

    /**
     * No address: paying is refused; one picked in the address list (result 1); deleting it there (result 2). A held
     * coupon under its threshold is not offered; freight is charged under the free-shipping sum.
     */
    @Test
    public void addressMissingThenPickedThenDeletedCouponUnderThreshold() {
        // No address this time, and coupon 1, which this order will not reach.
        Store.User u = newUser(false, 1);
        logIn(u.loginName, u.password);
        addToCart(u, 401, 1, "");
        OrderPlaceActivity place = checkOut(start());
        // One of sku 401 gives ￥55.00, which is under both the coupon's threshold and the
        // free-shipping sum.
        waitFor("the total", () -> text(place, R.id.tv_zhifujia).equals("￥55.00"));
        waitFor("no coupon", () -> text(place, R.id.tv_coupon_price).equals("暂无可用优惠券"));
        assertFalse(place.findViewById(R.id.rl_youhuiquan).isClickable());
        assertEquals("+￥10.00", text(place, R.id.tv_yunfei_price));
        assertEquals(View.VISIBLE, place.findViewById(R.id.rl_select_address).getVisibility());
        click(place.findViewById(R.id.rl_zhifubao));
        click(place.findViewById(R.id.bt_zhifu));
        assertEquals("请选择收货地址~", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request is sent, so no order exists.
        assertTrue(ordersOf(u).isEmpty());

        // The address is added only now, so the list opened below fetches it from the store.
        Store.Address a = addAddress(u, false);
        click(place.findViewById(R.id.rl_select_address));
        ActivityController<MyAddressActivity> picker = controllerFor(place);
        ListView list = picker.get().findViewById(R.id.lv_address);
        waitFor("the address list", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a row makes the list return result 1, which fills in the address section of the
        // order page.
        returnResult(place, picker.get());
        assertEquals(View.VISIBLE, place.findViewById(R.id.rl_address).getVisibility());
        assertEquals(ADDRESS, text(place, R.id.tv_addressdizhi));
        // The order request failing (no network): the spinner closes with a message and no order is made.
        offline = true;
        click(place.findViewById(R.id.bt_zhifu));
        // The tap runs while offline, so the order request fails at once.
        offline = false;
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ordersOf(u).isEmpty());

        click(place.findViewById(R.id.rl_address));
        // rl_address now shows the chosen address; tapping it opens the address list again.
        ActivityController<MyAddressActivity> picker2 = controllerFor(place);
        ListView list2 = picker2.get().findViewById(R.id.lv_address);
        waitFor("the address list", () -> list2.getChildCount() == 1);
        click(list2.getChildAt(0).findViewById(R.id.tv_edit));
        // Pausing and stopping the list stands for leaving it for the edit screen.
        picker2.pause().stop();
        EditAddressActivity edit = follow(picker2.get());
        // The delete menu item asks for confirmation in a popup before deleting.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.bar_del));
        click(latestPopup().findViewById(R.id.bt_confirm));
        waitFor("the deletion", edit::isFinishing);
        assertNull(server.store.address(a.addressId));
        // Restarting and resuming the list makes it reload, and it finds no addresses left.
        picker2.restart().resume();
        waitFor("the emptied list", () -> picker2.get().findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        picker2.get().onBackPressed();
        // Going back from the emptied list returns result 2, and the order page goes back to
        // asking for an address.
        returnResult(place, picker2.get());
        assertEquals(View.VISIBLE, place.findViewById(R.id.rl_select_address).getVisibility());
        click(place.findViewById(R.id.bt_zhifu));
        assertEquals("请选择收货地址~", ShadowToast.getTextOfLatestToast());
    }

    /** The Me tab's counts, its 待付款 entry (the to-pay state sent as "-1"), the tabs by state and an empty tab. */
    @Test
    public void myOrdersByStateWithCounts() throws Exception {
        Store.User u = newUser(true);
        // The statuses are set straight in the store: "-1" to pay, "2" shipped, "3" received.
        Store.Order toPay = placeOrder(u, 201, "-1");
        Store.Order shipped = placeOrder(u, 401, "2");
        Store.Order received = placeOrder(u, 201, "3");
        logIn(u.loginName, u.password);
        MainActivity main = start();
        // main.personal is the Me tab entry; tapping it shows the personal center that holds the
        // badges.
        click(main.personal);
        Object me = main.personalCenterFragment;
        // Badge 1 counts orders to pay, and badges 2, 3 and 4 count states 2, 3 and 4; no order is
        // in state "4", so badge 4 is 0.
        waitFor("the counts", () -> badge(me, 1) == 1);
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(badge(me, 2), badge(me, 3), badge(me, 4)));

        click(main.findViewById(R.id.cl_no_pay));
        OrderMainActivity orders = follow(main);
        // The to-pay entry opens my orders at tab 1, which is read here without moving the pager.
        View toPayTab = page(orders, 1);
        waitFor("the to-pay tab", () -> listed(toPayTab).equals(Arrays.asList(toPay.orderNo)));
        // Moving the pager to a tab is what makes that tab load its list.
        orders.viewPager.setCurrentItem(2);
        View toReceive = page(orders, 2);
        waitFor("the to-receive tab", () -> listed(toReceive).equals(Arrays.asList(shipped.orderNo)));
        assertTrue(shows(row(toReceive, shipped.orderNo), "确认收货"));
        orders.viewPager.setCurrentItem(3);
        View toReview = page(orders, 3);
        waitFor("the to-review tab", () -> listed(toReview).equals(Arrays.asList(received.orderNo)));
        orders.viewPager.setCurrentItem(4);
        View done = page(orders, 4);
        waitFor("the empty finished tab", () -> done.findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        orders.viewPager.setCurrentItem(0);
        View all = page(orders, 0);
        // The all tab lists the newest order first, which is the reverse of the order they were
        // placed in.
        waitFor("all orders", () -> listed(all).equals(Arrays.asList(received.orderNo, shipped.orderNo, toPay.orderNo)));
    }

    /** Paying a pending order again from its row: Alipay answers cancelled, WeChat never answers; it stays to pay. */
    @Test
    public void payPendingOrderAgainStaysToPay() throws Exception {
        Store.User u = newUser(true);
        Store.Order o = placeOrder(u, 401, "-1");
        // The flag is reset so that the later wait for 1 sees this test's WeChat request and not
        // an earlier one.
        WXPayEntryActivity.isContinuePay = 0;
        OrderMainActivity orders = openOrders(u, R.id.cl_no_pay);
        View tab = page(orders, 1);
        waitFor("the to-pay row", () -> listed(tab).equals(Arrays.asList(o.orderNo)));
        click(button(row(tab, o.orderNo), "继续支付"));
        // 继续支付 opens a popup to choose the payment, here Alipay.
        click(latestPopup().findViewById(R.id.cl_zhifubao));
        waitFor("the Alipay result", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", o.orderStatus);

        // The WeChat request failing (no network): the spinner closes with a message.
        int toasts = ShadowToast.shownToastCount();
        offline = true;
        click(button(row(tab, o.orderNo), "继续支付"));
        click(latestPopup().findViewById(R.id.cl_weixin));
        offline = false;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        click(button(row(tab, o.orderNo), "继续支付"));
        click(latestPopup().findViewById(R.id.cl_weixin));
        // WXPayEntryActivity.isContinuePay becomes 1 once the repeat WeChat request is sent; no
        // reply follows, so the order stays to pay and nothing is started.
        waitFor("the WeChat request", () -> WXPayEntryActivity.isContinuePay == 1);
        assertEquals("-1", o.orderStatus);
        assertEquals(Arrays.asList(o.orderNo), listed(tab));
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    /** Details with the order's times, confirm receipt, cancel an unpaid order, delete a finished one, review/return. */
    @Test
    public void detailsConfirmReceiptCancelDeleteAndAfterSales() throws Exception {
        Store.User u = newUser(true);
        Store.Order toPay = placeOrder(u, 201, "-1");
        Store.Order shipped = placeOrder(u, 401, "2");
        Store.Order received = placeOrder(u, 201, "3");
        Store.Order finished = placeOrder(u, 401, "4");
        // Stock of sku 201 before toPay, one unit of it, is cancelled.
        int stock = server.store.sku(201).stock;
        OrderMainActivity orders = openOrders(u, R.id.all_order);
        View all = page(orders, 0);
        waitFor("my orders", () -> listed(all).size() == 4);

        // cl_main is the body of the row; tapping it opens the order's details.
        click(row(all, shipped.orderNo).findViewById(R.id.cl_main));
        OrderdetailsActivity details = follow(orders);
        waitFor("the details", () -> text(details, R.id.tv_order_no).equals(shipped.orderNo));
        assertEquals("商品将尽快送到您的手中~", text(details, R.id.tv_tips));
        assertEquals(ADDRESS, text(details, R.id.tv_addressdizhi));
        assertEquals(shipped.orderLogTime.get(0).logTime, text(details, R.id.tv_xiadan));
        // The amount due is shown as "￥" followed by the store's needPay text.
        assertEquals("￥" + shipped.needPay, text(details, R.id.tv_need_pay));

        click(button(row(all, shipped.orderNo), "确认收货"));
        waitFor("confirm receipt", () -> "确认收货成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", shipped.orderStatus);
        // Confirming receipt sets the status to "3" and appends a log entry with state 3.
        assertEquals(3, shipped.orderLogTime.get(shipped.orderLogTime.size() - 1).logOrderStatus);
        // After receipt is confirmed, the all tab no longer lists the order.
        waitFor("the row gone", () -> !listed(all).contains(shipped.orderNo));

        click(button(row(all, toPay.orderNo), "取消订单"));
        assertEquals("确定取消订单？", text(latestPopup(), R.id.tv_tips));
        click(latestPopup().findViewById(R.id.bt_confirm));
        waitFor("cancel", () -> "取消订单成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(toPay.deleted);
        // Cancelling marks the order deleted and returns its one unit of sku 201 to stock.
        assertEquals(stock + 1, server.store.sku(201).stock);
        click(button(row(all, finished.orderNo), "删除订单"));
        click(latestPopup().findViewById(R.id.bt_confirm));
        waitFor("delete", () -> "删除订单成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(finished.deleted);
        // Only received is left: shipped left the list, toPay was cancelled and finished was
        // deleted.
        assertEquals(Arrays.asList(received.orderNo), listed(all));

        click(button(row(all, received.orderNo), "退换货"));
        Intent apply = shadowOf(orders).getNextStartedActivity();
        assertEquals(ApplyChangeActivity.class.getName(), apply.getComponent().getClassName());
        // Both after-sales buttons start their screen with the order id as a string extra named
        // "id".
        assertEquals(String.valueOf(received.orderId), apply.getStringExtra("id"));
        click(button(row(all, received.orderNo), "晒单评价"));
        Intent judge = shadowOf(orders).getNextStartedActivity();
        assertEquals(AddJudgeActivity.class.getName(), judge.getComponent().getClassName());
        assertEquals(String.valueOf(received.orderId), judge.getStringExtra("id"));
    }

    // ---- helpers

    /** A fresh account in the store, with a default address when asked and the given coupons. */
    private static Store.User newUser(boolean withAddress, int... coupons) {
        synchronized (server.store) {
            Store.User u = new Store.User();
            u.userId = ++server.store.seq;
            // The login name is "1370" followed by the userId padded to seven digits, so userId
            // 523 gives "13700000523".
            u.loginName = String.format("1370%07d", u.userId);
            u.password = "123456";
            u.userName = "买家" + u.userId;
            server.store.users.add(u);
            // addAddress takes the same lock again, which Java allows because monitors are
            // reentrant.
            if (withAddress) addAddress(u, true);
            for (int c : coupons) {
                Store.UserCoupon uc = new Store.UserCoupon();
                uc.userId = u.userId;
                // Each coupon is linked by its youhuiid, which is the coupon id the tests pass in.
                uc.youhuiid = c;
                server.store.userCoupons.add(uc);
            }
            return u;
        }
    }

    private static Store.Address addAddress(Store.User u, boolean isDefault) {
        synchronized (server.store) {
            Store.Address a = new Store.Address();
            a.addressId = ++server.store.seq;
            a.userId = u.userId;
            a.regionId = 2;
            a.userName = "王五";
            a.userPhone = u.loginName;
            a.address = "浦东新区世纪大道1号";
            a.isDefault = isDefault;
            server.store.addresses.add(a);
            return a;
        }
    }

    /** An order placed through the shop server's createOrder, then put in a state (nothing else moves it there). */
    private static Store.Order placeOrder(Store.User u, long sku, String status) throws Exception {
        // The user name and the address hold Chinese text, so they are URL-encoded; each order is
        // one item paid with paytype 1.
        URL url = new URL(server.baseUrl() + "index.php/home/api/createOrder?userid=" + u.userId + "&goodsid=" + sku
                + "&goodsnum=1&paytype=1&username=" + URLEncoder.encode(u.userName, "UTF-8") + "&userphone=" + u.loginName
                + "&useraddress=" + URLEncoder.encode(ADDRESS, "UTF-8"));
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes Scanner read the whole response body as one token, and the
            // new id is read from its orderId field.
            long id = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getLongValue("orderId");
            synchronized (server.store) {
                // Only the status is changed afterwards; the rest of the order is as createOrder
                // made it.
                server.store.order(id).orderStatus = status;
                return server.store.order(id);
            }
        }
    }

    private static List<Store.Order> ordersOf(Store.User u) {
        synchronized (server.store) {
            // Collects into a new list while the lock is held.
            return server.store.orders.stream().filter(o -> o.userId == u.userId).collect(Collectors.toList());
        }
    }

    /** A cart row as the goods detail screen stores it. */
    private static void addToCart(Store.User u, long sku, int num, String spec) {
        Store.Goods g = server.store.goodsOfSku(sku);
        // The row is built from the store's goods and sku data: sku, goods id, user id, name,
        // price, number and spec, then the goods' first image.
        Goods row = new Goods(null, String.valueOf(sku), String.valueOf(g.id), String.valueOf(u.userId), g.name,
                server.store.sku(sku).price, String.valueOf(num), spec, "", g.images.get(0));
        GuangYuApp.context.getDaoSession().getGoodsDao().insert(row);
    }

    /** Starts the app and drops what it started besides (its permission request), so the next screen is the one tapped. */
    private static MainActivity start() {
        MainActivity main = startApp();
        // Polls until nothing started is left in the queue; the loop body is empty on purpose.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** Logs in and opens my orders from an entry of the Me tab. */
    private static OrderMainActivity openOrders(Store.User u, int entry) {
        logIn(u.loginName, u.password);
        MainActivity main = start();
        click(main.personal);
        click(main.findViewById(entry));
        return follow(main);
    }

    /** Like follow(), but keeps the controller to drive the started activity's life cycle. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controllerFor(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // setup drives the new activity through create, start and resume with the started
            // intent; a class that cannot be found fails the test.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of my orders' tab at a position. */
    private static View page(OrderMainActivity orders, int position) {
        // idle first lets the pager create its fragments; getItem is expected to return the
        // fragment the pager shows, since its view is read.
        idle();
        return ((FragmentPagerAdapter) orders.viewPager.getAdapter()).getItem(position).getView();
    }

    /** The order numbers a tab's list holds, in order. */
    private static List<String> listed(View tab) {
        ListView list = tab.findViewById(R.id.lv_order);
        List<String> out = new ArrayList<>();
        // A list with no adapter yet, before its first load, gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((OrderItem) list.getAdapter().getItem(i)).getOrderNo());
        }
        return out;
    }

    /** The row the list draws for an order (made by its adapter, as the list does when it scrolls there). */
    private static View row(View tab, String orderNo) {
        ListView list = tab.findViewById(R.id.lv_order);
        // Builds a fresh row for the order's position, as unreadDot does for messages.
        return list.getAdapter().getView(listed(tab).indexOf(orderNo), null, list);
    }

    /** The shown button below root with this text. */
    private static View button(View root, String label) {
        // Only touchable views are searched, and the first TextView with exactly this text is
        // returned.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        }
        throw new AssertionError("no button " + label);
    }

    private static int badge(Object personalCenter, int n) {
        // Reads the personal center's private fields badgeView1 to badgeView4 by reflection.
        return ((Badge) ReflectionHelpers.getField(personalCenter, "badgeView" + n)).getBadgeNumber();
    }

    private static View latestPopup() {
        // Popups such as the coupon list, confirm dialogs and the spec sheet are popup windows, so
        // the latest one's content view is what the tests search.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(Object in, int id) {
        // Accepts an Activity or a View, so the same helper reads texts from screens and from
        // popups.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
