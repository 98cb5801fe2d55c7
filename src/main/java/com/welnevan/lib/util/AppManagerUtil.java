package com.welnevan.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the installed app.
 */
public class AppManagerUtil {

    /**
     * @return the versionCode, or 0 when the package cannot be read
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the versionName, or "" when the package cannot be read
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName may be absent from the manifest, hence its own null check.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The callers turn this null into 0 or "".
            return null;
        }
    }
}
