package com.obvivio.guangnyu;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.getui.IntentService;
import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.login.LoginHttpMethods;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.utils.SPUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import shop.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 (account: log in, register, forgotten password, agreement, QQ/WeChat login) and push. */
public class AccountTest extends AppTestBase {

    @Test
    public void logInFromTheMeTabKeepsTheUserAndGoesBack() {
        Store.User demo = server.store.userByPhone(DEMO_PHONE);
        String name = demo.userName, photo = demo.userPhoto;
        LoginActivity login = openLogin(startApp());
        logInAs(login, DEMO_PHONE, DEMO_PASSWORD);
        waitFor("the login screen to close", login::isFinishing);
        assertEquals(demo.userId, (long) SPUtils.getUserId());
        assertEquals(name, SPUtils.getUserSp().getString("userName", ""));
        assertEquals(DEMO_PHONE, SPUtils.getUserSp().getString("userPhone", ""));
        assertEquals("http://shop.example/" + photo, SPUtils.getUserSp().getString("userPhoto", ""));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInRefusesAnEmptyPhoneAndAWrongPassword() {
        LoginActivity login = openLogin(startApp());
        logInAs(login, "", DEMO_PASSWORD);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        logInAs(login, DEMO_PHONE, "654321");
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtils.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheVerifyCodeThenLogIn() {
        LoginActivity login = openLogin(startApp());
        login.onOptionsItemSelected(new RoboMenuItem(R.id.bar_register));
        idle();
        assertEquals("注 册", title(login));
        String phone = newPhone();
        // The reply to a code request does not carry the code: the SMS alone does.
        assertFalse(send(LoginHttpMethods.getInstance()::getVerifyCode, "phone", phone, "state", "0").getData()
                .contains(server.store.verifyCode(phone)));
        String code = askCode(login, phone);
        fill(login, phone, wrong(code), "abc123");
        click(login.findViewById(R.id.bt_register));
        waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses a wrong code itself, whoever sends it.
        assertEquals("验证码不正确", send(LoginHttpMethods.getInstance()::register,
                "user", phone, "password", "abc123", "code", wrong(code)).getMsg());
        assertNull(server.store.userByPhone(phone));

        fill(login, phone, code, "abc123");
        click(login.findViewById(R.id.bt_register));
        waitFor("registration", () -> "注册成功，请登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", server.store.userByPhone(phone).password);
        assertEquals("登 录", title(login));
        logInAs(login, phone, "abc123");
        waitFor("login", login::isFinishing);
        assertEquals(phone, SPUtils.getUserSp().getString("userPhone", ""));
    }

    @Test
    public void forgottenPasswordSetsANewOneForARegisteredPhoneOnly() {
        String phone = newPhone();
        Store.User user = new Store.User();
        synchronized (server.store) {
            user.userId = ++server.store.seq;
            user.loginName = phone;
            user.password = "old123";
            user.userName = "忘记密码的人";
            server.store.users.add(user);
        }
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.tv_forget_passWord));
        assertEquals("忘记密码", title(login));

        String stranger = newPhone();
        fill(login, stranger, askCode(login, stranger), "new123");
        click(login.findViewById(R.id.bt_register));
        waitFor("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        String code = askCode(login, phone);
        fill(login, phone, wrong(code), "new123");
        click(login.findViewById(R.id.bt_register));
        waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码不正确", send(LoginHttpMethods.getInstance()::forgetPass,
                "name", phone, "newpass", "new123", "code", wrong(code)).getMsg());
        assertEquals("old123", user.password);

