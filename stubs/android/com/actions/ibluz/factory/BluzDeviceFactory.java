// Stand-in for the Actions iBluz SDK: a speaker connection whose discovery always finds one speaker, which it can connect.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BluzDeviceFactory {
    /** The found speaker's name; BluetoothDevice.getName() does not know it. */
    public static final String SPEAKER_NAME = "Duoya Speaker";
    public static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";

    public static IBluzDevice getDevice(Context context) {
        return new Speaker();
    }

    private static class Speaker implements IBluzDevice {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Runnable discovery = new Runnable() {
            @Override
            public void run() {
                OnDiscoveryListener listener = discoveryListener;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (listener != null) {
                    listener.onDiscoveryStarted();
                    if (adapter != null) {
                        listener.onFound(adapter.getRemoteDevice(SPEAKER_ADDRESS));
                    }
                    listener.onDiscoveryFinished();
                }
            }
        };
        private OnConnectionListener connectionListener;
        private OnDiscoveryListener discoveryListener;
        private BluetoothDevice connected;

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        @Override
        public void startDiscovery() {
            mainHandler.post(discovery);
        }

        @Override
        public void cancelDiscovery() {
            mainHandler.removeCallbacks(discovery);
        }

        @Override
        public void connect(final BluetoothDevice device) {
            connected = device;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (discoveryListener != null) {
                        discoveryListener.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED);
                    }
                    if (connectionListener != null) {
                        connectionListener.onConnected(device);
                    }
                }
            });
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            return connected;
        }
    }
}
