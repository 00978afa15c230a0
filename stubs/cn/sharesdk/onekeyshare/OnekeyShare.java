// Stand-in for ShareSDK's OnekeyShare: the share window, which is not available here; show does nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

/** Nothing can be shared here, so the content set is not kept and show leaves the screen as it is. */
public class OnekeyShare {

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void show(Context context) {
    }
}
