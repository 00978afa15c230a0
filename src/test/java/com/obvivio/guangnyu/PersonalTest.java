/*
 * Exercises the app's personal-center tab and every screen it opens, under Robolectric, against
 * the shop data in server.store, which the tests read and change directly. Each test seeds its own
 * account, and optionally orders, addresses, favourites or history, through the static helpers at
 * the bottom, under a lock on server.store. It then logs in, starts MainActivity, opens an entry
 * with openFromMe and drives the screen's views. waitFor polls until asynchronous replies land,
 * and the asserts check both the UI and the store. The static offline flag is set only around the
 * calls whose loads are meant to fail; the failure toast asserted next confirms this.
 */
package com.obvivio.guangnyu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.personal.address.MyAddressActivity;
import com.obvivio.guangnyu.module.main.personal.changeGoods.ChangeActivity;
import com.obvivio.guangnyu.module.main.personal.coupon.CouponActivity;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackActivity;
import com.obvivio.guangnyu.module.main.personal.history.BrowseHistoryActivity;
import com.obvivio.guangnyu.module.main.personal.information.InformationActivity;
import com.obvivio.guangnyu.module.main.personal.judge.MyJudgeActivity;
import com.obvivio.guangnyu.module.main.personal.order.OrderMainActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.star.MyStarActivity;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import q.rorbin.badgeview.Badge;
import shop.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the screens it opens, each on an account the test makes itself. */
public class PersonalTest extends AppTestBase {

