/*
 * Loads the saved downloads once, at construction, then starts, stops and restarts them. Each run
 * is an HttpUtils download wrapped in a ManagerCallBack, which copies the handler's state into the
 * DownloadInfo, stores the row, then forwards the event to the caller's callback. The only link
 * between a running request and its row is the handler field on the DownloadInfo.
 */
package com.welnevan.lib.download;

import com.evtetix.duoya.MainApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs downloads with HttpUtils and keeps their DownloadInfo rows, including progress and state, in the app database.
 */
public class DownloadManager {

    /**
     * Read from MainApplication once, when the manager is built, so it must already be set then.
     */
    private final DbUtils db = MainApplication.dbUtils;
    /**
     * A copy-on-write list can be iterated while downloads are added, without
     * ConcurrentModificationException.
     */
    private final List<DownloadInfo> downloadInfoList = new CopyOnWriteArrayList<>();

    DownloadManager() {
        try {
            // If the read fails, the error is printed and the manager starts with an empty list.
            List<DownloadInfo> saved = db.findAll(Selector.from(DownloadInfo.class));
            if (saved != null) {
                for (DownloadInfo downloadInfo : saved) {
                    // nothing runs after a restart
                    if (downloadInfo.state != HttpHandler.State.SUCCESS && downloadInfo.state != HttpHandler.State.FAILURE) {
                        // Changed in memory only; the stored row keeps its old state until the
                        // next save.
                        downloadInfo.state = HttpHandler.State.CANCELLED;
                    }
                }
                downloadInfoList.addAll(saved);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** All downloads in the order they were added, finished ones included. */
    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    /** Starts downloading url into the file target; autoRename is not supported. */
    public void addNewDownload(String url, String fileName, String fileIcon, String target,
                               boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.downloadUrl = url;
        downloadInfo.fileName = fileName;
        downloadInfo.fileIcon = fileIcon;
        downloadInfo.fileSavePath = target;
        downloadInfo.autoResume = autoResume;
        downloadInfo.state = HttpHandler.State.WAITING;
        // Saved before listing and starting. If saving throws, nothing is listed or started; if
        // resumeDownload throws, the download is already listed.
        db.save(downloadInfo);
        downloadInfoList.add(downloadInfo);
        resumeDownload(downloadInfo, callback);
    }

    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.handler;
        if (handler != null) {
            // The handler is cancelled and the state marked CANCELLED even when no request was
            // running.
            handler.cancel();
        }
        downloadInfo.state = HttpHandler.State.CANCELLED;
        db.saveOrUpdate(downloadInfo);
    }

    /** (Re)starts the download, continuing the partial file when it was added with autoResume. */
    public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
        // Cancels any earlier request first, so only the newest handler is tracked in the
        // DownloadInfo.
        if (downloadInfo.handler != null) {
            downloadInfo.handler.cancel();
        }
        downloadInfo.handler = new HttpUtils().download(downloadInfo.downloadUrl, downloadInfo.fileSavePath,
                downloadInfo.autoResume, new ManagerCallBack(downloadInfo, callback));
        // Copies the new handler's first state and stores it before any event arrives.
        downloadInfo.state = downloadInfo.handler.getState();
        db.saveOrUpdate(downloadInfo);
    }

    /**
     * Records each event of a download in its DownloadInfo and passes it on to the base callback, which also holds
     * the user tag.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private final DownloadInfo downloadInfo;
        /**
         * Can be swapped or null; every forward below checks it.
         */
        private RequestCallBack<File> baseCallBack;

        private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        @Override
        public Object getUserTag() {
            // The user tag lives in the base callback, so a tag set through this wrapper is what
            // DownloadRequestCallBack.getUserTag reads. With no base callback, the tag reads null.
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) {
                // With no base callback, a set tag is dropped.
                baseCallBack.setUserTag(userTag);
            }
        }

        /** Takes the state of the download's current handler and stores the row. */
        private void save() {
            // If no handler is assigned yet, the state is left as it is.
            if (downloadInfo.handler != null) {
                downloadInfo.state = downloadInfo.handler.getState();
            }
            try {
                // A failed write is only printed, so the event is still forwarded.
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            // Each event saves before it forwards, so the base callback sees the updated
            // DownloadInfo.
            save();
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Every progress event also writes the row to the database.
            downloadInfo.fileLength = total;
            downloadInfo.progress = current;
            save();
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onCancelled() {
            save();
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            save();
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            save();
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }
    }
}
