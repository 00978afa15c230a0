/*
 * Tests of browsing the app: each test starts it with startApp, moves through its screens by
 * clicking views and following the screens they ask for, waits on the main thread for the shop
 * server's replies, and checks what is shown against server.store. The store is shared by all
 * tests and the server. Each change to it is made under a lock on it, and it is made before the
 * app is started, so that the first load already sees it. Categories and goods added through
 * addCategory and addGoods are recorded and taken out again after each test. The offline flag
 * makes calls fail for a while, and each test sets it back.
 */
package com.obvivio.guangnyu;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.entity.Coupon;
import com.obvivio.guangnyu.entity.FenLei3;
import com.obvivio.guangnyu.entity.Goods;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.classification.ClassificationMainFragment;
import com.obvivio.guangnyu.module.main.goods.GoodsDetailActivity;
import com.obvivio.guangnyu.module.main.goods.GoodsListActivity;
import com.obvivio.guangnyu.module.main.main.GetCouponActivity;
import com.obvivio.guangnyu.module.main.main.MainFragment;
import com.obvivio.guangnyu.module.main.main.SearchActivity;
import com.obvivio.guangnyu.module.main.main.WebViewActivity;
import com.obvivio.guangnyu.module.main.main.adapter.List_1Adapter;
import com.obvivio.guangnyu.module.view.HorizontalListView;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import shop.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: the home tab, search, the categories tab, goods lists and the coupon centre. */
public class BrowseTest extends AppTestBase {
    /** What a test put into the store, taken out after it. */
    private final List<Store.Category> addedCategories = new ArrayList<>();
    /**
     * JUnit makes a new instance of the class for each test, so both lists start empty and hold
     * only what the current test added.
     */
    private final List<Store.Goods> addedGoods = new ArrayList<>();

    @After
    public void removeAdded() {
        // The store is changed under the same lock that every write in this class takes.
        synchronized (server.store) {
            server.store.categories.removeAll(addedCategories);
            server.store.goods.removeAll(addedGoods);
        }
    }

    @Test
    public void homeTabShowsItsBlocksAndOpensWhatIsTapped() {
        MainActivity main = startApp();
        // The Banner's first child is its ViewPager. Its pages are the ads.
        ViewPager bannerPager = (ViewPager) ((Banner) main.findViewById(R.id.main_banner)).getChildAt(0);
        ViewPager classPager = main.findViewById(R.id.vp_class);
        ListView newest = main.findViewById(R.id.lv_recommend_list_1);
        RecyclerView promoted = main.findViewById(R.id.lv_recommend_list_2);
        // Taken from the store in its own order, which is the order the promoted block lists them
        // in: the first promoted row opens the first of these, and later pages add the rest.
        List<Store.Goods> promotedGoods = server.store.goods.stream().filter(g -> g.onSale && !g.promos.isEmpty())
                .collect(Collectors.toList());
        // All four blocks load on their own calls. The promoted block shows one page of 6 at
        // first, so a count of 6 means its first page has been bound.
        waitFor("the home blocks", () -> bannerPager.getAdapter() != null && classPager.getAdapter() != null
                && newest.getAdapter() != null && promoted.getAdapter().getItemCount() == 6);
        assertEquals(server.store.banners.size(), bannerPager.getAdapter().getCount());
        // The first page of the category pager shows the top categories in the store's order, as
        // texts.
        assertEquals(names(topCategories()), texts(classPager.getChildAt(0)));
        assertEquals(3, newest.getAdapter().getCount());

        // A banner ad without a link opens its goods, one with a link its page.
        for (int i = 0; i < server.store.banners.size(); i++) {
            Store.Ad ad = server.store.banners.get(i);
            // bannerPage moves the pager to the ad and lays it out, so that the clicked child is
            // the page on show.
            bannerPage(bannerPager, i).performClick();
            if (ad.adURL.isEmpty()) {
                assertEquals(String.valueOf(ad.goodsId), started(main, GoodsDetailActivity.class).getStringExtra("id"));
            } else {
                // The page screen is built from the very intent the app asked for, so it gets the
                // ad's extras.
                WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started(main, WebViewActivity.class)).setup().get();
                ViewGroup box = page.findViewById(R.id.activity_content);
                // The web view is the last child added to activity_content, and its last loaded
                // URL must be the ad's link.
                assertEquals(ad.adURL, shadowOf((WebView) box.getChildAt(box.getChildCount() - 1)).getLastLoadedUrl());
            }
        }

