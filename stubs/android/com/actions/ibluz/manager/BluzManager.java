// Stand-in for the Actions iBluz SDK: the speaker light's command channel; keeps the state the commands set and answers queries from it.
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.actions.ibluz.factory.IBluzDevice;

public class BluzManager {
    /** Water temperature the probe reports, in tenths of a degree; 0 or less means no probe. */
    public static volatile int waterTemperature = Integer.getInteger("bluz.waterTemperature", 375);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BluzManagerData.OnCustomCommandListener customCommandListener;
    private boolean lightOn;
    private int mode; // 0 fixed colour, 1 free colour cycling, 2 flashing
    private int color = 0xFFFFFF;
    private int brightness = 0x0F;
    private boolean timerOn;
    private long offAt; // elapsedRealtime when the timer switches the light off, 0 for none

    /** The listener is called on the main thread once the manager is usable. */
    public BluzManager(Context context, IBluzDevice device, BluzManagerData.OnManagerReadyListener listener) {
        mainHandler.post(listener::onReady);
    }

    /** type 3 = query, 4 = set, 5 = answer; cmd is the command code. */
    public static int buildKey(int type, int cmd) {
        return type << 16 | cmd;
    }

    /**
     * Sets: 0x91 on/off (arg1); 0x92 mode arg1 with colour arg2 for mode 0, data {0} switches it
     * off; 0x98 brightness (arg1); 0xA0 timer on/off (arg1); 0x9B minutes until off (arg1).
     * Queries answer on the main thread: 0x90 colour, 0x92 mode, 0x99 water temperature, 0x9C 1
     * when the probe reads, 0x9D timer minutes left.
     */
    public synchronized void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        int cmd = key & 0xFFFF;
        long now = expireTimer();
        if (key >>> 16 == 4) {
            switch (cmd) {
                case 0x91: lightOn = arg1 == 1; break;
                case 0x92:
                    lightOn = data == null || data.length == 0 || data[0] != 0;
                    mode = lightOn ? arg1 : 0;
                    if (arg1 == 0) {
                        color = arg2;
                    }
                    break;
                case 0x98: brightness = arg1; break;
                case 0xA0: timerOn = arg1 == 1; break;
                case 0x9B: offAt = arg1 > 0 ? now + arg1 * 60000L : 0; break;
            }
            return;
        }
        final int value;
        switch (cmd) {
            case 0x90: value = color; break;
            case 0x92: value = mode; break;
            case 0x99: value = waterTemperature; break;
            case 0x9C: value = waterTemperature > 0 ? 1 : 0; break;
            case 0x9D: value = timerOn && offAt != 0 ? (int) ((offAt - now + 59999) / 60000) : 0; break;
            default: return;
        }
        final int answer = buildKey(5, cmd);
        mainHandler.post(() -> {
            BluzManagerData.OnCustomCommandListener listener = customCommandListener;
            if (listener != null) {
                listener.onReady(answer, 0, value, null);
            }
        });
    }

    /** One slot: each call replaces the previous listener. */
    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customCommandListener = listener;
    }

    public synchronized boolean isLightOn() {
        expireTimer();
        return lightOn;
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    /** Switches the light off once the timer is due; returns the current time. */
    private long expireTimer() {
        long now = SystemClock.elapsedRealtime();
        if (timerOn && offAt != 0 && now >= offAt) {
            lightOn = timerOn = false;
            offAt = 0;
        }
        return now;
    }

    // The stand-in speaker has no clock, lock, messages, hot-plug, volume or DAE events.

    public void setSystemTime() {
    }

    public void setForeground(boolean foreground) {
    }

    public void setOnMessageListener(BluzManagerData.OnMessageListener listener) {
    }

    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
    }

    public void setOnDAEChangedListener(BluzManagerData.OnDAEChangedListener listener) {
    }
}