    @Test
    public void meTabLoggedOutOffersLoginAndKeepsEntriesClosed() {
        // Nobody is logged in here, so the Me tab must show its guest state.
        MainActivity main = startApp();
        View me = meTab(main);
        // The logged-in block stays hidden for a guest.
        assertEquals(View.GONE, me.findViewById(R.id.cl_login_ok).getVisibility());
        // A guarded entry shows the toast and starts nothing, as the null check below proves.
        click(me.findViewById(R.id.cl_star));
        assertEquals("您还没有登录，请先登录", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(me.findViewById(R.id.bt_login));
        // The login button is the one entry that does navigate, straight to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // My coupons opens for a guest too, and shows none.
        CouponActivity coupons = openFromMe(main, R.id.cl_coupon);
        TabLayout tabs = coupons.findViewById(R.id.tl_main);
        // Tab 2's label carries the expired count, so "(0)" here means the guest gets an empty
        // coupon load rather than an error.
        waitFor("the counts", () -> "已过期(0)".equals(String.valueOf(tabs.getTabAt(2).getText())));
    }

    @Test
    public void meTabShowsTheUserAndOrderCountsOpensEachEntryAndShares() {
        // A fresh account, so the badge counts below come only from the orders made here.
        Store.User u = newUser();
        // 1 to pay, 2 to receive, 3 to review, 4 in after-sales: each badge has its own number.
        for (String state : new String[]{"-1", "1", "2", "3", "3", "3"}) order(u, state, "0", 0);
        for (String request : new String[]{"1", "1", "2", "2"}) order(u, "5", request, 0);
        MainActivity main = logInAndStart(u);
        View me = meTab(main);
        Fragment f = main.personalCenterFragment;
        assertEquals(u.userName, ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        // The fourth badge is waited for because the counts arrive asynchronously; the loop below
        // then checks all four at once.
        waitFor("the order counts", () -> ((Badge) field(f, "badgeView4")).getBadgeNumber() == 4);
        for (int i = 1; i <= 4; i++) assertEquals(i, ((Badge) field(f, "badgeView" + i)).getBadgeNumber());

        // entries and screens are parallel arrays of 16 each. Index i pairs a view id with the
        // activity its tap must start, so a change to one array needs the matching change in the
        // other.
        int[] entries = {R.id.ib_edit, R.id.riv_head, R.id.ib_notification, R.id.all_order, R.id.cl_no_pay, R.id.cl_no_receive,
                R.id.cl_no_judge, R.id.cl_complete, R.id.cl_change, R.id.cl_coupon, R.id.cl_star, R.id.cl_history,
                R.id.cl_my_address, R.id.cl_my_judge, R.id.cl_suggestion, R.id.cl_settings};
        Class<?>[] screens = {InformationActivity.class, InformationActivity.class, MessageActivity.class, OrderMainActivity.class,
                OrderMainActivity.class, OrderMainActivity.class, OrderMainActivity.class, OrderMainActivity.class, ChangeActivity.class,
                CouponActivity.class, MyStarActivity.class, BrowseHistoryActivity.class, MyAddressActivity.class,
                MyJudgeActivity.class, FeedBackActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(me.findViewById(entries[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            // A tap that starts nothing compares null with the expected name and fails as a plain
            // mismatch instead of a NullPointerException.
            assertEquals(screens[i].getName(), started == null ? null : started.getComponent().getClassName());
        }

        // Sharing waits for the link from appShare, then hands it to the share window without a word.
        waitFor("the share link", () -> !"".equals(field(f, "shareLink")));
        assertEquals("http://shop.example/" + server.store.appSharePage, field(f, "shareLink"));
        // The toast history is cleared first, so the null check after the tap covers only what the
        // share tap itself shows.
        ShadowToast.reset();
        click(me.findViewById(R.id.cl_share));
        assertNull(toast());
    }

    @Test
    public void informationChangesThePhotoFromTheCameraAndTheGallery() throws Exception {
        Store.User u = newUser();
        // ib_edit leads to InformationActivity, and the decor view must show the login name.
        InformationActivity info = openFromMe(logInAndStart(u), R.id.ib_edit);
        assertTrue(shows(info.getWindow().getDecorView(), u.loginName));
        // Both permissions are granted up front so the camera and gallery choices go ahead without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        click(info.findViewById(R.id.cl_head));
        click(popup().findViewById(R.id.bt_photo));
        // The camera intent carries the file URI the app expects the shot to be written to.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        byte[] shot = {1, 2, 3, 4};
        // The test plays the camera, writing four bytes to the EXTRA_OUTPUT path before delivering
        // RESULT_OK with no data intent.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), shot);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the camera photo upload", () -> "头像上传成功~".equals(toast()));
        // The upload is stored under the user's photo key, here the store's default photo key that
        // newUser assigned, so the bytes must match exactly.
        assertArrayEquals(shot, server.store.uploads.get(u.userPhoto));
        // The saved preference is the shop's base URL followed by that key.
        assertEquals("http://shop.example/" + u.userPhoto, SPUtils.getUserSp().getString("userPhoto", ""));

        // The toast is reset so the second wait sees a new success toast, not the camera's.
        ShadowToast.reset();
        click(info.findViewById(R.id.cl_head));
        click(popup().findViewById(R.id.bt_from_picture));
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        byte[] picked = {9, 8, 7};
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the three picked bytes for this URI, and the result
        // intent hands that URI back as data.
        shadowOf(info.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(picked));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        waitFor("the picked photo upload", () -> "头像上传成功~".equals(toast()));
        // The same key is overwritten, so the store now holds the gallery bytes.
        assertArrayEquals(picked, server.store.uploads.get(u.userPhoto));
    }

    @Test
    public void newNameChangesTheNicknameAndRefusesAnEmptyOne() {
        Store.User u = newUser();
        // The name text on the Me tab is also an entry into InformationActivity.
        InformationActivity info = openFromMe(logInAndStart(u), R.id.tv_name);
        click(info.findViewById(R.id.cl_name));
        click(info.findViewById(R.id.bt_change_name));
        // A tap with the field still empty is refused with a toast.
        assertEquals("用户名不能为空", toast());
        type(info, R.id.et_new_name, "新昵称");
        click(info.findViewById(R.id.bt_change_name));
        // The rename swaps views inside the same activity, so the wait needs cl_name to exist
        // again and tv_name to show the new nickname.
        waitFor("the information page again", () -> info.findViewById(R.id.cl_name) != null
                && "新昵称".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        // The nickname is checked on the store's user as well, not only on screen.
        assertEquals("新昵称", u.userName);
    }

    @Test
    public void myAddressStartsEmptyAndAddsWithARegionRefusingAnEmptyField() {
        Store.User u = newUser();
        MyAddressActivity list = openFromMe(logInAndStart(u), R.id.cl_my_address);
        // A new account has no addresses, so the empty view is what shows.
        waitFor("the empty list", () -> list.findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        click(list.findViewById(R.id.bt_add_address));
        ListView regions = list.findViewById(R.id.lv_diqu);
        // The add form is usable once the region list holds every region in the store.
        waitFor("the regions", () -> count(regions) == server.store.regions.size());
        type(list, R.id.et_name, "王五");
        type(list, R.id.et_phone, "13700000001");
        click(list.findViewById(R.id.cl_location));
        // This picks region index 2, whose id is asserted on the saved address below.
        regions.performItemClick(null, 2, 2);
        click(list.findViewById(R.id.save_address));
        // Name, phone and region are set but the detail is empty, so the save is refused and
        // nothing reaches the store.
        assertEquals("详细地址不能为空", toast());
        assertFalse(server.store.addresses.stream().anyMatch(a -> a.userId == u.userId));

        type(list, R.id.et_address_detail, "天河路1号");
        // Ticking the default box makes the saved address default, checked as the last element
        // below.
        click(list.findViewById(R.id.cl_set_default));
        click(list.findViewById(R.id.save_address));
        waitFor("the list with it", () -> count(list.findViewById(R.id.lv_address)) == 1);
        Store.Address a = server.store.addresses.stream().filter(x -> x.userId == u.userId).findFirst().get();
        // One list compares name, phone, region id, detail and the default flag in a single
        // assertion.
        assertEquals(Arrays.asList("王五", "13700000001", server.store.regions.get(2).id, "天河路1号", true),
                Arrays.asList(a.userName, a.userPhone, a.regionId, a.address, a.isDefault));
    }

    @Test
    public void editAddressSavesMakesDefaultAndDeletes() {
        Store.User u = newUser();
        // Two addresses, with the first as default, so that making the second default can be seen
        // to clear the first.
        Store.Address home = address(u, "张三", true), office = address(u, "李四", false);
        MyAddressActivity list = openFromMe(logInAndStart(u), R.id.cl_my_address);
        ListView rows = list.findViewById(R.id.lv_address);
        waitFor("the addresses", () -> count(rows) == 2);

        Activity edit = openRow(list, rows, office);
        EditText detail = edit.findViewById(R.id.et_address_detail);
        // The screen's buttons work once its regions are in.
        ListView regions = edit.findViewById(R.id.lv_diqu);
        // Both conditions matter: the detail text proves the address loaded, and a non-null region
        // adapter proves the regions are in, which the existing note says the buttons depend on.
        waitFor("the address detail and the regions", () -> office.address.equals(detail.getText().toString()) && regions.getAdapter() != null);
        detail.setText("新地址2号");
        click(edit.findViewById(R.id.cl_set_default));
        click(edit.findViewById(R.id.save_address));
        waitFor("the saved address", edit::isFinishing);
        // Saving office as default flips home's flag to false in the store.
        assertEquals(Arrays.asList("新地址2号", true, false), Arrays.asList(office.address, office.isDefault, home.isDefault));

        Activity del = openRow(list, rows, home);
        // The delete item opens a confirm popup; only the confirm tap sends the deletion.
        menu(del, R.id.bar_del);
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the deletion", del::isFinishing);
        // store.address returns null once the id is gone.
        assertNull(server.store.address(home.addressId));
    }

    @Test
    public void myAddressPicksTheAddressForAnOrder() {
        Store.User u = newUser();
        address(u, "张三", true);
        Store.Address other = address(u, "李四", false);
        // The user logs in without starting the app, so the cart row can be inserted before
        // MainActivity starts.
        logIn(u.loginName, u.password);
        // One row in the user's cart, as the goods detail screen stores it; the order screen starts from the cart.
        Store.Goods g = server.store.goods(2);
        // The DAO row is tied to the user by the string form of userId and uses goods 2's name and
        // first image.
        GuangYuApp.context.getDaoSession().getGoodsDao().insert(new com.obvivio.guangnyu.db.Goods(null, "201", "2",
                String.valueOf(u.userId), g.name, "29.90", "1", "", "", g.images.get(0)));
        Activity order = checkOut(startApp());
        TextView name = order.findViewById(R.id.tv_addressname);
        // The order screen fills in the default address first.
        waitFor("the default address", () -> "张三".equals(name.getText().toString()));

        click(order.findViewById(R.id.rl_address));
        // Tapping the address row opens MyAddressActivity in picking mode, followed from the order
        // screen.
        MyAddressActivity pick = follow(order);
        idle();
        ListView rows = pick.findViewById(R.id.lv_address);
        waitFor("the addresses", () -> count(rows) == 2);
        // The row order is not fixed, so the row showing the other address's name is found: 0 if
        // the first row shows it, else 1.
        int at = shows(rows.getAdapter().getView(0, null, rows), other.userName) ? 0 : 1;
        rows.performItemClick(null, at, at);
        // The picked address is handed back to the order screen as an activity result.
        returnResult(order, pick);
        assertEquals("李四", name.getText().toString());
        // The address line is the region name and the detail joined with no separator.
        assertEquals(server.store.region(other.regionId).name + other.address,
                ((TextView) order.findViewById(R.id.tv_addressdizhi)).getText().toString());
    }

    @Test
    public void couponsShowTheUsersCouponsByState() {
        Store.User u = newUser();
        // The lock keeps this seeding from interleaving with other access to the shared store.
        synchronized (server.store) {
            for (int id : new int[]{1, 3, 2, 5}) {
                Store.UserCoupon c = new Store.UserCoupon();
                c.userId = u.userId;
                c.youhuiid = id;
                // Only coupon 2 is marked used. Which of coupons 1, 3 and 5 count as expired rests
                // on the store's coupon data, and the tabs are expected to read 2 unused and 1
                // expired.
                c.used = id == 2;
                server.store.userCoupons.add(c);
            }
        }
        CouponActivity coupons = openFromMe(logInAndStart(u), R.id.cl_coupon);
        TabLayout tabs = coupons.findViewById(R.id.tl_main);
        waitFor("the counts", () -> "未使用(2)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("已使用(1) 已过期(1)", tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // Selecting the last tab brings its page up, so its list can be counted along with the
        // others.
        tabs.getTabAt(2).select();
        Fragment pages = coupons.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        int[] counts = new int[3];
        waitFor("the three lists", () -> {
            // Pages whose view is not built yet are skipped on a pass, and the wait retries until
            // all three counts match.
            for (Fragment page : pages.getChildFragmentManager().getFragments()) {
                // Each page's "id" argument, 0 to 2, is its index in counts.
                if (page.getView() != null) counts[page.getArguments().getInt("id")] = count(page.getView().findViewById(R.id.lv_coupon_list));
            }
            return Arrays.equals(counts, new int[]{2, 1, 1});
        });
    }

    @Test
    public void myStarRemovesTheChosenFavouriteThenAllDownToNone() {
        Store.User u = newUser();
        synchronized (server.store) {
            // Favourites are goods ids in this order, and the list shows them in that order.
            u.favourites.addAll(Arrays.asList(5L, 2L, 9L));
        }
        MyStarActivity star = openFromMe(logInAndStart(u), R.id.cl_star);
        ListView lv = star.findViewById(R.id.lv_star);
        waitFor("the favourites", () -> count(lv) == 3);
        assertTrue(shows(lv, server.store.goods(5).name));
        menu(star, R.id.bar_edit);
        // In edit mode a row tap ticks the row; row 0 is goods 5.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
        click(star.findViewById(R.id.bt_delete));
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the list without it", () -> count(lv) == 2);
        assertEquals("删除成功", toast());
        // Worked: [5, 2, 9] minus row 0 leaves [2, 9], in order.
        assertEquals(Arrays.asList(2L, 9L), u.favourites);

        // Select-all ticks both remaining rows, so the next delete empties the list.
        click(star.findViewById(R.id.cl_edit_star_all));
        click(star.findViewById(R.id.bt_delete));
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the empty view", () -> star.findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), u.favourites);
    }

    @Test
    public void myStarKeepsEachRowsTickAndDeletesJustTheTickedOnes() {
        Store.User u = newUser();
        synchronized (server.store) {
            // Four favourites: row indexes 0 to 3 are goods 5, 2, 9 and 4.
            u.favourites.addAll(Arrays.asList(5L, 2L, 9L, 4L));
        }
        MyStarActivity star = openFromMe(logInAndStart(u), R.id.cl_star);
        ListView lv = star.findViewById(R.id.lv_star);
        waitFor("the favourites", () -> count(lv) == 4);
        menu(star, R.id.bar_edit);
        tick(lv, 0);
        // A row bound again, as when it scrolls back into view, shows its own tick.
        assertEquals(Arrays.asList(true, false), Arrays.asList(ticked(lv, 0), ticked(lv, 1)));
        // Leaving edit mode drops the choice: only the row ticked after it goes.
        menu(star, R.id.bar_edit);
        // Turning edit mode off and on again must clear row 0's tick.
        menu(star, R.id.bar_edit);
        assertFalse(ticked(lv, 0));
        tick(lv, 1);
        click(star.findViewById(R.id.bt_delete));
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the list without it", () -> count(lv) == 3);
        // Worked: only row 1, goods 2, was ticked, so [5, 2, 9, 4] becomes [5, 9, 4].
        assertEquals(Arrays.asList(5L, 9L, 4L), u.favourites);

        // Select-all after a ticked row, then that row unticked: it stays.
        menu(star, R.id.bar_edit);
        menu(star, R.id.bar_edit);
        tick(lv, 0);
        click(star.findViewById(R.id.cl_edit_star_all));
        // Row 0 is tapped after select-all, so it ends unticked while rows 1 and 2 stay ticked.
        // Goods 9 and 4 go, leaving only 5.
        tick(lv, 0);
        click(star.findViewById(R.id.bt_delete));
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the list with it alone", () -> count(lv) == 1);
        assertEquals(Collections.singletonList(5L), u.favourites);

        // A failed delete says so, and the next one goes through.
        menu(star, R.id.bar_edit);
        menu(star, R.id.bar_edit);
        tick(lv, 0);
        click(star.findViewById(R.id.bt_delete));
        // offline is set only around the confirm tap, whose delete request is the one expected to
        // fail.
        offline = true;
        popup().findViewById(R.id.bt_confirm).performClick();
        offline = false;
        waitFor("the failure notice", () -> "删除失败".equals(toast()));
        // The list reloads after a failure too; its reply resets the row taps, so it is waited for.
        settle();
        menu(star, R.id.bar_edit);
        menu(star, R.id.bar_edit);
        tick(lv, 0);
        click(star.findViewById(R.id.bt_delete));
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the empty view", () -> star.findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        // The remaining row, goods 5, is deleted and the store list ends empty.
        assertEquals(Collections.emptyList(), u.favourites);
    }

    @Test
    public void myStarAndBrowseHistoryGetOverFailedLoads() {
        Store.User u = newUser();
        synchronized (server.store) {
            // Seven goods in both lists, one more than the first page, so a second page holds one
            // row.
            for (long id = 1; id <= 7; id++) {
                u.favourites.add(id);
                u.history.add(id);
            }
        }
        MainActivity main = logInAndStart(u);
        // The same sequence runs for both screens; they differ only in the entry, the list id and
        // the failure text.
        getsOverFailedLoads(main, R.id.cl_star, R.id.lv_star, "获取收藏记录失败~");
        getsOverFailedLoads(main, R.id.cl_history, R.id.lv_goods_list, "加载失败");
    }

    /** Opens a list of 7 goods offline, then loads more, loads more offline and refreshes offline, each time going on. */
    private static void getsOverFailedLoads(MainActivity main, int entry, int list, String failed) {
        // offline is set only while the screen opens, so its first load fails.
        offline = true;
        Activity screen = openFromMe(main, entry);
        offline = false;
        waitFor("the failure notice", () -> failed.equals(toast()));
        // After the failed first load, the loading text stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_load).getVisibility());
        SmartRefreshLayout layout = screen.findViewById(R.id.refreshLayout);
        ListView lv = screen.findViewById(list);
        // With no page shown, loading more loads the first.
        pullUp(layout);
        // Worked: 7 goods fill a page of 6, and the next page holds the 7th.
        waitFor("the first page", () -> count(lv) == 6);
        offline = true;
        // A failed load-more must not stop the next one from fetching page two.
        pullUp(layout);
        offline = false;
        pullUp(layout);
        waitFor("the second page", () -> count(lv) == 7);
        offline = true;
        // A failed refresh must likewise leave the next refresh able to go back to 6 rows.
        pullDown(layout, lv);
        offline = false;
        pullDown(layout, lv);
        waitFor("the first page again", () -> count(lv) == 6);
    }

    @Test
    public void addressScreensTakeInputWithoutTheRegions() {
        Store.User u = newUser();
        Store.Address home = address(u, "张三", true);
        MyAddressActivity list = openFromMe(logInAndStart(u), R.id.cl_my_address);
        ListView rows = list.findViewById(R.id.lv_address);
        waitFor("the addresses", () -> count(rows) == 1);
        offline = true;
        // The edit screen opens while offline, so its region load fails.
        Activity edit = openRow(list, rows, home);
        offline = false;
        waitFor("the regions' failure", () -> "获取地区列表失败".equals(toast()));
        click(edit.findViewById(R.id.save_address));
        // Even without regions, saving still checks the input and first refuses the empty
        // consignee name. The edit screen reads from its own fields, not the list's.
        assertEquals("收货人姓名不能为空", toast());

        offline = true;
        // The add form's region load fails the same way.
        click(list.findViewById(R.id.bt_add_address));
        offline = false;
        waitFor("the regions' failure", () -> "获取地区列表失败".equals(toast()));
        // save_address is looked up on the list activity because the add form lives inside it.
        click(list.findViewById(R.id.save_address));
        assertEquals("收货人姓名不能为空", toast());
    }

    @Test
    public void browseHistoryListsTheGoodsSeenAndOpensThem() {
        Store.User u = newUser();
        synchronized (server.store) {
            // History ids 4 and 10, shown in that order.
            u.history.addAll(Arrays.asList(4L, 10L));
        }
        BrowseHistoryActivity history = openFromMe(logInAndStart(u), R.id.cl_history);
        ListView lv = history.findViewById(R.id.lv_goods_list);
        waitFor("the history", () -> count(lv) == 2);
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        // The start is asynchronous, so the test peeks until an intent is queued and only then
        // takes it.
        waitFor("the goods detail", () -> shadowOf(history).peekNextStartedActivity() != null);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The goods id is passed as a string extra.
        assertEquals("4", detail.getStringExtra("id"));
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
        // Goods 10 gets the off-sale toast instead of a detail screen, so the store's goods 10
        // must be off sale.
        waitFor("the off-sale notice", () -> "商品已经下架了~".equals(toast()));
    }

    // ---- helpers, SettingsTest uses them too

    /** A new account in the shop's store with its own phone. */
    static Store.User newUser() {
        // Every store helper locks on server.store and draws ids from the single seq counter.
        // User, order and address ids therefore never collide across tests.
        synchronized (server.store) {
            Store.User u = new Store.User();
            u.userId = ++server.store.seq;
            // The phone is 177 followed by the id zero-padded to 8 digits; id 12 gives
            // "17700000012".
            u.loginName = String.format("177%08d", u.userId);
            u.password = "pass" + u.userId;
            u.userName = "用户" + u.userId;
            u.userPhoto = server.store.defaultPhoto;
            server.store.users.add(u);
            return u;
        }
    }

    /** An order of the user in a state, after-sales request and invoice state (the goods of seeded order 3). */
    static Store.Order order(Store.User u, String status, String returnGoods, int invoice) {
        synchronized (server.store) {
            // The JSON round trip makes a separate copy of seeded order 3, so the field changes
            // below leave the original untouched.
            Store.Order o = JSON.parseObject(JSON.toJSONString(server.store.order(3)), Store.Order.class);
            o.orderId = ++server.store.seq;
            o.userId = u.userId;
            // orderNo is "T" plus the new id, e.g. "T15".
            o.orderNo = "T" + o.orderId;
            o.orderStatus = status;
            o.returnGoods = returnGoods;
            o.invoice = invoice;
            // deleted is cleared so the copy counts as a live order whatever order 3 holds.
            o.deleted = false;
            server.store.orders.add(o);
            return o;
        }
    }

    /**
     * Logs in with the account's own credentials, then starts MainActivity.
     */
    static MainActivity logInAndStart(Store.User u) {
        logIn(u.loginName, u.password);
        return startApp();
    }

    /** Taps the Me tab; its view. What was started before (the start-up permission request) is dropped. */
    static View meTab(MainActivity main) {
        // Switching to the Me tab through the main activity's personal view.
        click(main.personal);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main.personalCenterFragment.getView();
    }

    /** Taps an entry of the Me tab and follows it into its screen. */
    static <T extends Activity> T openFromMe(MainActivity main, int entry) {
        // meTab drains earlier starts, so the screen followed is the one this entry opened.
        click(meTab(main).findViewById(entry));
        // T is chosen by the caller's assignment. A different activity class fails with a
        // ClassCastException there.
        T screen = follow(main);
        idle();
        return screen;
    }

    /** Picks an item of the screen's toolbar menu. */
    static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // idle lets whatever the menu item posted run before the caller asserts.
        idle();
    }

    static View popup() {
        // The content view of the most recently shown popup window, such as a confirm or
        // photo-source chooser.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String toast() {
        // The text of the latest toast, or null when none was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * setText only; no idle, so callers tap afterwards to act on it.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The rows of a list, 0 before it has any. */
    static int count(ListView list) {
        // A missing list or one not yet given an adapter counts as 0, so waits on a count can
        // start before loading ends.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps a row of the favourites in edit mode. */
    private static void tick(ListView lv, int row) {
        // The laid-out child is passed as the clicked view so the adapter's handler sees the real
        // row.
        lv.performItemClick(lv.getChildAt(row), row, lv.getAdapter().getItemId(row));
        idle();
    }

    /** Whether a row of the favourites, bound anew, shows its box ticked. */
    private static boolean ticked(ListView lv, int row) {
        // getView with no view to reuse binds the row from the adapter's state alone, which shows
        // whether that state kept the tick.
        return ((SmoothCheckBox) lv.getAdapter().getView(row, null, lv).findViewById(R.id.cb_make_bill)).isChecked();
    }

    /** Pulls the list at its top down, far enough to refresh. */
    private static void pullDown(SmartRefreshLayout layout, ListView lv) {
        // The list is first scrolled to its top, because the refresh pull only starts there.
        lv.setSelection(0);
        waitFor("the list's top", () -> !lv.canScrollVertically(-1));
        // All four events share one timestamp as both down time and event time.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) {
            // The gesture runs at x 100 from y 400: a first move of 30 px, then to 300 px below
            // the press, released there.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 400 + e[1], 0));
        }
        idle();
    }

    /**
     * Reads a private field through reflection. getDeclaredField searches only the object's own
     * class, not its superclasses.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A lookup failure turns into a test failure with the cause attached.
            throw new AssertionError(e);
        }
    }

    private static Store.Address address(Store.User u, String name, boolean isDefault) {
        synchronized (server.store) {
            Store.Address a = new Store.Address();
            a.addressId = ++server.store.seq;
            a.userId = u.userId;
            // Every address gets region 1 and the same phone; the detail text is the name followed
            // by a fixed suffix.
            a.regionId = 1;
            a.userName = name;
            a.userPhone = "13700000002";
            a.address = name + "的地址";
            a.isDefault = isDefault;
            server.store.addresses.add(a);
            return a;
        }
    }

    /** Taps the edit mark of an address's row and follows it into EditAddressActivity. */
    private static Activity openRow(MyAddressActivity list, ListView rows, Store.Address a) {
        // Each row is bound afresh from the adapter and matched on the consignee's name, so the
        // match does not depend on which rows are laid out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (shows(row, a.userName)) {
                // The tap goes to the edit mark of that fresh binding.
                click(row.findViewById(R.id.tv_edit));
                Activity edit = follow(list);
                idle();
                return edit;
            }
        }
        // No matching row fails the test with the name that was sought.
        throw new AssertionError("no row for " + a.userName);
    }
}
