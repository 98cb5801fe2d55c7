/*
 * Static fields hold the bound player binder and the running instance, so other components such as
 * the media-key receiver and the background service can call the static control methods. Each of
 * those methods does nothing while the service is unbound. PlayerService reports through
 * broadcasts handled by playerReceiver. The receiver copies progress into PlayingInfo's static
 * fields, asks checkPlayTimer whether to stop, moves on through playNextByMode, playAt and
 * doCreatePlay, and asks the open player screen to redraw. onCreate registers the receiver and
 * binds the service, and onDestroy undoes both, so playback events are handled only while this
 * activity exists.
 */
package com.evtetix.duoya;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.actions.ibluz.factory.IBluzDevice;
import com.evtetix.duoya.comm.media.voiceplayer.Mp3PlayerBinder;
import com.evtetix.duoya.comm.media.voiceplayer.PlayerService;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.entity.SysStoryPlayHistoryInfo;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.base.H2TabsBaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HPreferences;
import com.evtetix.lib.util.HToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The four-tab home. It also owns playback for every screen: it binds PlayerService, follows its
 * broadcasts (progress, next track by play mode, the play timer) and records the play history.
 */
public class MainActivity extends H2TabsBaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy. getBluzDevice reads it and returns null when no
     * home screen exists.
     */
    private static MainActivity instance;
    /**
     * Static so that static callers outside this activity reach the same binder. It is null until
     * onServiceConnected runs and again after a disconnect or onDestroy, so play commands issued
     * in those gaps are dropped.
     */
    private static Mp3PlayerBinder voiceBinder;

    /**
     * The play timer chosen on the list screens (HPreferences TIMER_TYPE / TIMER_VALUE) counts from
     * the moment this activity first sees it: finished tracks for a count, minutes otherwise.
     */
    private String timerKey = "";
    /**
     * Tracks completed since the current timer setting was first seen. It lives only in this
     * instance and starts again from 0 when timerKey changes.
     */
    private int timerTracks;
    /**
     * Wall-clock milliseconds at the moment the current setting was first seen. Only minute timers
     * read it.
     */
    private long timerStart;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes PlayerService returns an Mp3PlayerBinder from onBind.
            voiceBinder = (Mp3PlayerBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceBinder = null;
        }
    };

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            VoicePlayerMainActivity player = VoicePlayerMainActivity.instance;
            if ("Playing".equals(state)) {
                PlayingInfo.CURRENT_PLAY_POSITION = intent.getIntExtra("currTime", 0);
                PlayingInfo.TOTAL_TIME = intent.getIntExtra("totalTime", 0);
                // A mid-track check passes false, so only a minute timer, or a track timer whose
                // count is already met, can pause playback here. A count of "0" is met at the very
                // first check.
                if (checkPlayTimer(false)) {
                    doPausePlay();
                }
            } else if ("Buffering".equals(state)) {
                PlayingInfo.CURRENT_Buffering_Value = intent.getIntExtra("percent", 0);
                if (player != null) {
                    player.freshBufferProgressUI();
                }
                // Buffering returns early, so only the buffer bar is redrawn and the play-progress
                // refresh below is skipped.
                return;
            } else if ("Completion".equals(state)) {
                // Once the timer has run out the next track is not started, so playback stays
                // stopped after the finished track.
                if (!checkPlayTimer(true)) {
                    playNextByMode();
                }
            } else if ("Error".equals(state)) {
                HToastUtil.showShort("播放失败");
            }
            if (player != null) {
                player.freshPlayProgressUI();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setLayout(R.layout.activity_main);

        // After an automatic login only the user code is known.
        if (MainApplication.currUser == null && !CommStringUtil.isNullOrNothing(MainApplication.currUserCode)) {
            try {
                MainApplication.currUser = MainApplication.dbUtils.findById(SysUserInfo.class, MainApplication.currUserCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The play mode stored in Preferences is restored before any track finishes, because
        // playNextByMode reads it on every completion.
        PlayingInfo.CURRENT_PLAY_MODE = (int) Preferences.getValue(getApplicationContext(), "currPlayMode", 0);

        bindService(new Intent(this, PlayerService.class), playerConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(PlayerService.MainPageMusicReceiver);
        filter.addAction(PlayerService.PlayPageReceiver);
        // From API 33 a receiver must declare whether it is exported. Not exported means only
        // broadcasts from inside the app, such as PlayerService's, are delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playerReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playerReceiver, filter);
        }
        // MainService is started as well as the player, so it exists before launchBathTimer sends
        // it a countdown.
        startService(new Intent(this, MainService.class));

        checkVersionCode();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playerReceiver);
        unbindService(playerConnection);
        voiceBinder = null;
        // A recreated MainActivity can run onCreate before the old instance's onDestroy. The check
        // keeps the old instance from clearing the new one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Playback resumes only if a transient loss paused it. After a full loss the user has
            // to resume by hand.
            if (mPausedByTransientLossOfFocus) {
                mPausedByTransientLossOfFocus = false;
                doResumePlay();
            }
        } else if (isPlaying()) {
            // AUDIOFOCUS_LOSS is permanent and leaves the flag false. Transient losses, including
            // the may-duck case, set it so that the next gain resumes playback.
            mPausedByTransientLossOfFocus = focusChange != AudioManager.AUDIOFOCUS_LOSS;
            doPausePlay();
        }
    }

    /**
     * The speaker connector of the running home screen, for the Bluetooth screen; null before it
     * exists.
     */
    public static IBluzDevice getBluzDevice() {
        return instance == null ? null : instance.getBluzConnector();
    }

    public static Mp3PlayerBinder getVoiceServiceBinder() {
        return voiceBinder;
    }

    public static boolean isPlaying() {
        return voiceBinder != null && voiceBinder.isPlaying();
    }

    /**
     * Starts PlayingInfo.mp3Info from the beginning and adds it to the play history.
     */
    public static void doCreatePlay() {
        // The track is copied to a final local so the history thread records this track even if
        // PlayingInfo.mp3Info changes before it runs.
        final SysStoryInfo info = PlayingInfo.mp3Info;
        if (voiceBinder == null || info == null) {
            return;
        }
        // Counters are zeroed so the player screen shows 0 instead of the previous track's
        // progress until the first "Playing" broadcast arrives.
        PlayingInfo.CURRENT_PLAY_POSITION = 0;
        PlayingInfo.TOTAL_TIME = 0;
        PlayingInfo.CURRENT_Buffering_Value = 0;
        voiceBinder.doControl(Mp3PlayerBinder.MP3NEWPLAY, info.getSsiFileUrl());

        // The history row is saved on a separate thread so the database write stays off the
        // calling thread. A failure is only printed and does not affect playback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SysStoryPlayHistoryInfo history = new SysStoryPlayHistoryInfo();
                    history.setValue(info, new Date());
                    MainApplication.dbUtils.saveOrUpdate(history);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void doPausePlay() {
        if (voiceBinder != null) {
            voiceBinder.doControl(Mp3PlayerBinder.MP3PAUSE, "");
        }
    }

    public static void doResumePlay() {
        if (voiceBinder != null && PlayingInfo.mp3Info != null) {
            voiceBinder.doControl(Mp3PlayerBinder.MP3PLAY, PlayingInfo.mp3Info.getSsiFileUrl());
        }
    }

    public static void doStopPlay() {
        if (voiceBinder != null) {
            voiceBinder.doControl(Mp3PlayerBinder.MP3STOP, "");
        }
    }

    /**
     * Plays the list entry at index (wrapping round the list) and refreshes the player screen.
     */
    public static void playAt(int index) {
        ArrayList<SysStoryInfo> list = PlayingInfo.myMusicList;
        if (list == null || list.isEmpty()) {
            return;
        }
        // Indexes past the end wrap around. For example, with 5 entries an index of 5 plays entry
        // 0 and an index of 6 plays entry 1.
        PlayingInfo.CURRENT_PLAY_INDEX = index % list.size();
        PlayingInfo.mp3Info = list.get(PlayingInfo.CURRENT_PLAY_INDEX);
        doCreatePlay();
        if (VoicePlayerMainActivity.instance != null) {
            // The open player screen is told about the new track. With no player screen open, only
            // the track changes.
            VoicePlayerMainActivity.instance.setStoryUiInfo();
        }
    }

    private static void playNextByMode() {
        int size = PlayingInfo.myMusicList == null ? 0 : PlayingInfo.myMusicList.size();
        int index = PlayingInfo.CURRENT_PLAY_INDEX;
        switch (PlayingInfo.CURRENT_PLAY_MODE) {
            case PlayingInfo.MusicPlayMode.PLAY_MODE_ORDER:
                // In order mode playback stops after the last entry. With 5 entries and index 4, 4
                // + 1 >= 5 returns without playing anything.
                if (index + 1 >= size) {
                    return;
                }
                index++;
                break;
            case PlayingInfo.MusicPlayMode.PLAY_MODE_RANDOM:
                // Random mode can pick the track that just finished. With an empty list it yields
                // 0, and playAt then returns at once.
                index = size == 0 ? 0 : new Random().nextInt(size);
                break;
            case PlayingInfo.MusicPlayMode.PLAY_MODE_SINGLE:
                // Single mode leaves the index unchanged, so the same track starts again.
                break;
            default:
                // Any other mode steps forward and relies on playAt's wrap. With 5 entries, index
                // 4 becomes 5, which plays entry 0.
                index++;
                break;
        }
        playAt(index);
    }

    /**
     * Returns true once the play timer has run out, and then clears it.
     */
    private boolean checkPlayTimer(boolean trackFinished) {
        String type = String.valueOf(HPreferences.getPreferences("TIMER_TYPE", ""));
        String value = String.valueOf(HPreferences.getPreferences("TIMER_VALUE", ""));
        // Only the digits of the value are used. A value of "30 min" gives the digits "30", and a
        // value with no digits counts as no timer.
        String digits = value.replaceAll("\\D", "");
        if (CommStringUtil.isNullOrNothing(type) || digits.length() == 0) {
            timerKey = "";
            return false;
        }
        // type + value identifies the current setting. Picking a new setting restarts both the
        // track count and the clock.
        if (!timerKey.equals(type + value)) {
            timerKey = type + value;
            timerTracks = 0;
            timerStart = System.currentTimeMillis();
        }
        int limit = Integer.parseInt(digits);
        // A type containing 量 counts finished tracks. Any other type counts minutes.
        boolean byTracks = type.contains("量");
        if (trackFinished) {
            timerTracks++;
        }
        // For example, a track limit of 3 returns false after completions 1 and 2 and true on the
        // third. A limit of 30 minutes expires 1,800,000 ms after timerStart.
        if (byTracks ? timerTracks < limit : System.currentTimeMillis() - timerStart < limit * 60000L) {
            return false;
        }
        // The stored setting and the key are cleared, so the timer fires once and the next check
        // sees no timer.
        HPreferences.setPreferences("TIMER_TYPE", "");
        HPreferences.setPreferences("TIMER_VALUE", "");
        timerKey = "";
        return true;
    }

    /**
     * Bath countdown, run by MainService: playback pauses when it ends.
     */
    public static void launchBathTimer(Context context, int seconds) {
        // MainService cancels any pending countdown before scheduling this one, so a new call
        // replaces the old countdown.
        context.startService(new Intent(context, MainService.class).putExtra(MainService.BATH_SECONDS, seconds));
    }

    public static void stopBathTimer(Context context) {
        // Sends 0 seconds, which MainService treats as cancel-only.
        launchBathTimer(context, 0);
    }
}
