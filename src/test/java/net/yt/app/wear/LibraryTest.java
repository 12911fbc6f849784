/*
 * Calls library code directly and checks its effects through Robolectric's shadows. It covers the
 * media keys and volume set by MusicUtils, DeviceHfp's headset state and bonding, the binder
 * listener interfaces, and a Glide bitmap load. The Bluetooth tests use the default adapter and
 * drain the main looper before asserting, because broadcasts, the profile proxy and bond requests
 * only take effect once it runs.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.dortara.service.IPdsGpioListener;
import com.dortara.service.IPdsKeyListener;
import com.lib.flutter_blue_plus.DeviceHfp;

import net.yt.app.wear.music.MusicUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8, 16, 17 and 18: the library calls that nothing in the app calls itself. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void musicUtilsPressesMediaKeysAndSetsTheMusicVolume() {
        MusicUtils.play(app);
        MusicUtils.pause(app);
        MusicUtils.next(app);
        MusicUtils.last(app);
        List<String> keys = new ArrayList<>();
        // Each MusicUtils call dispatches a down then an up event, recorded as action:keyCode. 0
        // and 1 are ACTION_DOWN and ACTION_UP; 126, 127, 87 and 88 are the play, pause, next and
        // previous key codes.
        for (KeyEvent event : shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents()) {
            keys.add(event.getAction() + ":" + event.getKeyCode());
        }
        assertEquals(List.of("0:126", "1:126", "0:127", "1:127", "0:87", "1:87", "0:88", "1:88"), keys);
        MusicUtils.setMusicVolume(app, 4);
        assertEquals(4, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void deviceHfpFollowsBroadcastsAndTheHeadsetProxy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        DeviceHfp hfp = new DeviceHfp(app);
        // The broadcast carries only the state extra, with no device, yet DeviceHfp's overall flag
        // follows it once the looper has delivered it.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hfp.isHfpConnected());
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hfp.isHfpConnected());

        // The proxy already lists the headset when it is set on the adapter, and a new DeviceHfp
        // is built after that. The new instance learns of the device when the looper delivers the
        // proxy.
        BluetoothHeadset proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(proxy).addConnectedDevice(headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);
        hfp = new DeviceHfp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hfp.isHfpConnected(headset));
        // After checkCreateBond on a connected headset the overall flag is true.
        hfp.checkCreateBond(headset);
        assertTrue(hfp.isHfpConnected());
        // disconnect(null) leaves the headset connected; only disconnect with the device removes
        // it.
        hfp.disconnect(null);
        assertTrue(hfp.isHfpConnected(headset));
        hfp.disconnect(headset);
        assertFalse(hfp.isHfpConnected(headset));
    }

    @Test
    public void deviceHfpBondsOnTheLooperUnlessCancelledFirst() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:77");
        // With setCreatedBond(true) the shadow lets createBond succeed.
        shadowOf(watch).setCreatedBond(true);
        DeviceHfp hfp = new DeviceHfp(app);
        // The bond is only posted: the state stays BOND_NONE until the looper runs.
        hfp.createBondDevice(watch);
        assertEquals(BluetoothDevice.BOND_NONE, watch.getBondState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_BONDED, watch.getBondState());

        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(other).setCreatedBond(true);
        // cancelBond comes before the looper runs, so the pending bond for other never happens.
        hfp.createBondDevice(other);
        hfp.cancelBond();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_NONE, other.getBondState());
    }

    /** A binder in another process: not local, so asInterface gives the proxy. */
    private static IBinder remote(Binder stub) {
        // A plain Binder has no local interface attached, so asInterface returns the proxy. Each
        // call is then marshalled into a Parcel and passed through transact into the stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void listenerEventsCrossTheBinder() throws Exception {
        List<Object> got = new ArrayList<>();
        IPdsKeyListener.Stub keys = new IPdsKeyListener.Stub() {
            public void onKey(int keyAction) {
                got.add(keyAction);
            }
        };
        IPdsGpioListener.Stub gpio = new IPdsGpioListener.Stub() {
            public void onGpio(String gpioName) {
                got.add(gpioName);
            }
        };
        // Both events cross the binder in the order they were sent, arriving as the int 3 and the
        // string GPIO_12.
        IPdsKeyListener.Stub.asInterface(remote(keys)).onKey(3);
        IPdsGpioListener.Stub.asInterface(remote(gpio)).onGpio("GPIO_12");
        assertEquals(List.of(3, "GPIO_12"), got);

        // The first setDefaultImpl is accepted and the second returns false, leaving the first as
        // the default.
        assertTrue(IPdsKeyListener.Stub.setDefaultImpl(keys));
        assertFalse(IPdsKeyListener.Stub.setDefaultImpl(new IPdsKeyListener.Default()));
        assertEquals(keys, IPdsKeyListener.Stub.getDefaultImpl());
    }

    @Test
    public void glideRequestsLoadAnImageFile() throws Exception {
        // A 4 by 3 source bitmap is written as a PNG so the load has a real image file to decode.
        File file = folder.newFile("dot.png");
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Glide.with(app) is cast to the app's GlideRequests. submit().get() waits for the decoded
        // bitmap, whose size must match the source.
        GlideRequests requests = (GlideRequests) Glide.with(app);
        Bitmap bitmap = Dart.onWorker(() -> requests.asBitmap().load(file).submit().get());
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }
}
