/*
 * Drives the settings screen against the test server's store, each test making its own user with
 * newUser, logging in and opening settings from the personal tab. Taps are followed by checks on
 * toasts and on the store's own records, so a refused change is shown to leave the stored user as
 * it was. Password and phone changes are first refused on bad input and only then made. The
 * invoice tests place orders in several states and set the shared `offline` flag around single
 * requests to see each failure. Loading is asynchronous, so results are awaited with waitFor
 * polling list counts or toasts.
 */
package com.obvivio.guangnyu;

import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvivio.guangnyu.module.main.personal.setting.SettingActivity;
import com.obvivio.guangnyu.module.main.personal.setting.SettingHttpMethods;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.bill.BillAdapter;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.bill.CompleteBillFragment;
import com.obvivio.guangnyu.module.main.personal.setting.fragment.bill.UnTreatedFragment;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shop.Store;

import static com.obvivio.guangnyu.AccountTest.send;
import static com.obvivio.guangnyu.AccountTest.wrong;
import static com.obvivio.guangnyu.PersonalTest.count;
import static com.obvivio.guangnyu.PersonalTest.logInAndStart;
import static com.obvivio.guangnyu.PersonalTest.menu;
import static com.obvivio.guangnyu.PersonalTest.newUser;
import static com.obvivio.guangnyu.PersonalTest.openFromMe;
import static com.obvivio.guangnyu.PersonalTest.order;
import static com.obvivio.guangnyu.PersonalTest.popup;
import static com.obvivio.guangnyu.PersonalTest.toast;
import static com.obvivio.guangnyu.PersonalTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the invoices, on accounts the test makes itself. */
public class SettingsTest extends AppTestBase {

    @Test
    public void changePasswordRefusesMismatchedAndWrongOldPasswordsThenSaves() {
        Store.User u = newUser();
        String old = u.password;
        SettingActivity settings = openFromMe(logInAndStart(u), R.id.cl_settings);
        click(settings.findViewById(R.id.cl_reset_passWord));
        type(settings, R.id.et_old_password, "wrong1");
        type(settings, R.id.et_new_password, "newpass1");
        type(settings, R.id.et_new_password2, "newpass2");
        click(settings.findViewById(R.id.bt_change_password));
        // The mismatch is caught before any request, so its toast is read at once; the server
        // refusals below are only awaited.
        assertEquals("新密码两次输入不同", toast());

        // With the new passwords now matching, only the old password is wrong, so this refusal
        // comes from the server; u is the store's record, and it still holds the old password.
        type(settings, R.id.et_new_password2, "newpass1");
        click(settings.findViewById(R.id.bt_change_password));
        waitFor("the refusal", () -> "原密码错误".equals(toast()));
        assertEquals(old, u.password);

        type(settings, R.id.et_old_password, old);
        click(settings.findViewById(R.id.bt_change_password));
        waitFor("the change", () -> "修改密码成功。".equals(toast()));
        assertEquals("newpass1", u.password);
        // idle lets the screen change after the success run, after which the settings list with
        // its reset-password row is shown again.
        idle();
        assertNotNull(settings.findViewById(R.id.cl_reset_passWord));
    }

    @Test
    public void changePhoneInTwoStepsWithACodeForEachPhone() {
        Store.User u = newUser();
        // Keeps all but the first three digits and puts 178 in front, e.g. 13912345678 becomes
        // 17812345678; the later assertNotEquals needs the old number not to start with 178.
        String newPhone = "178" + u.loginName.substring(3);
        SettingActivity settings = openFromMe(logInAndStart(u), R.id.cl_settings);
        click(settings.findViewById(R.id.cl_reset_phone));
        // The phone page opens filled in with the current login phone.
        assertEquals(u.loginName, ((TextView) settings.findViewById(R.id.et_phone)).getText().toString());
        // Step one: the code sent to the current phone proves it, and bt_reset moves on to the
        // new-phone step.
        askCode(settings);
        type(settings, R.id.et_ver_code, server.store.verifyCode(u.loginName));
        click(settings.findViewById(R.id.bt_reset));
        idle();

        type(settings, R.id.et_phone, newPhone);
        askCode(settings);
        // The server checks the code of each phone itself, whoever sends the change.
        String oldCode = server.store.verifyCode(u.loginName), newCode = server.store.verifyCode(newPhone);
        // These requests go past the screen to show that the server refuses the change when either
        // phone's code has been altered by wrong.
        assertEquals("验证码不正确", send(SettingHttpMethods.getInstance()::updateUserTel, "userid", "" + u.userId,
                "tel", newPhone, "code", newCode, "oldcode", wrong(oldCode)).getMsg());
        assertEquals("验证码不正确", send(SettingHttpMethods.getInstance()::updateUserTel, "userid", "" + u.userId,
                "tel", newPhone, "code", wrong(newCode), "oldcode", oldCode).getMsg());
        type(settings, R.id.et_ver_code, wrong(newCode));
        click(settings.findViewById(R.id.bt_reset));
        waitFor("the refusal", () -> "验证码不正确".equals(toast()));
        // A wrong code from the screen leaves the store's login name unchanged.
        assertNotEquals(newPhone, u.loginName);

        type(settings, R.id.et_ver_code, newCode);
        click(settings.findViewById(R.id.bt_reset));
        waitFor("the change", () -> "修改绑定手机号成功".equals(toast()));
        assertEquals(newPhone, u.loginName);
        // The app's saved preferences follow: the new phone is stored and the user id is kept.
        assertEquals(newPhone, SPUtils.getUserSp().getString("userPhone", ""));
        assertEquals(u.userId, (long) SPUtils.getUserId());
        idle();
        assertNotNull(settings.findViewById(R.id.cl_reset_phone));
    }

