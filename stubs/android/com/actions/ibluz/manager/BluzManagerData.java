// Stand-in for the Actions iBluz SDK: the manager's listener types.
package com.actions.ibluz.manager;

public interface BluzManagerData {
    interface OnManagerReadyListener {
        void onReady();
    }

    /** Answers to custom commands: what is BluzManager.buildKey(5, command), arg2 the value. */
    interface OnCustomCommandListener {
        void onReady(int what, int arg1, int arg2, byte[] data);
    }

    interface CallbackListener {
    }

    interface OnMessageListener {
        void onToast(int id);

        void onDialog(int titleId, int messageId, CallbackListener listener);

        void onCancel();
    }

    interface OnHotplugChangedListener {
        void onUhostChanged(boolean visibility);

        void onLineinChanged(boolean visibility);

        void onCardChanged(boolean visibility);
    }

    interface OnGlobalUIChangedListener {
        void onVolumeChanged(int volume, boolean mute);

        void onModeChanged(int mode);

        void onEQChanged(int eq);

        void onBatteryChanged(int level, boolean charging);
    }

    interface OnDAEChangedListener {
        void onDAEModeChanged(int daeMode);

        void onDAEOptionChanged(int daeOption);
    }
}