        fill(login, phone, code, "new123");
        click(login.findViewById(R.id.bt_register));
        waitFor("the change", () -> "修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new123", user.password);
        assertEquals("登 录", title(login));
        logInAs(login, phone, "new123");
        waitFor("login", login::isFinishing);
    }

    @Test
    public void agreementOpensItsPageInAWebView() throws InterruptedException {
        LoginActivity login = openLogin(startApp());
        login.onOptionsItemSelected(new RoboMenuItem(R.id.bar_register));
        idle();
        askCode(login, newPhone());
        click(login.findViewById(R.id.tv_agreement));
        ViewGroup page = login.findViewById(R.id.cl_agreement);
        waitFor("the agreement page", () -> page.getChildCount() > 0);
        assertEquals("http://shop.example/Home/Index/agreement.html",
                shadowOf((WebView) page.getChildAt(page.getChildCount() - 1)).getLastLoadedUrl());

        // Back on the register page the code's count-down goes on a second a step.
        login.onBackPressed();
        idle();
        int before = secondsLeft(login);
        Thread.sleep(3000);
        idle();
        assertTrue(before - secondsLeft(login) <= 4);
    }

    @Test
    public void qqAndWeChatLoginAreCancelledAndTheScreenStaysUsable() {
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.iv_login_weixin));
        assertEquals("请安装微信客户端~", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(login.getPackageManager()).installPackage(weChat);
        for (int button : new int[]{R.id.iv_login_weixin, R.id.iv_qq}) {
            click(login.findViewById(button));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            idle();
            // Cancelled: nobody is logged in, and back closes the loading window.
            assertFalse(SPUtils.isLogin());
            assertFalse(login.isFinishing());
            assertEquals("登 录", title(login));
            loading.onBackPressed();
            assertFalse(loading.isShowing());
        }
        logInAs(login, DEMO_PHONE, DEMO_PASSWORD);
        waitFor("login", login::isFinishing);
    }

    @Test
    public void pushClientIdReachesTheAppAndTheServer() {
        startApp();
        String cid = GuangYuApp.cid;
        assertFalse(cid.isEmpty());
        assertEquals(cid, SPUtils.getCid());
        logIn();
        assertEquals(cid, server.store.user(1).cid);

        // The push service reports a new client id while the user is logged in.
        new IntentService().onReceiveClientId(GuangYuApp.context, "cid-" + System.nanoTime());
        String renewed = GuangYuApp.cid;
        assertNotEquals(cid, renewed);
        waitFor("the new client id on the server", () -> renewed.equals(server.store.user(1).cid));
    }

    @Test
    public void pushedMessageShowsANotification() {
        startApp();
        JSONObject message = new JSONObject().fluentPut("title", "限时秒杀").fluentPut("content", "今晚八点开抢");
        // Escaped as the server's JSON encoder does, so the bytes are ASCII.
        byte[] payload = JSON.toJSONString(message, SerializerFeature.BrowserCompatible).getBytes();
        new IntentService().onReceiveMessageData(GuangYuApp.context, new GTTransmitMessage(payload));
        NotificationManager manager = (NotificationManager) GuangYuApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("限时秒杀", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今晚八点开抢", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The Me tab's login button, as a guest taps it. */
    private static LoginActivity openLogin(MainActivity main) {
        click(main.findViewById(R.id.cl_nav_personal_center));
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(R.id.bt_login));
        return follow(main);
    }

    private static void logInAs(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_passWord)).setText(password);
        click(login.findViewById(R.id.bt_login));
    }

    /** Types the phone, asks for a code and reads the one the server sent to it (as the SMS would show it). */
    private static String askCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        click(login.findViewById(R.id.bt_get_code));
        waitFor("the verify code", () -> "验证码已发送，请查看短信。".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return server.store.verifyCode(phone);
    }

    /** The seconds the verify-code button counts down. */
    private static int secondsLeft(LoginActivity login) {
        return Integer.parseInt(((TextView) login.findViewById(R.id.bt_get_code)).getText().toString().replace("秒", ""));
    }

    /** A code other than the one sent. */
    static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Sends one request as the app's screens do, with these parameters (name, value, ...); its reply. */
    static Data send(BiConsumer<Observer<Data>, Map<String, String>> call, String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        Data[] reply = new Data[1];
        call.accept(new Observer<Data>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Data data) {
                reply[0] = data;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, map);
        waitFor("the reply", () -> reply[0] != null);
        return reply[0];
    }

    private static void fill(LoginActivity login, String phone, String code, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_ver_code)).setText(code);
        ((EditText) login.findViewById(R.id.et_passWord)).setText(password);
    }

    private static String title(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** A phone number no account has yet. */
    private static String newPhone() {
        while (true) {
            String phone = String.format("139%08d", (long) (Math.random() * 1e8));
            synchronized (server.store) {
                if (server.store.userByPhone(phone) == null && server.store.verifyCode(phone) == null) return phone;
            }
        }
    }
}
