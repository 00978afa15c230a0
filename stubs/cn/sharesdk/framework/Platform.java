// Stand-in for ShareSDK's Platform: third-party sign-in, which is not available here and always answers cancelled.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/** Nobody is ever signed in; showUser answers onCancel on the main thread. */
public class Platform {
    /** The action code of showUser. */
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to sign in through the platform's own app; there is none here either way. */
    public void SSOSetting(boolean disable) {
    }

    /** Signs in and gets the user's details: answered as cancelled. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCancel(this, ACTION_USER_INFOR);
            }
        });
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }
}
