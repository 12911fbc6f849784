/*
 * Bridges the Flutter side to Android services through a single shared handler instance.
 * registerPlugin must run first: it stores the context and opens two method channels,
 * "background_channel" and "systemTimeFormat", whose incoming calls both land in onMethodCall.
 * Those calls cover time format, ringing, memory, the foreground service, music and phone-state
 * requests. Events flow the other way too: music listener callbacks, call-state changes and clock
 * or time zone changes are pushed to Dart with invokeMethod. pause and resume snapshot two clocks
 * to catch a clock change made while paused, and unRegisterPlugin detaches the listeners.
 */
package net.yt.app.wear.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import net.yt.app.wear.ForegroundLiveService;
import net.yt.app.wear.music.IMusicListen;
import net.yt.app.wear.music.MusicInfoBean;
import net.yt.app.wear.music.MusicManager;
import net.yt.app.wear.music.MusicState;
import net.yt.app.wear.music.MusicStateBean;
import net.yt.app.wear.music.MusicVolumeBean;

/**
 * Only one instance exists, reached through getInstance; its fields hold state shared by every
 * channel call and callback.
 */
public class PluginUtils implements MethodChannel.MethodCallHandler {

    /**
     * Null until registerPlugin runs; every handler that reaches a system service goes through it.
     */
    private Context context;

    private MethodChannel timeFormatChannel;
    /**
     * Elapsed-realtime and wall-clock readings taken by pause; both being zero means no snapshot
     * is waiting for resume.
     */
    private long startMis;
    private long nowTimeMis;
    /**
     * Non-null exactly while the receiver is registered, so startListening and stopListening can
     * run repeatedly without registering or unregistering twice.
     */
    private TimeChangeReceiver timeChangeReceiver;
    /**
     * Null before registerPlugin and after unRegisterPlugin; every method that sends on it checks
     * for null first and then does nothing.
     */
    private MethodChannel mMethodChannel;

    private PluginUtils() {
    }

    /**
     * INSTANCE is built the first time getInstance touches the holder, and JVM class
     * initialization makes that happen once.
     */
    private static class PluginUtilsHolder {
        private static final PluginUtils INSTANCE = new PluginUtils();
    }

    public static PluginUtils getInstance() {
        return PluginUtilsHolder.INSTANCE;
    }

    /**
     * Each call builds fresh channels on the given engine and hands a new music listener to
     * MusicManager.
     */
    public void registerPlugin(Context context, FlutterEngine flutterEngine) {
        this.context = context;
        mMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "background_channel");
        mMethodChannel.setMethodCallHandler(this);
        initSystemTimeFormat(flutterEngine);

