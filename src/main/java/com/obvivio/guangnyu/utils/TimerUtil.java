package com.obvivio.guangnyu.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    /**
     * Cancels the task and the timer. Either may be null, since callers run this before any timer
     * was started.
     */
    public static void cancelTimerThread(Timer timer, TimerTask task) {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
