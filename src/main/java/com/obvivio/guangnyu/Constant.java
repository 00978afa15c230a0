package com.obvivio.guangnyu;

/**
 * App-wide values shared between screens.
 */
public class Constant {

    /**
     * The freight note of the goods last opened in the detail screen (goods JSON goodstishi); the
     * order screen shows it in its freight popup.
     */
    public static String tips;
}
