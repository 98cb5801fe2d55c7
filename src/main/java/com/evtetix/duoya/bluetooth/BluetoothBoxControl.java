/*
 * Maps media-button key events to MainActivity's static playback calls. Each call does nothing
 * while the player service is unbound.
 */
package com.evtetix.duoya.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;

/**
 * Media keys of the Bluetooth speaker: play/pause and next track.
 */
public class BluetoothBoxControl extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events count, so a press that also delivers a key-up acts once.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // The combined play/pause key and the headset hook both toggle based on the
                // binder's current state.
                if (MainActivity.isPlaying()) {
                    MainActivity.doPausePlay();
                } else {
                    MainActivity.doResumePlay();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                MainActivity.doResumePlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                MainActivity.doPausePlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Next always steps one entry forward and wraps to the first after the last,
                // whatever play mode is set.
                MainActivity.playAt(PlayingInfo.CURRENT_PLAY_INDEX + 1);
                break;
            default:
                break;
        }
    }
}
