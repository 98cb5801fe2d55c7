/*
 * Installs itself as the process-wide handler for uncaught exceptions and records the one it
 * replaces, so the platform's crash behaviour still follows its log entry. It is a single shared
 * instance, and its version name is captured at init.
 */
package com.evtetix.duoya.comm.App.exceptions;

import android.content.Context;
import android.util.Log;

import com.welnevan.lib.util.AppManagerUtil;
import com.welnevan.lib.util.LogUtil;

/**
 * Writes an uncaught exception to the app log, then passes it to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String versionName;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        versionName = AppManagerUtil.getAppVersionName(context);
        // The previous handler is saved before this one is installed. Call init once, since a
        // second call would store this same handler as the one to pass crashes on to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            LogUtil.e("CrashHandler", "version " + versionName + ", thread " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
