// Stand-in for the watch's DFU service (a device, not served): it reads the files the start intent
// names and reports through local broadcasts what a firmware update would, computed from them.
package com.sifli.dfulibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SifliDfuService extends Service {
    private static final String PREFIX = "Sifli.dfu.broadcast.";
    private static final String[] FILE_EXTRAS = {"INIT_FILE_PATH", "INIT_OTA_MANAGER_PATCH",
            "INIT_HCPU_PATH", "INIT_LCPU_PATH", "INIT_RES_PATH", "INIT_FONT_PATH", "INIT_EX_PATH"};
    private static final int STATE_FINISHED = 19;
    private static final int STATE_PROGRESS = 20;
    private static final int RESULT_NO_DEVICE = 1;
    private static final int RESULT_NO_FILE = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = update(intent);
        Intent finished = new Intent(PREFIX + "BROADCAST_DFU_STATE");
        finished.putExtra(PREFIX + "EXTRA_DFU_STATE", STATE_FINISHED);
        finished.putExtra(PREFIX + "EXTRA_DFU_STATE_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(finished);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private int update(Intent intent) {
        String address = intent.getStringExtra(PREFIX + "EXTRA_DEVICE_ADDRESS");
        if (TextUtils.isEmpty(address)) {
            log("no device address");
            return RESULT_NO_DEVICE;
        }
        List<String> paths = new ArrayList<>();
        long total = 0;
        for (String extra : FILE_EXTRAS) {
            String path = intent.getStringExtra(PREFIX + extra);
            if (path != null) {
                paths.add(path);
                total += new File(path).length();
            }
        }
        if (paths.isEmpty()) {
            log("no file to send");
            return RESULT_NO_FILE;
        }
        log("update " + address + " with " + paths.size() + " files, " + total + " bytes");
        byte[] buffer = new byte[4096];
        long read = 0;
        // Nothing is sent to the watch: progress counts the bytes read from the files against
        // their total, e.g. files of 3000 and 5000 bytes read in 4096-byte chunks report 37, 88
        // and 100.
        for (String path : paths) {
            try (InputStream in = new FileInputStream(path)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    read += n;
                    Intent progress = new Intent(PREFIX + "BROADCAST_DFU_STATE");
                    progress.putExtra(PREFIX + "EXTRA_DFU_STATE", STATE_PROGRESS);
                    progress.putExtra(PREFIX + "EXTRA_PROGRESS", (int) (read * 100 / Math.max(total, 1)));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
                }
            } catch (IOException e) {
                log("cannot read " + path + ": " + e.getMessage());
                return RESULT_NO_FILE;
            }
        }
        return 0;
    }

    private void log(String text) {
        Intent log = new Intent(PREFIX + "BROADCAST_LOG");
        log.putExtra("Sifli.dfu.extra.EXTRA_LOG_INFO", text);
        LocalBroadcastManager.getInstance(this).sendBroadcast(log);
    }
}
