// Stand-in for youth Banner 1.x's ImageLoader: puts one of the banner's images into its page's view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path, one item of the list given to Banner.setImages, into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
