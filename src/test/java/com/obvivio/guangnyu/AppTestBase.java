package com.obvivio.guangnyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivio.guangnyu.module.login.LoginActivity;
import com.obvivio.guangnyu.module.login.SplashActivity;
import com.obvivio.guangnyu.module.main.MainActivity;
import com.obvivio.guangnyu.module.view.SmoothCheckBox;
import com.obvivio.guangnyu.utils.SPUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.plugins.RxJavaPlugins;
import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one shop server stand-in for the whole run (the app's HttpMethods singletons keep the first
 * base URL), the app launched from its launcher, and waiting for background calls, at each step and at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEMO_PHONE = "13800000000";
    protected static final String DEMO_PASSWORD = "123456";
    protected static ShopServer server;
    /** Shop server calls under way: subscribed to through RxSchedulers.obcompose, their observer not yet ended. */
    private static final AtomicInteger calls = new AtomicInteger();
    /** While set, shop server calls fail as with no network: each is cancelled and its observer gets an error. */
    protected static volatile boolean offline;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ShopServer.start();
            System.setProperty("shop.baseUrl", server.baseUrl());
            // obcompose ends in observeOn(the main thread): each subscription to that is a call.
            RxJavaPlugins.setOnObservableSubscribe((source, observer) ->
                    source instanceof ObservableObserveOn ? new Counted(observer) : observer);
        }
    }

    /**
     * Ends the test only once all that it set off has run on the main thread, so that none of it runs in the next
     * test's set-up: first the shop server calls; then its screens are closed, which stops their timers (a verify
     * code's count-down ticks for a minute), and the app's own threads and timers still at work are waited for (a
     * count-down that its screen no longer reaches runs out within a minute).
     */
    @After
    public void awaitBackgroundWork() {
        offline = false;
        settle();
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        for (Stage stage : Stage.values()) {
            if (stage == Stage.DESTROYED) continue;
            for (Activity screen : new ArrayList<>(screens.getActivitiesInStage(stage))) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            }
        }
        waitFor("the app's threads and timers", () -> calls.get() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(AppTestBase::atWork), 70000);
    }

    /**
     * An app's thread or timer at work. They are unnamed, so the JDK names them Thread-n and Timer-n; a timer with
     * nothing scheduled waits without a time-out.
     */
    private static boolean atWork(Thread t) {
        if (t.getName().startsWith("Timer-")) return t.getState() != Thread.State.WAITING;
        return t.getName().startsWith("Thread-");
    }

    /**
     * Hands a call's reply to the app's observer and counts the call as answered once that observer has ended, or once
     * the app has disposed of the call.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class Counted implements Observer {
        private final Observer observer;
        private final AtomicBoolean ended = new AtomicBoolean();

        Counted(Observer observer) {
            this.observer = observer;
            calls.incrementAndGet();
        }

        @Override
        public void onSubscribe(Disposable d) {
            observer.onSubscribe(new Disposable() {
                @Override
                public void dispose() {
                    d.dispose();
                    end();
                }

                @Override
                public boolean isDisposed() {
                    return d.isDisposed();
                }
            });
            if (offline) {
                d.dispose();
                new Handler(Looper.getMainLooper()).post(() -> onError(new ConnectException("offline")));
            }
        }

        @Override
        public void onNext(Object value) {
            observer.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                observer.onError(e);
            } finally {
                end();
            }
        }

        @Override
        public void onComplete() {
            try {
                observer.onComplete();
            } finally {
                end();
            }
        }

        private void end() {
            if (ended.compareAndSet(false, true)) calls.decrementAndGet();
        }
    }

    /** Launches SplashActivity as the launcher does and follows it into MainActivity after its delay. */
    protected static MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return follow(splash);
    }

    /**
     * Starts the screen that {@code from} asked for last, as the system would, once it has asked. Requests without a
     * screen of the app (MainActivity's permission request) are passed over.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(from.getClass().getSimpleName() + " to start a screen", () -> {
            do next[0] = shadowOf(from).getNextStartedActivity(); while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        Intent intent = next[0];
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands {@code child}'s result to {@code parent}, as the system does when the child finishes. */
    protected static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Checks out all rows of the cart tab. Its price check reloads the rows when it answers, which clears a selection
     * made before, so select-all and 结算 are tapped until the order screen is asked for.
     */
    protected static <T extends Activity> T checkOut(MainActivity main) {
        click(main.cart);
        waitFor("check-out", () -> {
            click(main.findViewById(R.id.tv_select_all));
            if (!((SmoothCheckBox) main.findViewById(R.id.cb_select_all)).isChecked()) click(main.findViewById(R.id.tv_select_all));
            click(main.findViewById(R.id.bt_ok));
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return follow(main);
    }

    /** Scrolls the content to its end and drags it up, as a user pulls to load more. */
    protected static void pullUp(SmartRefreshLayout layout) {
        View content = layout.getChildAt(0);
        if (content instanceof AbsListView) ((AbsListView) content).setSelection(((AbsListView) content).getCount() - 1);
        else content.scrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
        idle();
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        float[] path = {y, y - 40, y - 150, y - 300, y - 300};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, path[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** Runs what is due on the main thread, letting a little time pass. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main thread until every shop server call set off so far has been answered. */
    protected static void settle() {
        waitFor("the shop server's replies", () -> calls.get() == 0);
    }

    /** Idles the main thread until {@code done} holds: background calls to the shop server answer on it. */
    protected static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, done, 15000);
    }

    private static void waitFor(String what, BooleanSupplier done, long limitMillis) {
        long end = System.currentTimeMillis() + limitMillis;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a view as a user does and runs what the click posted. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Logs the demo account in through the login screen, as a user who was sent there does. */
    protected static void logIn() {
        logIn(DEMO_PHONE, DEMO_PASSWORD);
    }

    /** Logs an account in through the login screen. */
    protected static void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_passWord)).setText(password);
        click(login.findViewById(R.id.bt_login));
        waitFor("login", SPUtils::isLogin);
    }

    /** The texts of the shown TextViews (buttons and inputs included) below {@code root}. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** True when some shown text below {@code root} contains {@code part}. */
    protected static boolean shows(View root, String part) {
        for (String t : texts(root)) if (t.contains(part)) return true;
        return false;
    }
}
