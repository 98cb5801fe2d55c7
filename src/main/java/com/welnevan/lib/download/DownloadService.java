package com.welnevan.lib.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while downloads run and holds the single DownloadManager.
 */
public class DownloadService extends Service {

    /**
     * One manager per process, created on first use.
     */
    private static DownloadManager downloadManager;

    /**
     * synchronized so concurrent first calls create only one manager. A null context skips
     * starting the service.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (context != null) {
            try {
                context.startService(new Intent(context, DownloadService.class));
            } catch (RuntimeException e) {
                // not allowed from the background; the manager works without the service
            }
        }
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
