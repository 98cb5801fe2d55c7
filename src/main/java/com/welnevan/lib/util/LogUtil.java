package com.welnevan.lib.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error log to logcat and, when enabled, to one file a day under a folder on the SD card.
 */
public class LogUtil {
    private static boolean enabled = true, toLogcat = true, toFile;
    private static File logDir;

    /**
     * @param logDirName folder under the SD card root, e.g. "acmesoft/duoya/logs"
     * @param cleanOld   delete log files older than keepDays now
     */
    public static void initValue(boolean isEnabled, boolean isToLogcat, boolean isToFile, String logDirName, boolean cleanOld, int keepDays) {
        enabled = isEnabled;
        toLogcat = isToLogcat;
        toFile = isToFile;
        logDir = new File(Environment.getExternalStorageDirectory(), logDirName);
        // listFiles gives null when the folder does not exist yet; nothing is cleaned then.
        File[] files = logDir.listFiles();
        if (cleanOld && files != null) {
            // The 24L makes the product long: keepDays 7 is 604,800,000 ms. Age is judged by
            // last-modified time.
            long oldest = System.currentTimeMillis() - keepDays * 24L * 3600 * 1000;
            for (File f : files) {
                if (f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Synchronized so lines from different threads are appended one at a time.
     */
    public static synchronized void e(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (toLogcat) {
            Log.e(tag, msg);
        }
        // logDir is null until initValue has run, so file output is skipped before it.
        if (toFile && logDir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // One timestamp for file name and line, so a line written at midnight goes to the file
            // of its own date.
            Date now = new Date();
            logDir.mkdirs();
            File file = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now) + ".log");
            try (FileWriter w = new FileWriter(file, true)) {
                w.write(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now) + " E/" + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
