// Stand-in for ShareSDK's ShareSDK: hands out the sign-in platforms.
package cn.sharesdk.framework;

public class ShareSDK {

    /** The platform of that name, e.g. QQ.NAME or Wechat.NAME. */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
