/*
 * Serves one update download per service lifetime. onStartCommand queues the file with
 * DownloadManager and registers doneReceiver. When the matching completion broadcast arrives, the
 * receiver either opens the installer or shows a failure toast, and then stops the service.
 * onDestroy unregisters the receiver only if a download was ever queued.
 */
package com.evtetix.duoya.comm.App.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Downloads the new version (extras down_url and app_name) into the app's external files folder
 * through the system download manager, then opens the installer.
 */
public class UpdateService extends Service {
    private DownloadManager downloadManager;
    /**
     * -1 means nothing has been queued yet. It also tells onDestroy whether doneReceiver was
     * registered.
     */
    private long downloadId = -1;

    private final BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DOWNLOAD_COMPLETE is sent for every download on the device, so others are ignored by
            // their ID.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // DownloadManager returns null when the download did not finish successfully.
            Uri apk = downloadManager.getUriForDownloadedFile(downloadId);
            if (apk == null) {
                Toast.makeText(getApplicationContext(), "下载失败，请稍候重试", Toast.LENGTH_SHORT).show();
            } else {
                // NEW_TASK is required to start an activity from a service. The read grant lets
                // the installer open the downloaded content URI.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(apk, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
            // The service stops after either outcome, and onDestroy then unregisters the receiver.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One download at a time: a second request while one runs is ignored.
        if (intent == null || downloadId != -1) {
            return START_NOT_STICKY;
        }
        String fileName = intent.getStringExtra("app_name") + ".apk";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(intent.getStringExtra("down_url")))
                .setTitle(fileName)
                .setDestinationInExternalFilesDir(this, null, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            // The completion broadcast is sent by the download manager from outside the app, so on
            // API 33 and later the receiver must be exported to receive it.
            registerReceiver(doneReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(doneReceiver, filter);
        }
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The ID returned here is the only link between this request and its completion broadcast.
        downloadId = downloadManager.enqueue(request);
        Toast.makeText(getApplicationContext(), "正在下载新版本", Toast.LENGTH_SHORT).show();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only when a download was queued, and unregistering an
        // unregistered receiver throws.
        if (downloadId != -1) {
            unregisterReceiver(doneReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