        // A row bound again for a category without image and goods keeps nothing of the last one.
        FenLei3 had = new FenLei3(), bare = new FenLei3();
        // The negative ids can't match any store category. had takes its goods JSON from the first
        // row of the newest block, so it has a real goods list and an image.
        had.setId(-7);
        had.setTupanfile("Upload/test.jpg");
        had.setGoods(((FenLei3) newest.getAdapter().getItem(0)).getGoods());
        bare.setId(-8);
        bare.setGoods("[]");
        // Binding row 1 into the view made for row 0 is what the list does when it reuses a row.
        // Anything bare does not set would still show had's values.
        List_1Adapter rows = new List_1Adapter(main, Arrays.asList(had, bare));
        View row = rows.getView(0, null, newest);
        rows.getView(1, row, newest);
        // nowId is set to a value that no category has. A click that still acted on had's category
        // would change it, or switch the tab.
        ClassificationMainFragment.nowId = -1;
        click(row.findViewById(R.id.iv_class_img));
        assertEquals(-1, ClassificationMainFragment.nowId);
        assertTrue(main.nowFragment instanceof MainFragment);
        assertEquals(0, ((HorizontalListView) row.findViewById(R.id.hor_list_view)).getAdapter().getCount());

        // The block "促销优惠" lists the goods of promotion 1.
        click(main.findViewById(R.id.recommend_2));
        // The promotion block's click asks for a GoodsListActivity, which follow starts.
        GoodsListActivity promo = follow(main);
        ListView promoList = promo.findViewById(R.id.lv_goods_list);
        waitFor("promotion 1", () -> promoList.getAdapter() != null);
        assertEquals(goodsNames(g -> g.promos.contains(1)), listNames(promoList));

        // A goods of the newest block and a promoted goods open their details.
        HorizontalListView firstRow = newest.getChildAt(0).findViewById(R.id.hor_list_view);
        // The first item of the first newest row is the newest goods of that row's category.
        firstRow.performItemClick(firstRow.getChildAt(0), 0, 0);
        int newestCat = ((FenLei3) newest.getAdapter().getItem(0)).getId();
        // "Newest" is taken as the highest goods id among the goods on sale whose category is a
        // child of the row's category.
        Store.Goods newestGoods = server.store.goods.stream().filter(g -> g.onSale && server.store.category(g.catId).parentId == newestCat)
                .max(Comparator.comparingLong(g -> g.id)).get();
        assertEquals(String.valueOf(newestGoods.id), started(main, GoodsDetailActivity.class).getStringExtra("id"));
        click(promoted.getChildAt(0).findViewById(R.id.cl_root));
        assertEquals(String.valueOf(promotedGoods.get(0).id), started(main, GoodsDetailActivity.class).getStringExtra("id"));

        // Pulling up loads the next page of promoted goods (again after a pull that failed), then says there are no more.
        offline = true;
        pullUp(main.findViewById(R.id.refreshLayout));
        offline = false;
        pullUp(main.findViewById(R.id.refreshLayout));
        // Pages hold 6 goods, so after page 2 the block shows at most 12. With 9 promoted goods,
        // for example, it shows all 9.
        waitFor("page 2", () -> promoted.getAdapter().getItemCount() == Math.min(12, promotedGoods.size()));
        // A third pull finds no more goods and puts the end note in bottom_tip.
        pullUp(main.findViewById(R.id.refreshLayout));
        waitFor("the end", () -> shows(main.findViewById(R.id.bottom_tip), "没有更多啦~"));

