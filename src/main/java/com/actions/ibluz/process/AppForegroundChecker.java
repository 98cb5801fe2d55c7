/*
 * Decides whether the app's own process is in the foreground, using the running-process list from
 * the ActivityManager system service. A null or empty list counts as not foreground.
 */
package com.actions.ibluz.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker {
    private static Context appContext = null;

    public static boolean isAppForeground(Context context) {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return isForeground;
        }
        if (appProcesses.size() == 0) {
            return isForeground;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The match is exact, so a secondary process whose name adds a colon suffix to the
            // package name never counts. The first match returns at once.
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                return isForeground;
            }
        }
        return isForeground;
    }
}
