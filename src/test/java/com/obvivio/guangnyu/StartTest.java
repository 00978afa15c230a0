/*
 * Starts the app through its splash into the main window and checks what that window shows. One
 * test puts three cart rows in the local GoodsDao, checks the cart badge, then taps each of the
 * four tabs in turn and checks that the page, icon and label colour follow the tap and that the
 * tab before is unmarked. The server's appVersion is set before startApp, because the check runs
 * when the window resumes, and it is put back in finally as the store outlives each test. A
 * version equal to this build shows no update window; a newer one opens it, and its button asks
 * for storage with request code 3 before a download that fails.
 */
package com.obvivio.guangnyu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivio.guangnyu.db.Goods;
import com.obvivio.guangnyu.db.GoodsDao;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.main.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash into the main window, its four tabs, the cart badge and the version check with its update window. */
public class StartTest extends AppTestBase {

    @Test
    public void startsOnHomeTabSwitchesEveryTabAndCountsTheCartRows() {
        GoodsDao dao = GuangYuApp.context.getDaoSession().getGoodsDao();
        // Rows inserted before startApp, so the badge is counted from them when the window starts.
        dao.insert(new Goods(null, "101", "1", "-1", "每日坚果礼盒", "59.90", "3", "规格：500g", "3_500g", "Upload/goods/1-1.jpg"));
        dao.insert(new Goods(null, "201", "2", "-1", "香辣牛肉干", "29.90", "1", "", "", "Upload/goods/2-1.jpg"));
        dao.insert(new Goods(null, "401", "4", "999", "速溶咖啡", "45.00", "1", "", "", "Upload/goods/4-1.jpg"));
        String version = server.store.appVersion;
        // "1.0" is set before startApp because the version check runs when the main window
        // resumes.
        server.store.appVersion = "1.0";
        try {
            MainActivity main = startApp();
            // The guest's two rows count (not their quantities), another user's row does not.
            assertEquals(2, main.badge.getBadgeNumber());
            assertTab(main, main.mainFragment, main.ivHome, main.tvHome, R.drawable.nav_home_select);

            // Parallel arrays in tap order with home last; the window starts on home, so at each
            // step the tab before is (i + 3) % 4, e.g. i = 0 gives 3, the home tab.
            View[] tabs = {main.classification, main.cart, main.personal, main.home};
            Fragment[] pages = {main.classificationFragment, main.cartFragment, main.personalCenterFragment, main.mainFragment};
            ImageView[] icons = {main.ivClassification, main.ivCart, main.ivPersonal, main.ivHome};
            TextView[] labels = {main.tvClassification, main.tvCart, main.tvPersonal, main.tvHome};
            int[] marked = {R.drawable.nav_classification_select, R.drawable.nav_shopping_cart_select,
                    R.drawable.nav_person_select, R.drawable.nav_home_select};
            int[] plain = {R.drawable.nav_classification, R.drawable.nav_shopping_cart, R.drawable.nav_person, R.drawable.nav_home};
            for (int i = 0; i < tabs.length; i++) {
                click(tabs[i]);
                assertTab(main, pages[i], icons[i], labels[i], marked[i]);
                int before = (i + tabs.length - 1) % tabs.length;
                assertEquals(plain[before], shadowOf(icons[before].getDrawable()).getCreatedFromResId());
                assertEquals(GuangYuApp.context.getColor(R.color.black), labels[before].getCurrentTextColor());
                assertFalse(pages[before].isVisible());
            }
            // The loop ends by tapping home, so the shown page is the home page again.
            assertTrue(main.nowFragment instanceof MainFragment);

            // The version check on resume answers the version of this build: no update window.
            settle();
            PopupWindow popup = latestPopup();
            // No popup at all, or one that is not showing, both mean no update window.
            assertTrue(popup == null || !popup.isShowing());
        } finally {
            server.store.appVersion = version;
        }
    }

    @Test
    public void newerServerVersionOpensTheUpdateWindowWhoseButtonStartsTheDownload() {
        String version = server.store.appVersion;
        // A version above this build's, so the check opens the update window.
        server.store.appVersion = "1.1";
        try {
            MainActivity main = startApp();
            waitFor("the update window", () -> latestPopup() != null
                    && latestPopup().isShowing());
            View window = latestPopup().getContentView();
            assertTrue(shows(window, "发现新版本"));
            // While the update is pending the main window takes no touch.
            long now = SystemClock.uptimeMillis();
            assertFalse(main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
            // Nor does the back key close it, or the update window.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(main.isFinishing());
            assertTrue(latestPopup().isShowing());

            TextView download = window.findViewById(R.id.tv_get_update);
            click(download);
            // The tap hides the download button and shows the progress bar in its place.
            assertEquals(View.GONE, download.getVisibility());
            assertEquals(View.VISIBLE, window.findViewById(R.id.ContentLoadingProgressBar).getVisibility());
            assertEquals("新版本开始下载", ShadowToast.getTextOfLatestToast());
            // Storage is not granted yet: it is asked for first (request 3).
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertNotNull(asked);
            assertEquals(3, asked.requestCode);
            assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

            // The user grants it: DownFileHelper fetches the fixed package URL, which no host answers here.
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
            // One PERMISSION_GRANTED per permission asked for, handed to the activity as the
            // system would after the grant.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            main.onRequestPermissionsResult(3, asked.requestedPermissions, granted);
            // The download can only fail here, and the wait ends on its failure toast.
            waitFor("the download to end", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.store.appVersion = version;
        }
    }

    /** The shown page, its tab icon the marked one and its label pink. */
    private static void assertTab(MainActivity main, Fragment page, ImageView icon, TextView label, int markedIcon) {
        // A page counts as shown when it is visible and is the one the window records as current.
        assertTrue(page.isVisible());
        assertEquals(page, main.nowFragment);
        assertEquals(markedIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(GuangYuApp.context.getColor(R.color.mainPink), label.getCurrentTextColor());
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown in the app, or null if none has been.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
