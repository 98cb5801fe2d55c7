/*
 * Reacts the same way to each download event: it finds the holder in the user tag and calls its
 * refresh. Under ManagerCallBack, the DownloadInfo has already been updated by the time this runs.
 */
package com.welnevan.lib.download;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Refreshes the row whose holder is in the user tag (a WeakReference) on every download event.
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

    private void refreshListItem() {
        Object tag = getUserTag();
        // Only a WeakReference tag is used, so the holder can be garbage collected while its
        // download runs. Any other tag, or a cleared reference, does nothing.
        Object holder = tag instanceof WeakReference ? ((WeakReference<?>) tag).get() : null;
        // Anything in the tag that is not a BaseDownloadHolder is ignored.
        if (holder instanceof BaseDownloadHolder) {
            ((BaseDownloadHolder) holder).refresh();
        }
    }

    @Override
    public void onStart() {
        refreshListItem();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        refreshListItem();
    }

    @Override
    public void onCancelled() {
        refreshListItem();
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        refreshListItem();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        refreshListItem();
    }
}