        // The state and info callbacks re-read the current values from MusicManager instead of
        // using the bean they receive, while volume changes are forwarded from the bean itself.
        MusicManager.get().registerListen(new IMusicListen() {
            @Override
            public void onMusicStateChange(MusicStateBean newState) {
                Log.e("MusicManager", "onMusicStateChange" + newState);
                updateMusicState();
            }

            @Override
            public void onMusicInfoChange(MusicInfoBean musicInfo) {
                Log.e("MusicManager", "onMusicInfoChange" + musicInfo);
                updateMusicInfo();
            }

            @Override
            public void onMusicVolumeChange(MusicVolumeBean musicVolume) {
                Log.e("MusicManager", "onMusicVolumeChange" + musicVolume);
                updateVolume(musicVolume);
            }
        });
    }

    /**
     * Turns each telephony call state into a "phoneState" message that carries the status and the
     * phone number as reported; states outside the three cases send nothing.
     */
    private PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (mMethodChannel == null) return;
            HashMap<String, String> data = new HashMap<>();
            data.put("phoneNumber", phoneNumber);

            Log.e("PhoneUtils", "onCallStateChanged1: " + state + "," + phoneNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //Incoming call: Pop-up CallerID screen
                    Log.e("PhoneUtils", "onCallStateChanged: " + state + "," + phoneNumber);
                    data.put("status", "callIncoming");
                    mMethodChannel.invokeMethod("phoneState", data);
                    break;


                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //A call is dialing, active or on hold
                    data.put("status", "callStared");
                    mMethodChannel.invokeMethod("phoneState", data);
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    //call is ended
                    data.put("status", "callEnded");
                    mMethodChannel.invokeMethod("phoneState", data);
                    break;
            }
        }
    };

    private void registerState(MethodChannel.Result result) {
        Log.e("PhoneUtils", "registerState: ");


        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE));
        // A failure to listen, such as a missing permission, is answered as an error.
        try {
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
            result.success(null);
        } catch (Exception e) {
            result.error("registerPhoneState", e.getMessage(), null);
        }


    }

    /**
     * Passing LISTEN_NONE removes stateListener. Any exception is dropped, so an
     * "unregisterPhoneState" call is always answered with success.
     */
    private void unRegisterState() {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE));
        try {
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }

    }

    /**
     * Snapshots both clocks so that a later resume can compare how far each has moved; calling it
     * again overwrites the earlier snapshot.
     */
    public void pause() {
        startMis = SystemClock.elapsedRealtime();
        nowTimeMis = System.currentTimeMillis();
    }

    /**
     * Setting the time moves the wall clock but not elapsed realtime, so the two gaps differ by
     * the amount the clock was set. Example: 60 000 ms pass while paused and the clock is moved
     * forward two minutes. The wall gap is then 180 000, time is -120 000, and onTimeChange is
     * sent. Gaps under a second count as drift; the snapshot is then kept, so a later resume still
     * measures from the same pause.
     */
    public void resume() {
        if (startMis == 0 && nowTimeMis == 0) {
            return;
        }
        long nowWall = System.currentTimeMillis();
        long timeGap = nowWall - nowTimeMis;
        long timeGapClock = SystemClock.elapsedRealtime() - startMis;
        long time = timeGapClock - timeGap;
        Log.d("resume", "time gap: ----" + time);
        if (Math.abs(time) >= 1000) {
            timeFormatChannel.invokeMethod("onTimeChange", null);
            resetTime();
        }
    }

    /**
     * Also called by TimeChangeReceiver, so a clock change already reported by broadcast while
     * paused makes the next resume return early instead of reporting it twice.
     */
    private void resetTime() {
        startMis = 0;
        nowTimeMis = 0;
    }

    /**
     * The time-format channel shares this handler with the background channel, so its calls go
     * through the same dispatch in onMethodCall.
     */
    private void initSystemTimeFormat(FlutterEngine flutterEngine) {
        MethodChannel timeFormatChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "systemTimeFormat");
        timeFormatChannel.setMethodCallHandler(this);
        this.timeFormatChannel = timeFormatChannel;

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Dispatches by method name for both channels. Unknown names are answered notImplemented.
        String method = call.method;

        if ("is24HourFormat".equals(method)) {//系统时间 是否12小时，false为12
            result.success(DateFormat.is24HourFormat(context));
        } else if ("startRing".equals(method)) {//开始响铃
            BleLockManager.get().ring(true);
            result.success(null);
        } else if ("stopRing".equals(method)) {//停止响铃
            BleLockManager.get().ring(false);
            result.success(null);
        } else if ("getMemoryInfo".equals(method)) {//app 内存大小获取
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(context.ACTIVITY_SERVICE);
            int[] myMempid = new int[]{android.os.Process.myPid()};
            // A single pid yields a one-element array, and total PSS is reported to Dart in
            // kilobytes.
            Debug.MemoryInfo mem = activityManager.getProcessMemoryInfo(myMempid)[0];
            Log.d("runCmd", "getMemoryInfo : " + mem.getTotalPss());
            result.success(mem.getTotalPss());
        } else if ("startService".equals(method)) {//启动 前台 service
            startService(call, result);
        } else if ("startListening".equals(method)) {
            startListening();
            result.success(null);
        } else if ("stopListening".equals(method)) {
            stopListening();
            result.success(null);
        } else if ("next".equals(method)) {
            int next = MusicManager.get().next();
            result.success(next);
        } else if ("play".equals(method)) {
            int status = MusicManager.get().play();
            result.success(status);
        } else if ("pause".equals(method)) {
            int status = MusicManager.get().pause();
            result.success(status);
        } else if ("switchPlayAndPause".equals(method)) {
            int status = MusicManager.get().switchPlayAndPause();
            result.success(status);
        } else if ("previous".equals(method)) {
            int status = MusicManager.get().previous();
            result.success(status);
        } else if ("volumeDown".equals(method)) {
            // The volume argument is passed on as is, including null when Dart leaves it out; the
            // map that MusicManager returns is sent back as the result.
            Integer volume = call.argument("volume");
            HashMap<String, Integer> status = MusicManager.get().volumeDown(volume);
            result.success(status);
        } else if ("volumeUp".equals(method)) {
            Integer volume = call.argument("volume");
            HashMap<String, Integer> status = MusicManager.get().volumeUp(volume);
            result.success(status);
        } else if ("updateMusic".equals(method)) {
            MusicManager.get().updatePlayInfo();
            result.success(null);
        } else if ("updateVolume".equals(method)) {
            result.success(null);
        } else if ("register".equals(method)) {
            int status = MusicManager.get().register();
            result.success(status);
        } else if ("unregister".equals(method)) {
            MusicManager.get().unregister();
            result.success(null);
        } else if ("registerPhoneState".equals(method)) {
            registerState(result);
        } else if ("unregisterPhoneState".equals(method)) {
            unRegisterState();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * When max is a multiple of 10 above 100, both values are reduced to a tenth for Dart, with
     * current rounded on its last digit. Max 150 with current 87 gives 15 and 9, while current 85
     * gives 8, since a last digit of exactly 5 rounds down. Other scales are sent unchanged.
     */
    public void updateVolume(MusicVolumeBean bean) {
        if (mMethodChannel == null) return;
        HashMap<String, Object> data = new HashMap<>();

        int max = bean.maxVolume;
        int current = bean.currVolume;

        if (bean.maxVolume % 10 == 0 && bean.maxVolume > 100) {
            max = bean.maxVolume / 10;
            if (current % 10 > 5) {
                current = (current / 10) + 1;
            } else {
                current = current / 10;
            }
        }

        data.put("current", current);
        data.put("max", max);
        mMethodChannel.invokeMethod("volumeChanged", data);
    }

    /**
     * For INIT only the state is sent; any other state also carries the current position and the
     * duration from the MusicStateBean.
     */
    public void updateMusicState() {
        if (mMethodChannel == null) return;
        HashMap<String, Object> data = new HashMap<>();

        if (MusicManager.get().getMusicState().state == MusicState.INIT) {
            data.put("state", MusicState.INIT);
        } else {
            MusicStateBean musicState = MusicManager.get().getMusicState();
            data.put("state", musicState.state);
            data.put("current", musicState.currTime);
            data.put("duration", musicState.totalTime);
        }
        mMethodChannel.invokeMethod("musicStateChanged", data);
    }

    /**
     * Sends the title and artist of the track MusicManager currently reports.
     */
    public void updateMusicInfo() {
        if (mMethodChannel == null) return;
        HashMap<String, Object> data = new HashMap<>();

        MusicInfoBean musicInfo = MusicManager.get().getMusicInfo();

        data.put("title", musicInfo.title);
        data.put("artist", musicInfo.artist);
        mMethodChannel.invokeMethod("musicInfoChanged", data);
    }

    public void unRegisterPlugin() {
        // With the channel cleared, the update methods return early instead of sending. The time
        // receiver and the phone listener are released with it.
        mMethodChannel = null;
        MusicManager.get().unregistListen();
        stopListening();
        unRegisterState();
    }

    /**
     * Arguments absent from the call arrive as null and are passed to ForegroundLiveService.launch
     * unchanged; success is answered as soon as launch returns.
     */
    private void startService(MethodCall call, MethodChannel.Result result) {
        String title = call.argument("title");
        String description = call.argument("description");
        String channelName = call.argument("channelName");
        ForegroundLiveService.launch(context, title, description, channelName);
        result.success(null);
    }

    /**
     * Registers one receiver for clock and time zone changes, and does nothing if one is already
     * registered. From API 33, registerReceiver takes an export flag, and RECEIVER_EXPORTED is
     * given there.
     */
    private void startListening() {
        boolean isListenerInvalid = timeChangeReceiver == null;
        if (isListenerInvalid) {
            timeChangeReceiver = new PluginUtils.TimeChangeReceiver(timeFormatChannel);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(timeChangeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(timeChangeReceiver, filter);
            }

        }
    }

    /**
     * Clearing the field after unregistering lets a later startListening register again.
     */
    private void stopListening() {
        if (timeChangeReceiver == null) {
            return;
        }
        context.unregisterReceiver(timeChangeReceiver);
        timeChangeReceiver = null;
    }

    /**
     * Keeps the channel it was built with, so it goes on sending on that channel even if
     * registerPlugin later replaces timeFormatChannel.
     */
    static class TimeChangeReceiver extends BroadcastReceiver {
        MethodChannel timeFormatChannel;

        TimeChangeReceiver(MethodChannel timeFormatChannel) {
            this.timeFormatChannel = timeFormatChannel;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // Resets the pause snapshot before notifying, so resume does not send a second
                // onTimeChange for the same change.
                PluginUtils.getInstance().resetTime();
                this.timeFormatChannel.invokeMethod("onTimeChange", null);
            }
        }
    }

    /**
     * Output goes only to the log under the runCmd tag. Nothing is returned, and I/O or interrupt
     * failures are printed and swallowed.
     */
    public static void runCmd() {

        try {
            // Reads the output of one batch run of top until the stream ends, then waits for exit.
            // The calling thread blocks throughout.
            Process process = Runtime.getRuntime().exec(new String[]{"top", "-b", "-n", "1"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            Log.d("runCmd", "cmd: ----");
            while ((line = reader.readLine()) != null) {
                Log.d("runCmd", "cmd: " + line.trim());
            }
            reader.close();
            process.waitFor();
            Log.d("runCmd", "cmd: 1223");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
