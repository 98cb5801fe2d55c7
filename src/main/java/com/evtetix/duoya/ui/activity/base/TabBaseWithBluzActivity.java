/*
 * Connects each tab screen to a Bluz audio device and keeps one shared BluzManager for sending
 * commands to it. onCreate gets the device connector, sets up the audio manager and registers a
 * connection listener; avrcpSetup runs before the listener is set, because the connect callback
 * uses mAudioManager. On connect the activity takes music audio focus, routes media buttons to
 * BluetoothBoxControl, stops the local PlayerService and builds a new BluzManager, which gets its
 * listeners only once it reports ready. The manager sits in a static field, so the two static send
 * methods can reach it from anywhere and skip sending while it is null.
 */
package com.evtetix.duoya.ui.activity.base;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.bluetooth.BluetoothBoxControl;
import com.evtetix.duoya.comm.media.voiceplayer.PlayerService;
import com.evtetix.lib.modularity.tabs.style1.TabBaseActivitys;
import com.welnevan.lib.util.LogUtil;

public abstract class TabBaseWithBluzActivity extends TabBaseActivitys implements AudioManager.OnAudioFocusChangeListener {

    String BulzTAG = "BulzTAG";
    protected boolean mPausedByTransientLossOfFocus = false;
    /**
     * Shared by every instance and by the static send methods. It stays null until a device
     * connects, and a new instance replaces it on each connect. A disconnect does not clear it.
     */
    public static BluzManager mBluzManager;
    private AudioManager mAudioManager;
    private ComponentName mBluetoothBoxControl;
    private IBluzDevice mBluzConnector;
    /**
     * No code here sets this to anything but false, so onReady always passes false to
     * setForeground.
     */
    private boolean mForeground = false;
    /**
     * Public and static so other code can change it. sendCustomCommandInThread reads it as a sleep
     * in milliseconds before each send.
     */
    public static int sendDelay = 1;// 默认1毫秒

    /**
     * Creates the connector lazily on first call and returns the same instance on every later
     * call.
     */
    public IBluzDevice getBluzConnector() {
        if (mBluzConnector == null) {
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start BluzConnector service
        mBluzConnector = getBluzConnector();
        if (mBluzConnector == null) {
        }

        mForeground = false;
        avrcpSetup();
        // Connection events can arrive only after this point, when mAudioManager is already set.
        mBluzConnector.setOnConnectionListener(mOnConnectionListener);
    }

    /**
     * A connect takes audio focus and then rebuilds the manager. A disconnect only stops the local
     * player and leaves mBluzManager as it was.
     */
    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            stopBackgroundMusic();
            setBluzDeviceChanged();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            setBluzDeviceDisconnected();
        }
    };

    private void avrcpSetup() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * This undoes what stopBackgroundMusic set up, and the unregister uses the component name
     * stored there. It must therefore run after stopBackgroundMusic.
     */
    private void releaseReceiver() {
        mAudioManager.abandonAudioFocus(this);
        mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
    }

    public void setBluzDeviceChanged() {
        // stop music player
        stopMusicPlayer();
        // create bluz manager
        createBluzManager();
    }

    private void stopBackgroundMusic() {
        // Asks for lasting focus on the music stream, so other apps' playback is told to stop.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
    }

    /**
     * Releases the app's own voice player, so the device can play without the local player running
     * beside it.
     */
    private void stopMusicPlayer() {
        PlayerService.getInstance(getApplicationContext()).release();
    }

    private void setBluzDeviceDisconnected() {
        stopMusicPlayer();
    }

    /**
     * Builds a new manager on each connect. If the connector is null the field is set to null, and
     * both send methods then do nothing.
     */
    private void createBluzManager() {
        if (mBluzConnector == null) {
            mBluzManager = null;
        } else {
            mBluzManager = new BluzManager(getApplicationContext(), mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // Inside the callback the static field is read again, so the calls act on
                    // whichever manager is current when onReady runs.
                    mBluzManager.setSystemTime();
                    // lock device only if app foreground. and can not be set foregound by system.
                    mBluzManager.setForeground(mForeground);

                    mBluzManager.setOnMessageListener(new BluzManagerData.OnMessageListener() {
                        @Override
                        public void onToast(final int id) {
                            // The id is passed to the Toast overload that takes a string resource
                            // id, so it must be a valid resource of this app.
                            Toast.makeText(getApplicationContext(), id, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onDialog(final int titleId, final int messageId, final BluzManagerData.CallbackListener callbackListener) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
                        @Override
                        public void onUhostChanged(final boolean visibility) {
                        }

                        @Override
                        public void onLineinChanged(final boolean visibility) {
                        }

                        @Override
                        public void onCardChanged(final boolean visibility) {
                        }
                    });

                    mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
                        @Override
                        public void onVolumeChanged(final int volume, final boolean mute) {
                        }

                        @Override
                        public void onModeChanged(final int mode) {
                        }

                        @Override
                        public void onEQChanged(final int eq) {
                        }

                        @Override
                        public void onBatteryChanged(final int level, final boolean charging) {
                        }
                    });

                    mBluzManager.setOnDAEChangedListener(new BluzManagerData.OnDAEChangedListener() {

                        @Override
                        public void onDAEModeChanged(int daeMode) {
                        }

                        @Override
                        public void onDAEOptionChanged(int daeOption) {
                        }

                    });
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends on the caller's thread. If no manager exists it does nothing and logs nothing; any
     * exception from the send is printed, not thrown.
     */
    public static void sendCustomCommandNotInThread(int msg, int arg0, int arg1, byte[] data, String txt) {
        try {
            if (mBluzManager != null) {
                mBluzManager.sendCustomCommand(msg, arg0, arg1, data);
                String sb = "功能:" + txt + ", "
                        + "arg1=" + arg0 + ", "
                        + "arg2=" + arg1;
                LogUtil.e(MainActivity.class.getSimpleName(), sb.toString());
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread, which sleeps sendDelay milliseconds and then sends. Two
     * quick calls are therefore not guaranteed to reach the device in call order.
     */
    public static void sendCustomCommandInThread(final int msg, final int arg0, final int arg1, final byte[] data, final String txt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(sendDelay);
                    // Checked after the sleep, so a manager set to null during the delay skips the
                    // send.
                    if (mBluzManager != null) {
                        mBluzManager.sendCustomCommand(msg, arg0, arg1, data);
                        String sb = "功能:" + txt + ", "
                                + "arg1=" + arg0 + ", "
                                + "arg2=" + arg1;
                        LogUtil.e(MainActivity.class.getSimpleName(), sb.toString());
                    }
                } catch (final InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

}
