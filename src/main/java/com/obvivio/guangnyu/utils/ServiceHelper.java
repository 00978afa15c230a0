package com.obvivio.guangnyu.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceHelper {

    /**
     * 1 if a task of the package is in front, 2 if one is in the background, 0 if the app has no
     * task left (it was killed or closed).
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
        for (int i = 0; i < tasks.size(); i++) {
            ActivityManager.RunningTaskInfo task = tasks.get(i);
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return i == 0 ? 1 : 2;
            }
        }
        return 0;
    }
}
