// Stand-in for the watch maker's SPP connector SDK (not served): an RFCOMM socket to the device
// on Android's Bluetooth API, with the service UUID it is given.
package com.actions.ibluz.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;

import java.io.IOException;
import java.util.UUID;

public class BluzDeviceSpp implements IBluzDevice {
    private final UUID uuid;
    private volatile BluetoothSocket socket;
    private volatile BluetoothDevice device;
    private OnConnectionListener listener;

    /** The context and the flag are not needed by a plain RFCOMM connection. */
    public BluzDeviceSpp(Context context, boolean flag, UUID uuid) {
        this.uuid = uuid != null ? uuid : BluzDeviceFactory.getUUID();
    }

    /** Only SPP is opened here, so there is no separate data channel to open on its own. */
    public void setAutoConnectDataChanel(boolean auto) {
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        this.listener = listener;
    }

    /** Connects off the calling thread; the listener hears the outcome. */
    @Override
    public void connect(BluetoothDevice target) {
        new Thread(() -> {
            try {
                BluetoothSocket opened = target.createRfcommSocketToServiceRecord(uuid);
                opened.connect();
                socket = opened;
                device = target;
                if (listener != null) listener.onConnected(target);
            } catch (IOException | SecurityException e) {
                if (listener != null) listener.onDisconnected(null);
            }
        }, "spp-connect").start();
    }

    @Override
    public void disconnect(BluetoothDevice target) {
        BluetoothSocket closing = socket;
        socket = null;
        device = null;
        if (closing == null) return;
        try {
            closing.close();
        } catch (IOException ignored) {
        }
        if (listener != null) listener.onDisconnected(target);
    }

    public void disconnect() {
        disconnect(device);
    }

    @Override
    public boolean isConnected() {
        BluetoothSocket current = socket;
        return current != null && current.isConnected();
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        try {
            connected().getOutputStream().write(data, offset, length);
        } catch (IOException e) {
            lost();
            throw e;
        }
    }

    public void flush() throws IOException {
        connected().getOutputStream().flush();
    }

    /** Blocks until the device sends; returns the count read, or -1 at the end of the stream. */
    public int read(byte[] buffer) throws IOException {
        try {
            return connected().getInputStream().read(buffer);
        } catch (IOException e) {
            lost();
            throw e;
        }
    }

    private BluetoothSocket connected() throws IOException {
        BluetoothSocket current = socket;
        if (current == null) throw new IOException("not connected");
        return current;
    }

    private void lost() {
        if (socket != null) disconnect(device);
    }
}
