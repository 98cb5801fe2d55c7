package com.evtetix.duoya;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Background service of the logged-in app (started by MainActivity, stopped at logout); it runs the
 * bath countdown so that it keeps going whatever screen is open.
 */
public class MainService extends Service {
    /**
     * Seconds until the bath ends; 0 cancels the countdown.
     */
    public static final String BATH_SECONDS = "bathSeconds";

    /**
     * The handler is created on the main thread, so bathTimeUp runs there and can show a toast.
     */
    private final Handler handler = new Handler();
    private final Runnable bathTimeUp = new Runnable() {
        @Override
        public void run() {
            MainActivity.doPausePlay();
            Toast.makeText(getApplicationContext(), "洗澡时间到了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(BATH_SECONDS)) {
            // A new request always replaces the pending countdown. A value of 0 or less only
            // cancels it.
            handler.removeCallbacks(bathTimeUp);
            int seconds = intent.getIntExtra(BATH_SECONDS, 0);
            if (seconds > 0) {
                // Long arithmetic keeps large second counts from overflowing int milliseconds.
                handler.postDelayed(bathTimeUp, seconds * 1000L);
            }
        }
        // A sticky restart brings a null intent, so a countdown lost with the process is not
        // restored.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(bathTimeUp);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
