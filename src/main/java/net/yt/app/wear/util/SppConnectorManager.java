/*
 * Streams a local file to a Bluetooth device over an SPP data channel and reports connection
 * events and progress to Flutter through a MethodChannel, always on the main thread. A
 * process-wide singleton wraps one BluzDeviceSpp connector, and init must run before connect or
 * start. start opens the file and launches a poll thread. That thread first sends a header frame
 * with the file name, length and CRC32, then sends the file in numbered, CRC16-checked chunks,
 * reconnecting and resuming at the same offset after an I/O error. Paths passed during a transfer
 * wait in a queue, and cancel clears the queue and stops the loop without a failure report. Two
 * static buffers are shared by frame building, file reading and reply parsing, so their contents
 * change with every step.
 */
package net.yt.app.wear.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.actions.ibluz.device.BluzDeviceSpp;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class SppConnectorManager {

    private static final String TAG = "SppConnectorManager";

    /**
     * Service UUID for the SPP socket, also given to the device factory in the constructor.
     */
    private static final String SPP_UUID = "00006688-0000-1000-8000-00805F9B34FB";

    /**
     * Holds one payload at a time: the header payload, a file chunk of up to 637 bytes, or the
     * device's reply. A full chunk of 637 bytes plus 12 framing bytes and 11 chunk-header bytes
     * fills the 660-byte frame buffer exactly.
     */
    private static final byte[] DEFAULT_BUFF = new byte[48 + 589];
    private static final byte[] ALL_DEFAULT_BUFF = new byte[660];

    private Thread mPollThread;
    private RandomAccessFile mRandomAccessFile;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Written by start, cancel and the poll thread; the loop in ProcessRunnable runs only while it
     * is true.
     */
    private volatile boolean mRunning;
    private String mCurPath;
    private BluetoothDevice mCurDevice;
    private String mCurMac;
    private BluzDeviceSpp mBluzConnector;
    private BluetoothManager bluetoothManager;

    private MethodChannel methodChannel;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ProcessRunnable mProcessRunnable = new ProcessRunnable();
    /**
     * Paths waiting for the running transfer to end; one is polled after each success.
     */
    private final LinkedList<String> mLeftPaths = new LinkedList<>();
    private long lastUpdateMils;
    /**
     * Frame sequence number, written into bytes 3 and 4 of every frame and wrapped back to 1 after
     * 0xFFFF.
     */
    private int messageNumber = 1;
    private long fileLength = 0;
    /**
     * While true, disconnect(false) returns without cancelling or disconnecting; only connect(...,
     * true) sets it, and only disconnect(true) or a disconnect event clears it.
     */
    private boolean isInMusic = false;
    /**
     * Set by cancel and cleared by start; the poll thread checks it on exit so a cancelled
     * transfer sends no onFailed.
     */
    private volatile boolean hasCanceled;


    /**
     * The JVM creates the instance once, on the first call to getInstance, with no explicit
     * locking.
     */
    private static class SppConnectorManagerHolder {
        private final static SppConnectorManager instance = new SppConnectorManager();
    }

    public static SppConnectorManager getInstance() {
        return SppConnectorManagerHolder.instance;
    }

    private SppConnectorManager() {
        BluzDeviceFactory.setUUID(UUID.fromString(SPP_UUID));
    }

    /**
     * Must run before any other call, because the adapter, the manager and the connector used
     * elsewhere are only assigned here. The data channel is not auto-connected, so connect has to
     * open it.
     */
    public void init(Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mBluzConnector = new BluzDeviceSpp(context, false, UUID.fromString(SPP_UUID));
        mBluzConnector.setAutoConnectDataChanel(false);
        mBluzConnector.setOnConnectionListener(new IBluzDevice.OnConnectionListener() {
            @Override
            public void onConnected(BluetoothDevice device) {
                mCurDevice = device;
                // While a transfer runs, no onConnected is sent, so reconnections made by the poll
                // thread stay hidden from the Dart side.
                if (methodChannel == null || mRunning)
                    return;
                mHandler.post(() -> {
                    methodChannel.invokeMethod("onConnected", null);
                });
            }

            @Override
            public void onDisconnected(BluetoothDevice device) {
                mCurDevice = null;
                Log.d(TAG, "onDisconnected device: " + device + ",," + methodChannel);
                isInMusic = false;
                if (methodChannel == null)
                    return;
                // A null device is reported as a failed connection attempt rather than as a
                // dropped link.
                if (device != null) {
                    mHandler.post(() -> {
                        methodChannel.invokeMethod("onDisconnected", null);
                    });
                } else {
                    mHandler.post(() -> {
                        methodChannel.invokeMethod("onConnectFailed", null);
                    });
                }
            }
        });
    }

    public void connect(String mac, boolean isInMusic) {
        if (isInMusic) this.isInMusic = isInMusic;
        BluetoothDevice device = getDevice(mac);
        mCurMac = mac;
        // The SPP channel is only opened when the device's GATT link is already up; otherwise
        // nothing is reported from here.
        if (isConnected(device)) {
            mBluzConnector.connect(device);
            Log.d(TAG, "device is connect");
        } else {
            Log.d(TAG, "device is not connect");
        }
    }

    public void setMethodChannel(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    public void disconnect(boolean isOk) {
        Log.d(TAG, "disconnect: " + isOk + "," + isInMusic);
        // disconnect(true) always goes ahead, but disconnect(false) is ignored while in music
        // mode.
        if (isOk) isInMusic = false;
        else if (isInMusic) return;
        cancel();
        if (mBluzConnector == null) return;
        if (mCurDevice != null)
            mBluzConnector.disconnect(mCurDevice);
    }

    public boolean isConnected() {
        return isConnected(mCurDevice);
    }

    public boolean isConnected(BluetoothDevice device) {
        return getConnectState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Returns false when the data channel is down, the join is interrupted or the file cannot be
     * opened, and no callback is sent in those cases.
     */
    public boolean start(String path) {
        if (!mBluzConnector.isConnected()) {
            return false;
        }
        // While a transfer runs, the path is only queued and true is returned. Each success
        // starts the next queued path.
        if (mRunning) {
            mLeftPaths.add(path);
            return true;
        }
        Log.d(TAG, "start() called. mRunning: " + mRunning);
        if (mPollThread != null) {
            Log.d(TAG, "start() thread state: " + mPollThread.getState());
            // A poll thread that cancel() stopped is waited for, so that it ends as cancelled and
            // only one thread at a time uses the buffers, the file and the frame counter.
            try {
                mPollThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
        }
        hasCanceled=false;
        try {
            mRandomAccessFile = new RandomAccessFile(path, "r");
            fileLength = mRandomAccessFile.length();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mCurPath = path;
        mRunning = true;
        mPollThread = new Thread(mProcessRunnable);
        mPollThread.start();
        return true;
    }

    /**
     * Reads up to 637 bytes from the given byte offset into DEFAULT_BUFF, overwriting any payload
     * or reply held there; -1 means end of file.
     */
    private int readFile(int offset) throws Exception {
        mRandomAccessFile.seek(offset);
        return mRandomAccessFile.read(DEFAULT_BUFF, 0, DEFAULT_BUFF.length);
    }

    /**
     * Uses the GATT connection state, so isConnected describes the GATT link, not the SPP channel.
     */
    public int getConnectState(BluetoothDevice device) {
        // A null device counts as disconnected.
        int state = BluetoothProfile.STATE_DISCONNECTED;
        if (device != null)
            state = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        return state;
    }

    /**
     * Only signals the poll thread and leaves the channel open; a chunk already being written
     * finishes before the loop sees the flag.
     */
    public void cancel() {
        mLeftPaths.clear();
        mRunning = false;
        hasCanceled=true;
    }

    public BluetoothDevice getDevice(String mac) {
        return mBluetoothAdapter.getRemoteDevice(mac);
    }

    /**
     * Drops updates that come within 800 ms of the last one sent, so the final byte count may
     * never be reported; onSuccess marks the end instead.
     */
    void onProgress(int writeBytes) {
        long now = System.currentTimeMillis();
        if (now - lastUpdateMils < 800) {
            return;
        }
        lastUpdateMils = now;
        mHandler.post(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("path", mCurPath);
            map.put("writeBytes", writeBytes);

            methodChannel.invokeMethod("onProgress", map);
        });
    }

    /**
     * Reports mCurPath as it reads when the posted task runs on the main thread.
     */
    void onSuccess(String path) {
        mHandler.post(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("path", mCurPath);
            methodChannel.invokeMethod("onSuccess", map);
        });
    }

    /**
     * In this class the code is either the device status that ended a transfer or 1 when the next
     * queued path could not start.
     */
    void onFailed(int code) {
        mHandler.post(() -> {
            methodChannel.invokeMethod("onFailed", code);
        });
    }

    /**
     * A reply ends with a big-endian CRC16 over all earlier bytes, and the byte before the CRC is
     * the device status, returned as a signed byte. Replies shorter than 3 bytes or with a wrong
     * CRC count as status 1. For a 10-byte reply, bytes 0 to 7 are checked against bytes 8 and 9,
     * and byte 7 is returned.
     */
    private int isSuccess(byte[] buff, int len) {
        if (len < 3) {
            return 1;
        }
        int crc16 = CRCUtils.crc16(buff, 0, len - 2);
        if (crc16 == BitUtil.bytesTo2IntBig(buff, len - 2)) {
            Log.v(TAG, "crc16 is success");
            byte[] data = new byte[len];
            System.arraycopy(buff, 0, data, 0, data.length);
            String all = HexUtil.encodeHexStr(data);
            Log.v(TAG, "data: " + all + "," + buff[len - 3]);
            return buff[len - 3];
        }
        Log.v(TAG, "crc16 failed: " + crc16 + "," + BitUtil.bytesTo2IntBig(buff, len - 2));
        byte[] data = new byte[len];
        System.arraycopy(buff, 0, data, 0, data.length);
        Log.v(TAG, "data: " + HexUtil.encodeHexStr(data));
        return 1;
    }

    /**
     * Builds the type-1 header payload in DEFAULT_BUFF, frames it and returns the frame length; it
     * reads the whole file once to compute the CRC32.
     */
    private int musicData() {
        File file = new File(mCurPath);
        String musicName = file.getName();
        String command = "music";
        byte[] bs1 = command.getBytes();
        byte[] bs2;
        try {
            bs2 = musicName.getBytes("utf-8");
        } catch (Exception e) {
            bs2 = new byte[0];
        }
        DEFAULT_BUFF[0] = 4;
        DEFAULT_BUFF[1] = 1;
        BitUtil.longToBytesBig(DEFAULT_BUFF, fileLength, 2);
        long checkSum = CRCUtils.crc32(file);
        BitUtil.longToBytesBig(DEFAULT_BUFF, checkSum, 6);
        Log.v(TAG, "data crc32: " + checkSum);
        // Length of the remaining fields: one length byte plus the bytes of each of the two
        // strings.
        BitUtil.intTo2BytesBig(DEFAULT_BUFF, 2 + bs1.length + bs2.length, 10);
        int position = 12;
        DEFAULT_BUFF[position] = (byte) bs1.length;
        position++;
        System.arraycopy(bs1, 0, DEFAULT_BUFF, position, bs1.length);
        position = position + bs1.length;
        DEFAULT_BUFF[position] = (byte) bs2.length;
        position++;
        System.arraycopy(bs2, 0, DEFAULT_BUFF, position, bs2.length);
        // For a 5-byte UTF-8 file name this gives 12 + 1 + 5 + 1 + 5 = 24 payload bytes, and the
        // field at offset 10 holds 12.
        int fillLength = position + bs2.length;
        return processData(fillLength, 0, (byte) 0x01);
    }

    /**
     * Returns the device's status for the end-of-transfer frame, as the poll loop reads it: 0 for
     * success or an empty reply, 1 when the write or the read fails.
     */
    public int sendOver() {
        // With no payload and no chunk header the end frame is 12 bytes long.
        int length = processData(0, 0, (byte) 0x03);
        try {
            mBluzConnector.write(ALL_DEFAULT_BUFF, 0, length);
            int len = mBluzConnector.read(DEFAULT_BUFF);
            if (len > 0) {
                return isSuccess(DEFAULT_BUFF, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }


    // Frames the payload from DEFAULT_BUFF into ALL_DEFAULT_BUFF with header, sequence number and CRC16
    private int processData(int len, int have, byte type) {

        // Frame layout: bytes 0 to 2 fixed, 3 and 4 the sequence number, 5 and 6 the value len +
        // have + 3, byte 7 fixed, byte 8 the type and byte 9 fixed. Next come `have` bytes that
        // packFile must already have written at index 10, then len payload bytes copied from
        // DEFAULT_BUFF, then a big-endian CRC16 over everything before it. The size returned is 10
        // + have + len + 2.
        ALL_DEFAULT_BUFF[0] = (byte) 0xED;
        ALL_DEFAULT_BUFF[1] = (byte) 0x7E;
        ALL_DEFAULT_BUFF[2] = (byte) 0x01;
        // Every frame built, retries included, takes a new number.
        if (messageNumber > 0xFFFF) {
            messageNumber = 1;
        }
        BitUtil.intTo2BytesBig(ALL_DEFAULT_BUFF, messageNumber, 3);
        BitUtil.intTo2BytesBig(ALL_DEFAULT_BUFF, len + have + 3, 5);
        ALL_DEFAULT_BUFF[7] = (byte) 0x10;
        int index = 8;
        ALL_DEFAULT_BUFF[index] = type;
        index++;
        ALL_DEFAULT_BUFF[index] = (byte) 0x01;
        index = index + 1 + have;

        if (len > 0) {
            System.arraycopy(DEFAULT_BUFF, 0, ALL_DEFAULT_BUFF, index, len);
            index = index + len;
        }
        int crc16 = CRCUtils.crc16(ALL_DEFAULT_BUFF, 0, index);
        BitUtil.intTo2BytesBig(ALL_DEFAULT_BUFF, crc16, index);
        messageNumber++;
        return len + 12 + have;
    }

    /**
     * Writes the 11-byte chunk header at index: the last-chunk flag, the total file length, the
     * value passed as offset (run passes its chunk counter here, not the byte offset) and the
     * chunk length. It must run before processData, which skips these bytes without writing them.
     */
    private int packFile(int index, int len, int offset, boolean isLast) {
        ALL_DEFAULT_BUFF[index] = isLast ? (byte) 1 : (byte) 0;
        if (isLast) Log.v(TAG, "packFile isLast: " + isLast);
        index++;
        BitUtil.longToBytesBig(ALL_DEFAULT_BUFF, fileLength, index);
        index += 4;
        BitUtil.longToBytesBig(ALL_DEFAULT_BUFF, offset, index);
        index += 4;
        BitUtil.intTo2BytesBig(ALL_DEFAULT_BUFF, len, index);
        return 1 + 4 + 4 + 2;
    }

    class ProcessRunnable implements Runnable {
        @Override
        public void run() {
            Log.v(TAG, "pollThread run: " + mRunning);
            int offset = 0;
            int status=0;
            int len=0;
            boolean needReconFlag = false;
            int packageCount = 0;
            long startTime = 0;
            int failCount = 0;
            while (mRunning) {
                // After an I/O error, the thread waits in 500 ms steps while the GATT link is
                // down, then reopens the SPP channel and waits a second at a time until it reports
                // connected. Exceptions here are swallowed, and the send below is tried anyway.
                if (needReconFlag) {
                    try {
                        if (!isConnected(getDevice(mCurMac))) {
                            Log.v(TAG, "spp ble disconnect");
                            Thread.sleep(500);
                            continue;
                        }
                        if (mBluzConnector.isConnected()) {
                            needReconFlag = false;
                            Log.v(TAG, "spp has connected");
                        } else {
                            mBluzConnector.connect(getDevice(mCurMac));
                            Log.v(TAG, "spp connectting");
                            Thread.sleep(1000);
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The header goes out only before the first chunk, so a reconnect in mid-file
                    // resumes at the same offset without resending it.
                    if (packageCount == 0) {
                        int sendLength = musicData();
                        mBluzConnector.write(ALL_DEFAULT_BUFF, 0, sendLength);
                        int len1 = mBluzConnector.read(DEFAULT_BUFF);
                        // An empty reply counts as acceptance. A non-zero status retries the
                        // header with a new sequence number, and three failures in a row end the
                        // transfer with that status.
                        if (len1 > 0) {
                            status = isSuccess(DEFAULT_BUFF, len1);
                            if (status != 0) {
                                failCount++;
                                if (failCount >= 3) {
                                    mRunning = false;
                                    break;
                                } else {
                                    Log.v(TAG, "spp try again: ");
                                    continue;
                                }
                            }
                        }
                        failCount = 0;
                    }
                    // offset only advances after a chunk has been written, so a chunk whose write
                    // threw is read and sent again after reconnection.
                    len = readFile(offset);
                    if (len < 0) {
                        mRunning = false;
                        onSuccess(mCurPath);
                        // The next queued path starts on the main thread, after this one's
                        // onSuccess, once this thread has ended.
                        mHandler.post(() -> {
                            String next = mLeftPaths.poll();
                            if (next != null && !start(next)) {
                                onFailed(1);
                            }
                        });
                        Log.v(TAG, "spp onSuccess offset: " + offset + "," + fileLength);
                        Log.v(TAG, "spp onSuccess waste Time: " + (System.currentTimeMillis() - startTime));
                        break;
                    } else if (offset == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    // Example: a 1000-byte file goes out as 637 bytes, then 363 bytes flagged as
                    // last, and the next read returns -1 and ends with success.
                    int nextOffset = offset + len;
                    mBluzConnector.flush();
                    int length = packFile(10, len, packageCount, nextOffset >= fileLength);
                    int sendLen = processData(len, length, (byte) 0x02);
                    mBluzConnector.write(ALL_DEFAULT_BUFF, 0, sendLen);
                    mBluzConnector.flush();
                    offset = nextOffset;
                    onProgress(offset);
                    // Chunks are sent without waiting for a reply, paced only by this 20 ms pause.
                    Thread.sleep(20);
                    packageCount++;
                    failCount = 0;
                } catch (Exception e) {
                    // Any exception on the send path closes the channel and switches to the
                    // reconnect branch, and the loop goes on until it is cancelled.
                    e.printStackTrace();
                    mBluzConnector.disconnect();
                    needReconFlag = true;
                }
            }
            Log.v(TAG, "spp out of running: " + mRunning);
            try {
                mRandomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mRunning) {
                mRunning = false;
            } else {
                // len >= 0 rules out the end-of-file exit and hasCanceled rules out a cancel, so
                // this reports a header rejected three times in a row.
                if(len >= 0 && !hasCanceled){
                    onFailed(status);
                }
            }
        }
    }
}