    @Test
    public void aboutUsShowsTheShopsPage() {
        // startApp without logging in: this page is open to guests.
        SettingActivity settings = openFromMe(startApp(), R.id.cl_settings);
        click(settings.findViewById(R.id.cl_about_us));
        ViewGroup page = settings.findViewById(R.id.cl_about_us);
        // The page is added as the last child of the about-us row's group, so the wait polls until
        // that child is a WebView.
        waitFor("the page", () -> page.getChildAt(page.getChildCount() - 1) instanceof WebView);
        WebView web = (WebView) page.getChildAt(page.getChildCount() - 1);
        assertEquals("http://shop.example/" + server.store.aboutPage, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        // Glide is one static instance for the whole run, its cache folder taken from an earlier test's app: start it anew.
        Glide.tearDown();
        // A file in Glide's disk cache folder with 1 << 20 = 1,048,576 zero bytes, so the size row
        // must show exactly Formatter's text for that length.
        File cached = new File(GuangYuApp.context.getCacheDir(), "image_manager_disk_cache/cached.0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1 << 20]);
        SettingActivity settings = openFromMe(startApp(), R.id.cl_settings);
        TextView size = settings.findViewById(R.id.tv_cache_size);
        String before = size.getText().toString();
        assertEquals(Formatter.formatFileSize(settings, cached.length()), before);
        click(settings.findViewById(R.id.cl_clear_cache));
        assertEquals("确定清理缓存？", ((TextView) popup().findViewById(R.id.tv_tips)).getText().toString());
        click(popup().findViewById(R.id.bt_confirm));
        waitFor("the clearing", () -> "缓存清理成功".equals(toast()));
        assertFalse(cached.exists());
        // After clearing, the size row shows a different text from before.
        assertNotEquals(before, size.getText().toString());
    }

    @Test
    public void logOutForgetsTheUserAndLoggedOutOffersNeither() {
        SettingActivity guest = openFromMe(startApp(), R.id.cl_settings);
        // A guest gets no log-out button.
        assertEquals(View.GONE, guest.findViewById(R.id.bt_exit).getVisibility());
        click(guest.findViewById(R.id.cl_reset_passWord));
        // Resetting the password is refused with a log-in toast, and no password page is opened.
        assertEquals("您还没有登录，请先登录", toast());
        assertNull(guest.findViewById(R.id.et_old_password));

        // The same settings screen is opened again, now logged in.
        logIn();
        SettingActivity settings = openFromMe(startApp(), R.id.cl_settings);
        click(settings.findViewById(R.id.bt_exit));
        assertEquals("确定退出？", ((TextView) popup().findViewById(R.id.tv_tips)).getText().toString());
        click(popup().findViewById(R.id.bt_confirm));
        assertFalse(SPUtils.isLogin());
        assertEquals("退出成功", toast());
        // Confirming log-out clears the login, shows a toast and finishes the screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void makeBillRequestsAnInvoiceAndHistoryShowsItsState() {
        Store.User u = newUser();
        // Only first and second are listed for invoicing: the other three have an invoice value of
        // 1 or 2 or the state "-1".
        Store.Order first = order(u, "2", "0", 0), second = order(u, "3", "0", 0);
        order(u, "1", "0", 1);
        order(u, "4", "0", 2);
        order(u, "-1", "0", 0);
        SettingActivity settings = openFromMe(logInAndStart(u), R.id.cl_settings);
        click(settings.findViewById(R.id.cl_make_bill));
        ListView lv = settings.findViewById(R.id.lv_make_bill);
        waitFor("the orders without an invoice", () -> count(lv) == 2);
        click(settings.findViewById(R.id.bt_make_bill));
        // Submitting with nothing checked is refused on the screen.
        assertEquals("请选择要开发票的订单", toast());

        View row = null;
        for (int i = 0; i < lv.getChildCount(); i++) {
            // The row for first is found by the order number it shows.
            if (shows(lv.getChildAt(i), first.orderNo)) row = lv.getChildAt(i);
        }
        click(row.findViewById(R.id.cl_bill_id));
        click(settings.findViewById(R.id.bt_make_bill));
        // Once submitted, first drops out of the list and alone gets invoice 1.
        waitFor("the list without it", () -> count(lv) == 1);
        assertEquals(1, first.invoice);
        assertEquals(0, second.invoice);

        menu(settings, R.id.bar_history_bill);
        Fragment history = settings.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // An array, as the lambda cannot assign local variables; a tab whose view is not made yet
        // counts 0.
        int[] counts = new int[2];
        waitFor("both tabs", () -> {
            for (Fragment tab : history.getChildFragmentManager().getFragments()) {
                int n = tab.getView() == null ? 0 : count(tab.getView().findViewById(R.id.lv_bill_history_untreated));
                if (tab instanceof UnTreatedFragment) counts[0] = n;
                if (tab instanceof CompleteBillFragment) counts[1] = n;
            }
            // The untreated tab holds first and the order made with invoice 1, the complete tab
            // the one with invoice 2; both tabs use the same list id.
            return counts[0] == 2 && counts[1] == 1;
        });
    }

    @Test
    public void invoiceScreensReportFailedRequestsAndKeepRowsChecked() {
        Store.User u = newUser();
        Store.Order first = order(u, "2", "0", 0), second = order(u, "3", "0", 0);
        // Seven more orders with invoice 1 fill more than the untreated history's first page: it
        // shows 6, and the next page brings it to 7.
        for (int i = 0; i < 7; i++) order(u, "2", "0", 1);
        SettingActivity settings = openFromMe(logInAndStart(u), R.id.cl_settings);
        // First pages that fail: the loading text goes and the failure shows.
        offline = true;
        click(settings.findViewById(R.id.cl_make_bill));
        waitFor("the failure", () -> "获取订单列表失败~".equals(toast()));
        // The loading text is hidden even though nothing loaded.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_load).getVisibility());
        menu(settings, R.id.bar_history_bill);
        Fragment history = settings.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // Both tab fragments have to exist before their loading texts can be checked.
        waitFor("both tabs' failures", () -> history.getChildFragmentManager().getFragments().size() == 2
                && history.getChildFragmentManager().getFragments().stream()
                .allMatch(tab -> tab.getView().findViewById(R.id.tv_load).getVisibility() == View.GONE));
        offline = false;

        // A checked row stays checked when the list draws it again, and a second tap unchecks it.
        settings.onBackPressed();
        ListView lv = settings.findViewById(R.id.lv_make_bill);
        waitFor("the orders without an invoice", () -> count(lv) == 2);
        BillAdapter adapter = (BillAdapter) lv.getAdapter();
        View row = lv.getChildAt(0);
        int at = lv.getPositionForView(row);
        click(row.findViewById(R.id.cl_bill_id));
        // Drawing the same position again into the same row, as a recycled row would be, must keep
        // the check the adapter holds.
        adapter.getView(at, row, lv);
        assertTrue(((SmoothCheckBox) row.findViewById(R.id.cb_select)).isChecked());
        click(row.findViewById(R.id.cl_bill_id));
        assertEquals(0, adapter.selectNum);
        assertTrue(adapter.makeId.isEmpty());

        // A submit that fails says so and leaves the order as it was.
        click(row.findViewById(R.id.cl_bill_id));
        offline = true;
        click(settings.findViewById(R.id.bt_make_bill));
        waitFor("the failure", () -> "提交失败".equals(toast()));
        offline = false;
        // The failed submit leaves both orders with invoice 0.
        assertEquals(0, first.invoice + second.invoice);

        // A next page that fails says so, and a later scroll to the end loads it.
        menu(settings, R.id.bar_history_bill);
        Fragment again = settings.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        ListView[] untreated = new ListView[1];
        waitFor("the first page", () -> {
            for (Fragment tab : again.getChildFragmentManager().getFragments()) {
                if (tab instanceof UnTreatedFragment && tab.getView() != null) untreated[0] = tab.getView().findViewById(R.id.lv_bill_history_untreated);
            }
            return count(untreated[0]) == 6;
        });
        // Clears the first failure toast, which has the same text, so only a new failure ends the
        // wait.
        ShadowToast.reset();
        offline = true;
        // Moving to the last of the 6 rows asks for the next page.
        untreated[0].setSelection(5);
        waitFor("the failure", () -> "获取订单列表失败~".equals(toast()));
        offline = false;
        // Going back to the top and idling before moving to the end again makes the retry a new
        // scroll to the end.
        untreated[0].setSelection(0);
        idle();
        untreated[0].setSelection(5);
        waitFor("the next page", () -> count(untreated[0]) == 7);
    }

    /** Taps the verify-code button and waits for the code to be sent. */
    private static void askCode(SettingActivity settings) {
        // Clears earlier toasts, as the phone test asks for a code twice and each answer has the
        // same text.
        ShadowToast.reset();
        click(settings.findViewById(R.id.bt_get_code));
        waitFor("the code", () -> "验证码已发送，请查看短信。".equals(toast()));
    }
}
