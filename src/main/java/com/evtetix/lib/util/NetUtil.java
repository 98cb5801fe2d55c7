/*
 * Reports whether the active network is connected, either for a given context or for the context
 * stored by init. isConnected turns that into "OK" or a user message.
 */
package com.evtetix.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks. isConnected returns "OK" when a network is up, otherwise a message for the user.
 */
public class NetUtil {
    /**
     * Holds the application context, so no Activity is kept in a static field. init must run
     * before the no-argument methods, or they pass null.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static boolean isConnect() {
        return isConnect(mContext);
    }

    public static String isConnected() {
        return isConnected(mContext);
    }

    public static String isConnected(Context context) {
        return isConnect(context) ? "OK" : "当前网络不可用，请检查网络设置";
    }

    private static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
