// Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform (there never is one here).
package cn.sharesdk.framework;

public class PlatformDb {

    /** The platform's id of the signed-in user; null as nobody is signed in. */
    public String getUserId() {
        return null;
    }
}
