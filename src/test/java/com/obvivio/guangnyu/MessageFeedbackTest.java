/*
 * Robolectric tests drive the message and feedback screens against a shop server whose store
 * object the tests edit directly, always holding its lock. Each test seeds store rows, logs in or
 * stays a guest, opens a screen from the Me tab through openFromMeTab, then polls with waitFor
 * until the asynchronously loaded lists show the expected rows. The helpers page, list and row
 * reach through MessageActivity's tab fragment into its child fragments to find ListViews and look
 * rows up by title or feedback text. The offline flag is set around taps so that the requests they
 * send fail.
 */
package com.obvivio.guangnyu;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.guangnyu.entity.FeedBack;
import com.obvivio.guangnyu.entity.Message;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.main.message.MessageActivity;
import com.obvivio.guangnyu.module.main.message.MessageDetailActivity;
import com.obvivio.guangnyu.module.main.message.fragment.PersonalMessageFragment;
import com.obvivio.guangnyu.module.main.message.fragment.SystemMessageFragment;
import com.obvivio.guangnyu.module.main.personal.feedBack.FeedBackActivity;
import com.obvivio.guangnyu.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shop.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages (personal and platform lists, detail, read state) and feedback (list, write, detail). */
public class MessageFeedbackTest extends AppTestBase {

    @Test
    public void openingAMessageShowsItAndMarksItRead() {
        // userId 1 is the account logIn() signs in, as the feedback assertion on user_id 1 further
        // down also relies on.
        Store.Message sent = new Store.Message();
        synchronized (server.store) {
            // The id comes from the store's shared seq counter, so this row gets an id no seeded
            // or earlier row has.
            sent.id = ++server.store.seq;
            sent.userId = 1;
            // The title carries the id, so row() finds this exact message even when other tests
            // left messages behind in the store.
            sent.msgTitle = "退款已到账" + sent.id;
            sent.msgContent = "您的退款已原路退回。";
            sent.createTime = "2030-01-01 08:00:00";
            server.store.messages.add(sent);
        }
        logIn();
        MessageActivity messages = openFromMeTab(startApp(), R.id.ib_notification);
        assertEquals("消息", title(messages));
        ListView platform = list(messages, SystemMessageFragment.class);
        // "五一大促" is a platform message the store already holds, so seeing it means the platform
        // tab has loaded.
        waitFor("the platform messages", () -> row(platform, "五一大促") >= 0);

        ListView personal = list(messages, PersonalMessageFragment.class);
        waitFor("the personal messages", () -> row(personal, sent.msgTitle) >= 0);
        int row = row(personal, sent.msgTitle);
        // Before the message is opened, its row draws the unread dot.
        assertEquals(View.VISIBLE, unreadDot(personal, row));
        personal.performItemClick(null, row, personal.getItemIdAtPosition(row));
        // follow takes the activity that the item click started, which is the detail screen.
        MessageDetailActivity detail = follow(messages);
        TextView content = detail.findViewById(R.id.tv_message_content);
        waitFor("the message", () -> sent.msgContent.equals(content.getText().toString()));
        assertEquals(sent.msgTitle, ((TextView) detail.findViewById(R.id.tv_message_title)).getText().toString());
        // The assertion reads the very object added to the store, so opening the detail set it to
        // read on the server side.
        assertEquals("1", sent.messStatus);
        // unreadDot rebuilds the row from the adapter, so this checks that the list's own item was
        // updated too and not only the server.
        assertEquals(View.GONE, unreadDot(personal, row));
    }

