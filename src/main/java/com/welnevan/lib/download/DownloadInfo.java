/*
 * Holds one download's url, file, progress and state. DownloadManager and its callback set the
 * package-private fields directly, and other code reads them through the getters.
 */
package com.welnevan.lib.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download, stored by DownloadManager in the app database.
 */
public class DownloadInfo {

    long id;
    /** The running request; not stored. */
    transient HttpHandler<File> handler;
    /**
     * Copied from the running handler on every event; saved rows that were unfinished become
     * CANCELLED when the manager loads them.
     */
    HttpHandler.State state;
    String downloadUrl;
    String fileName;
    String fileIcon;
    String fileSavePath;
    /**
     * progress and fileLength are the current and total byte counts from the last onLoading.
     */
    long progress;
    long fileLength;
    /**
     * Passed to HttpUtils.download to continue a partial file.
     */
    boolean autoResume;

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileIcon() {
        return fileIcon;
    }

    public long getProgress() {
        return progress;
    }

    public long getFileLength() {
        return fileLength;
    }
}
