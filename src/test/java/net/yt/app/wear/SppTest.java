package net.yt.app.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import net.yt.app.wear.util.BitUtil;
import net.yt.app.wear.util.CRCUtils;
import net.yt.app.wear.util.Md5CalculateUtil;
import net.yt.app.wear.util.SppConnectorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.FutureTask;

/** Jobs 10 and 11: music transfer to the watch over SPP, and MD5 of files. */
@RunWith(RobolectricTestRunner.class)
public class SppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private Dart dart;
    private DataInputStream fromApp;
    private OutputStream toApp;
    private final SppConnectorManager spp = SppConnectorManager.getInstance();

    @Before
    public void connect() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new Dart(controller.get(), "background_channel");
        BluetoothManager manager = controller.get().getSystemService(BluetoothManager.class);
        BluetoothDevice watch = manager.getAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, watch);
        BluetoothSocket socket = watch.createRfcommSocketToServiceRecord(UUID.randomUUID());
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toApp = shadowOf(socket).getInputStreamFeeder();
        spp.connect("00:11:22:33:44:55", true);
        Dart.await(() -> !dart.calls("onConnected").isEmpty());
    }

    @After
    public void disconnect() {
        spp.disconnect(true);
        controller.pause().stop().destroy();
    }

    /** Reads one frame the app sent: 7 header bytes, then the length field's count plus the CRC. */
    private byte[] frame() throws Exception {
        byte[] head = new byte[7];
        fromApp.readFully(head);
        byte[] frame = Arrays.copyOf(head, 7 + BitUtil.bytesTo2IntBig(head, 5) + 2);
        fromApp.readFully(frame, 7, frame.length - 7);
        assertEquals(CRCUtils.crc16(frame, 0, frame.length - 2), BitUtil.bytesTo2IntBig(frame, frame.length - 2));
        return frame;
    }

    private static long u32(byte[] buf, int offset) {
        return ((long) BitUtil.bytesTo2IntBig(buf, offset) << 16) | BitUtil.bytesTo2IntBig(buf, offset + 2);
    }

    /** The watch's reply: a status byte and its CRC16, which a bad CRC spoils. */
    private void reply(int status, boolean goodCrc) throws Exception {
        byte[] reply = {(byte) status, 0, 0};
        BitUtil.intTo2BytesBig(reply, CRCUtils.crc16(reply, 0, 1) + (goodCrc ? 0 : 1), 1);
        toApp.write(reply);
        toApp.flush();
    }

    private File music(int size) throws Exception {
        File file = folder.newFile("a.mp3");
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void sendsTheHeaderThenEveryChunkAndReportsSuccess() throws Exception {
        File file = music(1500);
        ReflectionHelpers.setField(spp, "messageNumber", 0xFFFF);
        assertTrue(spp.start(file.getPath()));

        byte[] header = frame();
        reply(0, true);
        assertArrayEquals(new byte[]{(byte) 0xED, 0x7E, 0x01, (byte) 0xFF, (byte) 0xFF, 0, 27, 0x10, 0x01, 0x01,
                4, 1, 0, 0, 0x05, (byte) 0xDC}, Arrays.copyOf(header, 16));
        assertEquals(CRCUtils.crc32(file), u32(header, 16));
        assertEquals("\u0005music\u0005a.mp3", new String(header, 22, 12));
        int[] chunkLengths = {637, 637, 226};
        for (int i = 0; i < 3; i++) {
            byte[] chunk = frame();
            assertEquals(i + 1, BitUtil.bytesTo2IntBig(chunk, 3));
            assertEquals(0x02, chunk[8]);
            assertEquals(i == 2 ? 1 : 0, chunk[10]);
            assertEquals(1500, u32(chunk, 11));
            assertEquals(i, u32(chunk, 15));
            assertEquals(chunkLengths[i], BitUtil.bytesTo2IntBig(chunk, 19));
            assertEquals(chunkLengths[i] + 11 + 3, BitUtil.bytesTo2IntBig(chunk, 5));
        }
        Dart.await(() -> !dart.calls("onSuccess").isEmpty());
        assertEquals(Map.of("path", file.getPath()), dart.calls("onSuccess").get(0).arguments);
        assertTrue(dart.calls("onFailed").isEmpty());
    }

    @Test
    public void threeRefusalsOrBadCrcsFail() throws Exception {
        assertTrue(spp.start(music(100).getPath()));
        frame();
        reply(5, true);
        frame();
        reply(0, false);
        frame();
        reply(0, false);
        Dart.await(() -> !dart.calls("onFailed").isEmpty());
        assertEquals(1, dart.calls("onFailed").get(0).arguments);
    }

    @Test
    public void cancelStopsWithoutFailure() throws Exception {
        assertTrue(spp.start(music(2000).getPath()));
        frame();
        spp.cancel();
        reply(0, true);
        frame();
        Thread poll = ReflectionHelpers.getField(spp, "mPollThread");
        poll.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.calls("onFailed").isEmpty() && dart.calls("onSuccess").isEmpty());
    }

    @Test
    public void aPathQueuedDuringATransferIsSentAfterIt() throws Exception {
        File second = folder.newFile("b.mp3");
        Files.write(second.toPath(), new byte[50]);
        assertTrue(spp.start(music(100).getPath()));
        assertTrue(spp.start(second.getPath()));
        frame();
        reply(0, true);
        frame();
        Dart.await(() -> second.getPath().equals(ReflectionHelpers.getField(spp, "mCurPath")));
        assertEquals("\u0005music\u0005b.mp3", new String(frame(), 22, 12));
        reply(0, true);
        assertEquals(50, u32(frame(), 11));
        Dart.await(() -> dart.calls("onSuccess").size() == 2);
        assertEquals(Map.of("path", second.getPath()), dart.calls("onSuccess").get(1).arguments);
    }

    @Test
    public void aStartRightAfterCancelWaitsForTheCancelledTransferAndSendsTheNewFile() throws Exception {
        File second = folder.newFile("b.mp3");
        Files.write(second.toPath(), new byte[50]);
        assertTrue(spp.start(music(2000).getPath()));
        frame();
        spp.cancel();
        FutureTask<Boolean> restart = new FutureTask<>(() -> spp.start(second.getPath()));
        Thread starter = new Thread(restart);
        starter.start();
        Dart.await(() -> restart.isDone() || starter.getState() == Thread.State.WAITING);
        reply(0, true);
        assertEquals(0, u32(frame(), 15));
        assertEquals("\u0005music\u0005b.mp3", new String(frame(), 22, 12));
        assertTrue(restart.get());
        reply(0, true);
        assertEquals(50, u32(frame(), 11));
        Dart.await(() -> !dart.calls("onSuccess").isEmpty());
        assertEquals(Map.of("path", second.getPath()), dart.calls("onSuccess").get(0).arguments);
        assertTrue(dart.calls("onFailed").isEmpty());
    }

    @Test
    public void md5OfAFileAndOfARange() throws Exception {
        File file = music(5000);
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals(BitUtil.parseByte2HexStr(MessageDigest.getInstance("MD5").digest(data), false),
                Md5CalculateUtil.getMD5(file));
        MessageDigest range = MessageDigest.getInstance("MD5");
        range.update(data, 100, 3000);
        assertEquals(BitUtil.parseByte2HexStr(range.digest()), Md5CalculateUtil.getMD5(file, 100, 3000));
    }
}