    @Test
    public void aGuestHasNoPersonalMessagesAndNoFeedback() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.cl_nav_personal_center));
        // Clears what the Me tab tap started, so the assertNull below sees only what the feedback
        // tap started.
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(R.id.cl_suggestion));
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        MessageActivity messages = openFromMeTab(main, R.id.ib_notification);
        // As a guest, the personal list request is refused and a toast reports it.
        waitFor("the refusal", () -> "获取消息列表失败".equals(ShadowToast.getTextOfLatestToast()));
        ListView platform = list(messages, SystemMessageFragment.class);
        waitFor("the platform messages", () -> platform.getCount() > 0);
        // The platform list still loads for a guest while the personal list stays empty.
        assertEquals(0, list(messages, PersonalMessageFragment.class).getCount());
    }

    @Test
    public void aNewUserSeesNoMessagesYet() {
        // The phone number is "136" followed by eight digits taken from nanoTime; for example,
        // 1234567890123 % 100000000 gives 67890123, so the number is "13667890123", which differs
        // from run to run.
        String phone = String.format("136%08d", System.nanoTime() % 100000000L);
        synchronized (server.store) {
            Store.User user = new Store.User();
            user.userId = ++server.store.seq;
            user.loginName = phone;
            user.password = "pass123";
            user.userName = "新用户";
            server.store.users.add(user);
        }
        // The login screen is driven by hand here, because logIn() would sign in the usual account
        // and not this new one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_passWord)).setText("pass123");
        click(login.findViewById(R.id.bt_login));
        // Polls until the login response has stored the session.
        waitFor("login", SPUtils::isLogin);

        MessageActivity messages = openFromMeTab(startApp(), R.id.ib_notification);
        Fragment personal = page(messages, PersonalMessageFragment.class);
        // cl_news_no is the personal page's empty view; it shows once the list comes back with no
        // rows.
        waitFor("the empty view", () -> personal.getView().findViewById(R.id.cl_news_no).getVisibility() == View.VISIBLE);
        assertTrue(shows(personal.getView(), "暂无消息"));
    }

    @Test
    public void messageListsEndAFailedLoadAndLoadMoreAfterIt() {
        // 28 rows with userId alternating 0 and 1 gives 14 for each kind, so each list needs a
        // second page after its first 15 rows.
        List<Store.Message> added = new ArrayList<>(); // two pages of each kind
        synchronized (server.store) {
            for (int i = 0; i < 28; i++) {
                Store.Message m = new Store.Message();
                m.id = ++server.store.seq;
                // userId 0 rows are the platform list's (owner 0 below) and userId 1 rows the
                // logged-in user's.
                m.userId = i % 2;
                m.msgTitle = "旧消息" + m.id;
                m.msgContent = "";
                // The seconds run from 00 to 27, so row i = 5 gets "2000-01-01 00:00:05"; these
                // rows are older than the ones already in the store.
                m.createTime = String.format("2000-01-01 00:00:%02d", i);
                added.add(m);
            }
            server.store.messages.addAll(added);
        }
        // The finally block takes the rows out again, so later tests see the store without them.
        try {
            logIn();
            MainActivity main = startApp();
            click(main.findViewById(R.id.cl_nav_personal_center));
            shadowOf(main).clearNextStartedActivities();
            // With offline set, every request the first message screen sends fails.
            offline = true;
            click(main.findViewById(R.id.ib_notification));
            MessageActivity failed = follow(main);
            for (Class<? extends Fragment> type : Arrays.asList(PersonalMessageFragment.class, SystemMessageFragment.class)) {
                View page = page(failed, type).getView();
                // tv_load is the loading footer; it goes GONE once the failed load has ended.
                waitFor("the failed load", () -> page.findViewById(R.id.tv_load).getVisibility() == View.GONE);
            }
            assertEquals("获取消息列表失败", ShadowToast.getTextOfLatestToast());
            offline = false;
            // A second message screen, opened online, loads its first pages normally.
            MessageActivity messages = openFromMeTab(main, R.id.ib_notification);
            for (Class<? extends Fragment> type : Arrays.asList(PersonalMessageFragment.class, SystemMessageFragment.class)) {
                // Loading more with no first page shown (it failed) lists what comes.
                pullUp(page(failed, type).getView().findViewById(R.id.refreshLayout));
                waitFor("rows after the failed load", () -> list(failed, type).getCount() > 0);
                // A failed load-more ends and the next one asks for the same page.
                ListView rows = list(messages, type);
                // Owner 0 for the platform tab and 1 for the personal tab, matching the userId
                // values set above.
                long owner = type == SystemMessageFragment.class ? 0 : 1;
                // all is every row of that owner, which the list must reach once the second page
                // has come in.
                long all = server.store.messages.stream().filter(m -> m.userId == owner).count();
                // A first page holds 15 rows.
                waitFor("the first page", () -> rows.getCount() == 15);
                offline = true;
                pullUp(page(messages, type).getView().findViewById(R.id.refreshLayout));
                // The pull-up sent while offline fails. The count below reaches all only if that
                // failure left the page number as it was; otherwise the retry would skip a page
                // and rows would be missing.
                offline = false;
                pullUp(page(messages, type).getView().findViewById(R.id.refreshLayout));
                waitFor("the second page", () -> rows.getCount() == all);
            }
        } finally {
            synchronized (server.store) {
                // Removes exactly the objects this test added, holding the lock as the other edits
                // do.
                server.store.messages.removeAll(added);
            }
        }
    }

    @Test
    public void feedbackIsWrittenListedAndShownWithItsReply() {
        logIn();
        FeedBackActivity feedback = openFromMeTab(startApp(), R.id.cl_suggestion);
        assertEquals("反馈列表", title(feedback));
        ListView rows = feedback.findViewById(R.id.lv_message);
        // "物流有点慢" is feedback the store already holds for user 1.
        waitFor("the feedback list", () -> row(rows, "物流有点慢") >= 0);

        // The release menu item switches the same activity to the writing view; idle lets that
        // switch run before the title is read.
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.bar_release));
        idle();
        assertEquals("发布反馈", title(feedback));
        click(feedback.findViewById(R.id.bt_release));
        // Sending with an empty field is refused with a toast and sends nothing.
        assertEquals("您还没有填写反馈内容~", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix keeps this text unique, so row() finds this post and no earlier one.
        String text = "希望支持货到付款" + System.nanoTime();
        EditText input = feedback.findViewById(R.id.et_feed_back);
        // The field a user types into has the focus (Robolectric keeps it apart from the views').
        shadowOf(feedback).setCurrentFocus(input);
        input.setText(text);
        click(feedback.findViewById(R.id.bt_release));
        // After a successful post, the activity goes back to the list, which then holds the new
        // text.
        waitFor("the new feedback in the list", () -> row(rows, text) >= 0);
        assertEquals("反馈成功，我们将尽快为您回复", ShadowToast.getTextOfLatestToast());
        assertEquals("反馈列表", title(feedback));
        // The server stored the post under user 1 with the typed text.
        assertTrue(server.store.feedback.stream().anyMatch(f -> f.user_id == 1 && text.equals(f.user_content)));

        // The row's position is what selects the feedback; the id argument is 0.
        rows.performItemClick(null, row(rows, text), 0);
        idle();
        assertEquals("反馈详情", title(feedback));
        TextView reply = feedback.findViewById(R.id.tv_feedback_mall);
        waitFor("the detail", () -> reply.getText().length() > 0);
        assertEquals(text, ((TextView) feedback.feedBackItemFragment.getView().findViewById(R.id.tv_feed_back)).getText().toString());
        // Feedback with no reply yet shows this placeholder.
        assertEquals("平台将很快给您回复~", reply.getText().toString());

        // Back returns to the list inside the same activity.
        feedback.onBackPressed();
        idle();
        assertEquals("反馈列表", title(feedback));
        rows.performItemClick(null, row(rows, "希望增加更多茶叶品类"), 0);
        idle();
        assertEquals("反馈详情", title(feedback));
        // Feedback that has a reply shows "平台回复(", the reply time, "):" and then the reply text.
        waitFor("the reply", () -> reply.getText().toString().equals("平台回复(2024-04-02 09:00:00):感谢您的建议，我们会尽快上新~"));
    }

    /** Taps an entry of the Me tab and follows it to its screen. */
    private static <T extends android.app.Activity> T openFromMeTab(MainActivity main, int entry) {
        click(main.findViewById(R.id.cl_nav_personal_center));
        // Clearing first means follow returns the entry's screen and not an activity started
        // earlier, for example at app start.
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(entry));
        return follow(main);
    }

    private static Fragment page(MessageActivity messages, Class<? extends Fragment> type) {
        // The tabs live in the fragment placed in activity_content, and each tab page is one of
        // its child fragments.
        Fragment tabs = messages.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // Returns the first child fragment of that type and fails the test when none is attached.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(MessageActivity messages, Class<? extends Fragment> type) {
        // Both message pages use the same lv_message id, so one lookup serves either type.
        return page(messages, type).getView().findViewById(R.id.lv_message);
    }

    /** The position of the row whose title (message) or text (feedback) is {@code text}, or -1. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows hold either Message or FeedBack items; any other item type makes the cast
            // throw.
            String shown = item instanceof Message ? ((Message) item).getMsgTitle() : ((FeedBack) item).getUser_content();
            if (text.equals(shown)) return i;
        }
        return -1;
    }

    /** The visibility of the unread dot in the row as the list draws it. */
    private static int unreadDot(ListView list, int row) {
        // Asks the adapter for a fresh row with no convertView, so the result reflects the
        // adapter's data now and not an old drawn view.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.v_unread).getVisibility();
    }

    private static String title(android.app.Activity activity) {
        // tvTitle is the title in the screen's bar; the feedback tests read it to tell which view
        // is showing.
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }
}
