package com.welnevan.lib.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * SD card path, size text and simple file operations.
 */
public class FileUtil {

    /**
     * @return the external storage root, or "" when no card is mounted
     */
    public static String getSDCardPath() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }

    /**
     * Byte count as text, e.g. 1536 gives "1.50KB".
     */
    public static String getFileSize(long size) {
        // Under 1024, whole bytes with no decimals.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Stops at GB, so 2 TB prints as "2048.00GB".
        for (; value >= 1024 && i < units.length - 1; i++) {
            value /= 1024;
        }
        // Locale.US keeps a dot as the decimal mark on every device.
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean delFile(String path) {
        File file = new File(path);
        // A file that does not exist counts as deleted.
        return !file.exists() || file.delete();
    }

    public static boolean editFileRename(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }
}
