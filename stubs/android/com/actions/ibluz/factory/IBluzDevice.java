// Stand-in for the Actions iBluz SDK: the Bluetooth speaker connection.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {
    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    /** Reports the start, each speaker found and the end to the discovery listener, on the main thread. */
    void startDiscovery();

    void cancelDiscovery();

    /** Connects, then tells both listeners on the main thread. */
    void connect(BluetoothDevice device);

    /** The connected speaker, or null. */
    BluetoothDevice getConnectedDevice();

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {
        /** state is a BluetoothProfile.STATE_* value. */
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }
}