        // A category of the grid opens the categories tab on it.
        GridView grid = classPager.getChildAt(0).findViewById(R.id.gv_main_class);
        // performItemClick takes the view, the position and the id. The third cell is the third
        // top category.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(main.nowFragment instanceof ClassificationMainFragment);
        waitFor("its sub categories", () -> names(subCategories(topCategories().get(2).catId)).equals(gridNames(main)));
    }

    @Test
    public void searchOpensTheGoodsOfATypedKeywordOrAHotWordAndNothingForAnEmptyOne() {
        MainActivity main = startApp();
        // The home's search bar opens SearchActivity.
        click(main.findViewById(R.id.ll_search_scroll));
        SearchActivity search = follow(main);
        ViewGroup tags = search.findViewById(R.id.tag);
        waitFor("hot words", () -> tags.getChildCount() > 0);
        // The hot words are shown as tags, in the store's keyword order.
        assertEquals(server.store.keywords.stream().map(k -> k.antistop).collect(Collectors.toList()), texts(tags));
        EditText field = search.findViewById(R.id.et_search);
        field.setText("龙井");
        // The keyboard's search action both finishes search and asks for the goods list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        GoodsListActivity found = follow(search);
        ListView list = found.findViewById(R.id.lv_goods_list);
        waitFor("the found goods", () -> list.getAdapter() != null);
        // Only the one store goods whose name holds the keyword is expected.
        assertEquals(Collections.singletonList("西湖龙井茶"), listNames(list));

        // The list's search box opens search again, with the keyword; a hot word lists its goods.
        click(found.findViewById(R.id.ll_search));
        SearchActivity again = follow(found);
        EditText field2 = again.findViewById(R.id.et_search);
        // The reopened search screen is filled with the keyword the list was searched for.
        assertEquals("龙井", field2.getText().toString());
        ViewGroup tags2 = again.findViewById(R.id.tag);
        waitFor("hot words", () -> tags2.getChildCount() > 0);
        // The third tag is clicked, so the expected goods are those whose names contain the third
        // keyword.
        click(tags2.getChildAt(2));
        GoodsListActivity byWord = follow(again);
        ListView list2 = byWord.findViewById(R.id.lv_goods_list);
        waitFor("the hot word's goods", () -> list2.getAdapter() != null);
        assertEquals(goodsNames(g -> g.name.contains(server.store.keywords.get(2).antistop)), listNames(list2));

        // An empty keyword only closes search.
        field2.setText("");
        // The start request queued before the action, if any. If the empty keyword queued a new
        // one, the peek after the action would give a different object.
        Intent before = shadowOf(again).peekNextStartedActivity();
        field2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(again.isFinishing());
        assertSame(before, shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void goodsListThatFailsToLoadSaysSo() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.ll_search_scroll));
        SearchActivity search = follow(main);
        ((EditText) search.findViewById(R.id.et_search)).setText("龙井");
        // Set before the search action, so the list screen's first load fails.
        offline = true;
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GoodsListActivity found = follow(search);
        waitFor("the note", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the loading text is hidden and the no-goods view is shown instead.
        assertEquals(View.GONE, found.findViewById(R.id.tv_load).getVisibility());
        assertEquals(View.VISIBLE, found.findViewById(R.id.cl_goods_no).getVisibility());
        // Set back here, and again at the end of every test by the base class.
        offline = false;
    }

    @Test
    public void categoriesTabShowsTopAndSubCategoriesAndOpensTheGoodsOfOne() {
        MainActivity main = startApp();
        // The home's category ad opens the categories tab on its category.
        View ad = main.findViewById(R.id.iv_one_ad);
        // The ad gets its click listener only once the home's data has arrived, so clicking it
        // before then would do nothing.
        waitFor("the category ad", ad::hasOnClickListeners);
        click(ad);
        // The category the ad points to, read from the ad's JSON under "fenleiid".
        int adCategory = server.store.categoryAd.getIntValue("fenleiid");
        ListView tops = main.findViewById(R.id.listview);
        // The tab opens on the ad's category and shows that category's sub categories.
        waitFor("the ad's sub categories", () -> names(subCategories(adCategory)).equals(gridNames(main)));
        // The left list shows the top categories in the store's order.
        assertEquals(names(topCategories()), texts(tops));

        int catId = topCategories().get(2).catId;
        // The third top category. The grid then shows its children.
        tops.performItemClick(tops.getChildAt(2), 2, 2);
        waitFor("its sub categories", () -> names(subCategories(catId)).equals(gridNames(main)));
        GridView subs = main.findViewById(R.id.gv_xiaofenlei);
        Store.Category sub = subCategories(catId).get(0);
        subs.performItemClick(subs.getChildAt(0), 0, 0);
        GoodsListActivity goods = follow(main);
        // The sub category's id is handed to the list screen as a string extra named "id".
        assertEquals(String.valueOf(sub.catId), goods.getIntent().getStringExtra("id"));
        ListView list = goods.findViewById(R.id.lv_goods_list);
        waitFor("the sub category's goods", () -> list.getAdapter() != null);
        assertEquals(goodsNames(g -> g.catId == sub.catId), listNames(list));
    }

    @Test
    public void goodsListSortsFiltersByBrandLoadsMoreAndOpensAGoods() {
        Store.Category cat = addCategory("测试分类");
        // i%2+1 gives brand 2 to odd i and brand 1 to even i. Prices run from 10.00 to 70.00.
        // Because * and % bind first, people is 100-(i*7%10), which gives 93, 96, 99, 92, 95, 98,
        // 91 for i = 1 to 7.
        for (int i = 1; i <= 7; i++) addGoods(cat, "测试商品" + i, i % 2 + 1, i * 10 + ".00", 100 - i * 7 % 10);
        GoodsListActivity list = openCategory(cat);
        ListView rows = list.findViewById(R.id.lv_goods_list);
        // A page holds 6 goods, so the seventh comes only with page 2.
        waitFor("page 1", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        assertEquals(goodsNames(g -> g.catId == cat.catId).subList(0, 6), listNames(rows));
        pullUp(list.findViewById(R.id.refreshLayout));
        // The second pull adds the seventh goods. A third pull has nothing more to load, toasts,
        // and leaves the count at 7.
        waitFor("page 2", () -> rows.getAdapter().getCount() == 7);
        pullUp(list.findViewById(R.id.refreshLayout));
        waitFor("the end", () -> "没有更多商品啦~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows.getAdapter().getCount());

        click(list.findViewById(R.id.cl_price));
        // The first tap on price sorts from high to low, so 测试商品7, at 70.00, leads. The second tap
        // reverses the order.
        waitFor("price high to low", () -> listNames(rows).get(0).equals("测试商品7"));
        click(list.findViewById(R.id.cl_price));
        waitFor("price low to high", () -> listNames(rows).get(0).equals("测试商品1"));
        click(list.findViewById(R.id.cl_sales));
        Store.Goods most = Collections.max(addedGoods, Comparator.comparingInt(g -> g.people));
        // By sales, 测试商品3 leads, with 99 people.
        waitFor("by sales", () -> listNames(rows).get(0).equals(most.name));

        // The category's brands; choosing one lists its goods, still by sales.
        click(list.findViewById(R.id.cl_brand));
        GridView brands = list.findViewById(R.id.gv_brand);
        // The brand grid is filled from the store's brands, all of them, which is two here.
        waitFor("brands", () -> brands.getAdapter() != null && brands.getChildCount() == 2);
        assertEquals(server.store.brands.stream().map(b -> b.pinpainame).collect(Collectors.toList()), texts(brands));
        // The second brand's cell is chosen, and bt_confirm applies the choice.
        click(brands.getChildAt(1).findViewById(R.id.cl_item_brand_main));
        click(list.findViewById(R.id.bt_confirm));
        int brandId = server.store.brands.get(1).id;
        // The chosen brand's goods, ordered by people from most to least. The list must keep the
        // sales order that was picked before the brand.
        List<Store.Goods> ofBrand = addedGoods.stream().filter(g -> g.brandId == brandId)
                .sorted(Comparator.comparingInt((Store.Goods g) -> g.people).reversed()).collect(Collectors.toList());
        waitFor("one brand", () -> listNames(rows).size() == ofBrand.size());
        assertEquals(ofBrand.stream().map(g -> g.name).collect(Collectors.toList()), listNames(rows));

        // The second row must open the goods that is second by sales within the brand.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        assertEquals(String.valueOf(ofBrand.get(1).id), started(list, GoodsDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void couponCentreListsByCategoryAndClaimsOne() {
        // A user made for this test owns no coupons, so every open coupon starts as claimable. The
        // login comes before startApp, so the app starts logged in.
        Store.User u = newUser();
        logIn(u.loginName, u.password);
        GetCouponActivity centre = openCouponCentre(startApp());
        ViewPager pages = centre.findViewById(R.id.vp_content);
        TabLayout tabs = centre.findViewById(R.id.tl_main);
        List<Store.Coupon> active = activeCoupons();
        // One tab per top category that has an active coupon, in the store's order, after the tab
        // 全部.
        List<Store.Category> couponCategories = topCategories().stream()
                .filter(c -> active.stream().anyMatch(k -> k.fenleiid == c.catId)).collect(Collectors.toList());
        assertEquals(couponCategories.size() + 1, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        ListView all = couponList(pages, 0);
        waitFor("all coupons", () -> all.getAdapter() != null);
        assertEquals(active.size(), all.getAdapter().getCount());

        // The first category's tab lists its coupons; claiming one gives it to the user.
        click(tabs.getTabAt(1).view);
        ListView ofCategory = couponList(pages, 1);
        // The first category's first active coupon. The next assert expects it to be that
        // category's only one.
        Store.Coupon coupon = active.stream().filter(k -> k.fenleiid == couponCategories.get(0).catId).findFirst().get();
        waitFor("the category's coupons", () -> ofCategory.getAdapter() != null);
        assertEquals(1, ofCategory.getAdapter().getCount());
        // The store's claim count before the tap. A successful claim raises it by one.
        int claimed = coupon.claimed;
        TextView claim = ofCategory.getChildAt(0).findViewById(R.id.tv_now_get);
        assertEquals("立即领取", claim.getText().toString());
        click(claim);
        waitFor("the claim", () -> "已领取".contentEquals(claim.getText()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.store.userCoupon(u.userId, coupon.youhuiid));
        assertEquals(claimed + 1, coupon.claimed);
        // Bound again, the row still shows it claimed.
        ((BaseAdapter) ofCategory.getAdapter()).notifyDataSetChanged();
        idle();
        assertEquals("已领取", ((TextView) ofCategory.getChildAt(0).findViewById(R.id.tv_now_get)).getText().toString());
    }

    @Test
    public void couponCentreAsksForAFailedPageAgain() {
        List<Store.Coupon> added = new ArrayList<>();
        synchronized (server.store) {
            // Eight active coupons are added to the store, so that the list of all coupons is
            // longer than one page of 6.
            for (int i = 0; i < 8; i++) {
                Store.Coupon c = new Store.Coupon();
                // Ids come from the store's shared sequence, so they clash with no other record.
                c.youhuiid = (int) ++server.store.seq;
                c.youhuiname = "8";
                c.youhuitiaojian = "80";
                c.youhuistarttime = "2024-01-01";
                c.youhuiendtime = "2099-12-31";
                c.stock = 10;
                added.add(c);
            }
            server.store.coupons.addAll(added);
        }
        // These coupons are not recorded for removeAdded, so the finally block takes them out even
        // when an assert fails.
        try {
            ListView all = couponList(openCouponCentre(startApp()).findViewById(R.id.vp_content), 0);
            waitFor("page 1", () -> all.getAdapter() != null);
            assertEquals(6, all.getAdapter().getCount());
            offline = true;
            // Scrolling to the last row asks for the next page. While offline, that call fails.
            all.setSelection(5);
            idle();
            offline = false;
            // Scrolling away and back to the end must ask for page 2 again. The list then holds
            // every active coupon.
            all.setSelection(0);
            idle();
            all.setSelection(5);
            waitFor("page 2", () -> all.getAdapter().getCount() == activeCoupons().size());
        } finally {
            synchronized (server.store) {
                server.store.coupons.removeAll(added);
            }
        }
    }

    @Test
    public void categoriesTabShowsAFailedLoadAsEmptyAndCopesWithAShorterList() {
        Store.Category last = new Store.Category();
        synchronized (server.store) {
            // Added last and with no parent set, so it is expected as the last top category.
            last.catId = (int) ++server.store.seq;
            last.catName = "末尾分类";
            server.store.categories.add(last);
        }
        // Recorded so that removeAdded takes it out, even after the test has removed it itself.
        addedCategories.add(last);
        MainActivity main = startApp();
        click(main.classification);
        ListView tops = main.findViewById(R.id.listview);
        waitFor("top categories", () -> tops.getAdapter() != null && tops.getAdapter().getCount() == topCategories().size());
        int at = topCategories().size() - 1;
        offline = true;
        // Tapping the last category while offline makes its sub category call fail.
        tops.performItemClick(tops.getChildAt(at), at, at);
        View box = main.findViewById(R.id.fragment_container);
        // A failed load shows the same empty view as a category without children, and hides the
        // loading text.
        waitFor("the empty state", () -> box.findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, box.findViewById(R.id.tv_load).getVisibility());
        offline = false;

        // Without the chosen category the list comes back shorter and shows its first one.
        synchronized (server.store) {
            server.store.categories.remove(last);
        }
        // Going to home and back to the categories tab loads the top categories again, now without
        // the row that was chosen.
        click(main.home);
        click(main.classification);
        int first = topCategories().get(0).catId;
        waitFor("the first category", () -> names(subCategories(first)).equals(gridNames(main)));
    }

    @Test
    public void categoryWithoutGoodsShowsNoGoodsAndNoBrands() {
        // The category is new, so it has no goods and no brands.
        GoodsListActivity list = openCategory(addCategory("空分类"));
        View none = list.findViewById(R.id.cl_goods_no);
        waitFor("no goods", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.lv_goods_list).getVisibility());
        waitFor("no brands", () -> shows(list.findViewById(R.id.tv_load2), "没有品牌信息~"));
    }

    @Test
    public void couponCentreAsksAGuestToLogInAndShowsClaimedAndGoneCoupons() {
        // Both depend on the store holding an active coupon with stock left and one with none
        // left.
        Store.Coupon open = activeCoupons().stream().filter(c -> c.claimed < c.stock).findFirst().get();
        Store.Coupon gone = activeCoupons().stream().filter(c -> c.claimed >= c.stock).findFirst().get();
        int openClaimed = open.claimed;
        // No login happens in this test before this point, so the centre is opened as a guest.
        ListView guestList = couponList(openCouponCentre(startApp()).findViewById(R.id.vp_content), 0);
        waitFor("all coupons", () -> guestList.getAdapter() != null);
        click(couponRow(guestList, open).findViewById(R.id.tv_now_get));
        assertEquals("请先登录再领取优惠券~", ShadowToast.getTextOfLatestToast());
        // The guest's tap must not reach the server's claim count.
        assertEquals(openClaimed, open.claimed);

        // A user who owns a coupon sees it claimed; one with none left is answered so.
        Store.User u = newUser();
        // Ownership is written straight into the store before the login, so the centre's first
        // load reports this coupon as claimed.
        synchronized (server.store) {
            Store.UserCoupon mine = new Store.UserCoupon();
            mine.userId = u.userId;
            mine.youhuiid = open.youhuiid;
            server.store.userCoupons.add(mine);
        }
        logIn(u.loginName, u.password);
        // A new MainActivity is started after the login, so its coupon centre loads as the user.
        ListView list = couponList(openCouponCentre(startApp()).findViewById(R.id.vp_content), 0);
        waitFor("all coupons", () -> list.getAdapter() != null);
        TextView owned = couponRow(list, open).findViewById(R.id.tv_now_get);
        assertEquals("已领取", owned.getText().toString());
        assertFalse(owned.isClickable());
        TextView none = couponRow(list, gone).findViewById(R.id.tv_now_get);
        click(none);
        waitFor("the answer", () -> "已领完".contentEquals(none.getText()));
        assertEquals("优惠券已领完", ShadowToast.getTextOfLatestToast());
        // A coupon that has run out is not given to the user.
        assertNull(server.store.userCoupon(u.userId, gone.youhuiid));
    }

    // ---- helpers

    private static List<Store.Category> topCategories() {
        // Top categories are those whose parentId is 0.
        return subCategories(0);
    }

    private static List<Store.Category> subCategories(int parent) {
        // Kept in the store's order, which is the order the app's lists are compared in.
        return server.store.categories.stream().filter(c -> c.parentId == parent).collect(Collectors.toList());
    }

    private static List<String> names(List<Store.Category> categories) {
        return categories.stream().map(c -> c.catName).collect(Collectors.toList());
    }

    /** The names of the goods on sale that a goods list should show, in the store's order. */
    private static List<String> goodsNames(Predicate<Store.Goods> which) {
        // Goods not on sale are left out, whatever the predicate says.
        return server.store.goods.stream().filter(g -> g.onSale && which.test(g)).map(g -> g.name).collect(Collectors.toList());
    }

    private static List<Store.Coupon> activeCoupons() {
        // The dates are compared as zero-padded yyyy-MM-dd strings, whose order as text matches
        // their order as dates. Both ends are inclusive, so a coupon that starts or ends today
        // counts as active.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return server.store.coupons.stream().filter(c -> c.youhuistarttime.compareTo(today) <= 0 && c.youhuiendtime.compareTo(today) >= 0)
                .collect(Collectors.toList());
    }

    /** The shown sub categories of the categories tab, null while none are. */
    private static List<String> gridNames(MainActivity main) {
        GridView grid = main.findViewById(R.id.gv_xiaofenlei);
        // While the grid is missing, unbound or hidden, this gives null. The waits compare it with
        // a non-null list through equals, which is false for null, so they keep waiting.
        return grid == null || grid.getAdapter() == null || grid.getVisibility() != View.VISIBLE ? null : texts(grid);
    }

    /** The goods names of all rows of a goods list. */
    private static List<String> listNames(ListView list) {
        List<String> out = new ArrayList<>();
        // Read from the adapter's items, so rows that are scrolled out of view count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Goods) list.getAdapter().getItem(i)).getGoodsName());
        return out;
    }

    /** Waits until the app asks for an activity of the type (a tap may check the goods first) and gives its intent. */
    private static Intent started(Activity from, Class<?> type) {
        // Only the head of the queue is checked. A request for another screen queued first keeps
        // the wait going until it times out.
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        // The request is taken off the queue, so the next check sees the request that follows it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The banner's page at a position: the pager's child shown after moving there. */
    private static View bannerPage(ViewPager pager, int position) {
        // No smooth scroll, so the move is done at once.
        pager.setCurrentItem(position, false);
        // Measured and laid out at the pager's current size, so that the children get their
        // positions for the new item.
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge is at the pager's scroll position.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page " + position);
    }

    /** A sub category of the first top category, for this test only. */
    private Store.Category addCategory(String name) {
        Store.Category c = new Store.Category();
        synchronized (server.store) {
            c.catId = (int) ++server.store.seq;
            // The parent is the first top category, so openCategory can reach the new category
            // from the top of the list.
            c.parentId = topCategories().get(0).catId;
            c.catName = name;
            server.store.categories.add(c);
        }
        addedCategories.add(c);
        return c;
    }

    /**
     * Each goods gets one image and one sku, with stock 10 and the given price.
     */
    private void addGoods(Store.Category cat, String name, int brandId, String price, int people) {
        Store.Goods g = new Store.Goods();
        Store.Sku k = new Store.Sku();
        synchronized (server.store) {
            g.id = ++server.store.seq;
            g.catId = cat.catId;
            g.brandId = brandId;
            g.name = name;
            g.people = people;
            g.images = Collections.singletonList("Upload/goods/test.jpg");
            k.id = ++server.store.seq;
            k.price = price;
            k.stock = 10;
            g.skus = Collections.singletonList(k);
            server.store.goods.add(g);
        }
        addedGoods.add(g);
    }

    /** From the app's start: the categories tab, the category's top category, then the category. */
    private static GoodsListActivity openCategory(Store.Category cat) {
        MainActivity main = startApp();
        click(main.classification);
        ListView tops = main.findViewById(R.id.listview);
        waitFor("top categories", () -> tops.getAdapter() != null && tops.getChildCount() > 0);
        // The left list rows follow topCategories' order, so the parent's index there is its row.
        int index = topCategories().indexOf(server.store.category(cat.parentId));
        tops.performItemClick(tops.getChildAt(index), index, index);
        waitFor("the sub categories", () -> gridNames(main) != null && gridNames(main).contains(cat.catName));
        GridView subs = main.findViewById(R.id.gv_xiaofenlei);
        // The grid's texts are in the same order as its cells, so the name's index is the cell to
        // click.
        int at = gridNames(main).indexOf(cat.catName);
        subs.performItemClick(subs.getChildAt(at), at, at);
        return follow(main);
    }

    /** The home's coupon block, then the coupon centre with its tabs. */
    private static GetCouponActivity openCouponCentre(MainActivity main) {
        View block = main.findViewById(R.id.cl_coupon);
        // The block is shown only after its data has loaded.
        waitFor("the coupon block", () -> block.getVisibility() == View.VISIBLE);
        click(block);
        GetCouponActivity centre = follow(main);
        TabLayout tabs = centre.findViewById(R.id.tl_main);
        waitFor("the coupon tabs", () -> tabs.getTabCount() > 0);
        return centre;
    }

    private static ListView couponList(ViewPager pages, int page) {
        // The page's fragment is taken from the adapter, and its lv_coupon list is found in that
        // fragment's view.
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.lv_coupon);
    }

    /** The row of a coupon, scrolled into view. */
    private static View couponRow(ListView list, Store.Coupon c) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by coupon id, not by position.
            if (((Coupon) list.getAdapter().getItem(i)).getYouhuiid() == c.youhuiid) {
                list.setSelection(i);
                idle();
                // After setSelection and a layout pass, the row's child index is its position
                // minus the first visible position.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row of coupon " + c.youhuiid);
    }

    private static Store.User newUser() {
        Store.User u = new Store.User();
        synchronized (server.store) {
            u.userId = ++server.store.seq;
            // "1361" followed by the id padded to seven digits. Id 42, for example, gives
            // 13610000042.
            u.loginName = String.format("1361%07d", u.userId);
            u.password = "654321";
            u.userName = "逛逛" + u.userId;
            server.store.users.add(u);
        }
        return u;
    }

}
