/*
 * Tracks whether a Bluetooth Headset (HFP) profile connection is up, can start bonding with a
 * device, and can drop a headset connection. The constructor registers a broadcast receiver and
 * asks the adapter for the HEADSET profile proxy, which arrives later through a listener callback.
 * hfpConnected is shared state: the receiver writes it on connection-state broadcasts and
 * checkCreateBond refreshes it from the proxy. createBondDevice posts a bonding task to a
 * main-thread handler, and that task is removed when a connection is reported, when the proxy
 * connects, or when cancelBond is called. disconnect calls the proxy's disconnect method through
 * reflection, which works only after the proxy has connected; unregisterReceiver releases both the
 * receiver and the proxy.
 */
package com.lib.flutter_blue_plus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class DeviceHfp {
    protected Context mContext = null;
    /**
     * Bonding target; createBondDevice always replaces it, while checkCreateBond replaces it only
     * with a non-null device.
     */
    protected BluetoothDevice mBluetoothDevice = null;
    protected BluetoothAdapter mBluetoothAdapter;
    private final static String TAG = "DeviceHfp";

    /**
     * Set from the state of whichever device a headset broadcast names; the handler does not
     * compare it with mBluetoothDevice.
     */
    protected boolean hfpConnected = false;

    /**
     * Stays null until the proxy connects and the lookup succeeds; disconnect does nothing while
     * it is null.
     */
    private Method mMethodHfpDisconnect;//hfp API
    /**
     * Null until onServiceConnected, so every use checks it first.
     */
    private BluetoothHeadset mHfpService;

    private BroadcastReceiver mBluetoothReceiver;
    /**
     * Set to true by disconnect and not reset anywhere in this class.
     */
    protected boolean mDisconnectSilence = false;
    /**
     * Bound to the main looper, so the bond task runs on the main thread whichever thread posts
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCreateBondRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again when the task runs, so a connection reported after posting but before
            // running skips createBond.
            if (null != mBluetoothDevice && !hfpConnected) {
                Log.i(TAG, " mBluetoothDevice createBond ");
                mBluetoothDevice.createBond();
            }
        }
    };

    public DeviceHfp(Context context) {
        // init must run first: getProfileProxy uses mBluetoothAdapter, which init assigns.
        init(context);
        Log.i(TAG, "Create");
        getProfileProxy();
    }

    private void init(Context context) {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //registe broadcast
        registerReceiver();
    }

    private void getProfileProxy() {
        // Asynchronous: the result arrives in onServiceConnected, not as a return value.
        mBluetoothAdapter.getProfileProxy(
            mContext,
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                    Log.i(TAG, "Bluetooth hfp service disconnected: " + profile);
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    Log.i(TAG, "Bluetooth hfp service connected, profile:" + profile);
                    // A pending bond task is dropped once the headset proxy is available.
                    mHandler.removeCallbacks(mCreateBondRunnable);
                    // The cast holds because the proxy was requested for BluetoothProfile.HEADSET.
                    mHfpService = (BluetoothHeadset) proxy;
                    //获取hfp的disconnect方法
                    initMethodHfp();
                }
            },
            BluetoothProfile.HEADSET);
    }

    private void closeProfileProxy() {
        if (mHfpService != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHfpService);
        }
    }

    public boolean isHfpConnected(BluetoothDevice device) {
        // Reports false before the proxy has connected instead of querying anything.
        if (mHfpService == null) {
            return false;
        }
        int connectionState = mHfpService.getConnectionState(device);
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    public void checkCreateBond(BluetoothDevice device) {
        Log.i(TAG, " checkCreateBond " + hfpConnected);
        if (device != null) {
            mBluetoothDevice = device;
        }
        // Without a proxy, hfpConnected keeps whatever value it last had.
        if (mHfpService != null) {
            Log.i(TAG, "fdf:" + mHfpService.getConnectionState(mBluetoothDevice));
            hfpConnected =
                (mHfpService.getConnectionState(mBluetoothDevice)
                    == BluetoothHeadset.STATE_CONNECTED);
        }
    }

    public void createBondDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
        // Posting instead of calling createBond directly runs it on the main thread and lets
        // cancelBond or a connect event remove it before it runs.
        mHandler.post(mCreateBondRunnable);
    }

    public void cancelBond() {
        // Only removes a task that has not run yet; a createBond already started is not undone.
        mHandler.removeCallbacks(mCreateBondRunnable);
    }

    private void initMethodHfp() {
        try {
            // Looks up a public disconnect(BluetoothDevice) on the proxy's runtime class; if it is
            // not found, the field stays null.
            mMethodHfpDisconnect = mHfpService.getClass().getMethod("disconnect",
                new Class[]{BluetoothDevice.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the public fields of BluetoothDevice for a static final int named
     * PAIRING_VARIANT_CONSENT and returns its value, or -1 if it is absent or cannot be read.
     */
    public static int getPairingVariantConsentHiddenConstant() {
        java.lang.reflect.Field[] all = BluetoothDevice.class.getFields();
        for (java.lang.reflect.Field field : all) {
            final int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod) && Modifier.isFinal(mod)) {
                try {
                    if (field.getName().equals("PAIRING_VARIANT_CONSENT")) {
                        return field.getInt(null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
        return -1;
    }

    /**
     * Returns the cached flag, unlike the overload that asks the proxy for a device's current
     * state.
     */
    public boolean isHfpConnected() {
        return hfpConnected;
    }
    /*********************** Bluetooth  Broadcast *************************/
    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        mBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                    final int state =
                        intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                            Integer.MIN_VALUE);
                    final int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE,
                        Integer.MIN_VALUE);

                    Log.v(TAG,
                        "BluetoothHeadset connection state changed! state = " + state + "<=" + prevState);
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        Log.i(TAG, "BluetoothHeadset connectWithProfile connected");
                        hfpConnected = true;
                        // Once connected, any pending bond task is dropped.
                        mHandler.removeCallbacks(mCreateBondRunnable);
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        Log.i(TAG, "BluetoothHeadset connectWithProfile disconnected");
                        hfpConnected = false;
                    } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                        Log.i(TAG, "BluetoothHeadset connectWithProfile connecting");
                    }
                    // Return so that a headset broadcast skips the other checks.
                    return;
                }
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    final int state = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);

                    // Bond-state broadcasts are only logged; no field changes.
                    Log.v(TAG,
                        "Bluetooth bond state changed:" + state + ",device:" + device + "," + mBluetoothDevice);
                    return;
                }

                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
                    // Pairing requests are only logged; MIN_VALUE shows that the variant extra was
                    // missing.
                    Log.i(TAG, "pair type:" + type);
                }
            }
        };

        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // From TIRAMISU on, the overload with a flag is used and the receiver is registered as
        // exported, so broadcasts from other apps reach it too.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBluetoothReceiver, filter);
        } else{
            mContext.registerReceiver(mBluetoothReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    protected void unregisterReceiver() {
        // Must follow registerReceiver; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mBluetoothReceiver);
        closeProfileProxy();
    }

    protected void handleException(Exception ex) {
        ex.printStackTrace();
    }

    // 断开HFP设备连接
    public void disconnect(BluetoothDevice device) {
        try {
            // A null device returns before the flag is set.
            if (null == device) {
                Log.d(TAG, "disconnect device null return");
                return;
            }
            // The flag is set even when the proxy or method is not ready and nothing is
            // disconnected.
            mDisconnectSilence = true;
            // Both are set only after onServiceConnected and a successful lookup; before that, the
            // call is a silent no-op.
            if (mHfpService != null && mMethodHfpDisconnect != null) {
                mMethodHfpDisconnect.invoke(mHfpService, device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
