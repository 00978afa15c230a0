// Stand-in for youth Banner 1.x's Transformer: the page change animations the app picks from.
package com.youth.banner;

public enum Transformer {
    /** The ViewPager's own sliding. */
    Default
}
