package com.welnevan.lib.download;

/**
 * A list row showing one download; DownloadRequestCallBack calls refresh() through its user tag.
 */
public abstract class BaseDownloadHolder {

    protected DownloadInfo downloadInfo;

    /**
     * The info is stored before refresh so refresh can read it.
     */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        refresh();
    }

    public abstract void refresh();
}
