// Stand-in for the watch maker's SPP connector SDK (not served): the connector's interface.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {
    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    boolean isConnected();

    void setOnConnectionListener(OnConnectionListener listener);

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        /** device is null when a connect attempt failed. */
        void onDisconnected(BluetoothDevice device);
    }
}
