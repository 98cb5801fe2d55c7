/*
 * Builds relative directory paths and a time-based file name from fixed strings, without touching
 * the filesystem. Every path ends with File.separator, so a caller can append a file name
 * directly.
 */
package com.evtetix.comm.imgs.show;

import java.io.File;

public class FileDir {

    public static final String COMPANY = "AcmeSoft";
    public static final String PROJECT = "partner";
    public static final String DEFAULT = "default";
    public static final String IMGS = ".imgs";
    public static final String LOGS = "logs";
    public static final String LOGS_INFO = "info";
    public static final String LOGS_ERROR = "error";

    public static String getImgsDefault() {
        return (COMPANY + File.separator +
                PROJECT + File.separator +
                DEFAULT + File.separator +
                IMGS + File.separator);
    }

    public static String getLogsDir() {
        return (COMPANY + File.separator +
                PROJECT + File.separator +
                DEFAULT + File.separator +
                LOGS + File.separator);
    }

    /**
     * This path is built from the two getter results rather than the constants: company dir, app
     * dir, then images, each followed by the separator.
     */
    public static String getImageSaveDir() {
        return getCompanyFileDir() + File.separator
                + getAppFileDir() + File.separator
                + "images" + File.separator;
    }

    public static String getCompanyFileDir() {
        return "acme";
    }

    public static String getAppFileDir() {
        return "everytalk";
    }

    /**
     * The name is a fixed prefix plus epoch milliseconds, with no extension. Two calls within the
     * same millisecond return the same name.
     */
    public static String getFileNameByNowTime() {
        return "acme_" + System.currentTimeMillis();
    }
}
