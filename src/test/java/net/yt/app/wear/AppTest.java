/*
 * Runs the real MainActivity under Robolectric and plays the Dart side through the Dart helper.
 * Each test sends calls on background_channel or systemTimeFormat, then checks the Android state
 * the app changed and the calls it sent back. Setup builds a fully started activity and teardown
 * destroys it, so every test gets a fresh engine and channel handlers.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import net.yt.app.wear.util.BleLockManager;
import net.yt.app.wear.util.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Jobs 1-6: the app's start and its own calls on background_channel and systemTimeFormat. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * setup() takes the activity through create, start and resume, so configureFlutterEngine has
     * run before any test body.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Recreated for each test, with handlers that record every call the app makes to Dart and
     * answer each with success.
     */
    private Dart dart;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = new Dart(activity, "background_channel", "systemTimeFormat");
    }

    @After
    public void stop() {
        dart.call("systemTimeFormat", "stopListening", null);
        // Destroying the activity each time runs onDestroy, which clears TransportManager's
        // instance before the next test builds a new engine.
        controller.pause().stop().destroy();
    }

    @Test
    public void startsWithTheChannelsRegistered() {
        // Passes only if DemoApplication.onCreate ran and set the static app field.
        assertTrue(DemoApplication.app.getPackageName().endsWith("prirazo"));
        assertTrue((Integer) dart.call("background_channel", "getMemoryInfo", null) > 0);
        // Changing the setting between calls flips the answer, which shows is24HourFormat reads
        // the setting on each call.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals(false, dart.call("systemTimeFormat", "is24HourFormat", null));
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals(true, dart.call("systemTimeFormat", "is24HourFormat", null));
    }

    @Test
    public void foregroundServicePostsItsNotificationAndShutsDown() {
        // The arguments give the notification's title, its text and the name of its channel.
        dart.call("background_channel", "startService",
                Map.of("title", "Watch", "description", "connected", "channelName", "Device"));
        // The call only starts ForegroundLiveService; the notification is checked on the service
        // built from that same intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ForegroundLiveService.class.getName(), started.getComponent().getClassName());

        ForegroundLiveService service = Robolectric.buildService(ForegroundLiveService.class, started)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Watch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("connected", notification.extras.getString(Notification.EXTRA_TEXT));

        // A second command with the shutdown action, start id 2, makes the service stop itself.
        service.onStartCommand(new Intent(ForegroundLiveService.ACTION_SHUTDOWN), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ringPlaysTheAlarmAtFullVolumeAndStopRestoresIt() {
        // Gives every data source a 1000 ms length with no prepare delay, so the player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Level 2 is what stopRing must put back.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);

        dart.call("background_channel", "startRing", null);
        // Reads BleLockManager's private mMediaPlayer field to see the player it started.
        MediaPlayer player = ReflectionHelpers.getField(BleLockManager.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        // While ringing, the alarm stream is at its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());

        dart.call("background_channel", "stopRing", null);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());

        // A later ring saves the level the user has set since, and its stop gives that back.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Repeats the ring after the user's level of 5, so the restore must use the value saved at
        // each start, not the first one.
        dart.call("background_channel", "startRing", null);
        dart.call("background_channel", "stopRing", null);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void timeChangesReachDartOnce() {
        dart.call("systemTimeFormat", "startListening", null);
        // The second start must not add a second receiver: one broadcast gives exactly one
        // onTimeChange.
        dart.call("systemTimeFormat", "startListening", null);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(1, dart.calls("onTimeChange").size());

        // A jump of the wall clock against the elapsed clock while paused.
        controller.pause();
        // A 999 ms gap brings no event but the 60 s gap below brings one, so the check on resume
        // ignores clock drift under some threshold between those two values.
        ReflectionHelpers.callStaticMethod(ShadowPausedSystemClock.class, "deepSleep",
                ReflectionHelpers.ClassParameter.from(long.class, 999L));
        controller.resume();
        assertEquals(1, dart.calls("onTimeChange").size());
        controller.pause();
        ReflectionHelpers.callStaticMethod(ShadowPausedSystemClock.class, "deepSleep",
                ReflectionHelpers.ClassParameter.from(long.class, 60_000L));
        controller.resume();
        assertEquals(2, dart.calls("onTimeChange").size());
    }

    @Test
    public void callStateChangesReachDart() {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Registering answers success with null once the phone-state permission is granted.
        assertNull(dart.call("background_channel", "registerPhoneState", null));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The newest phoneState call must report a ringing call as "callIncoming", with the
        // caller's number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        Map<?, ?> last = (Map<?, ?>) dart.calls("phoneState").get(dart.calls("phoneState").size() - 1).arguments;
        assertEquals("callIncoming", last.get("status"));
        assertEquals("10086", last.get("phoneNumber"));

        assertNull(dart.call("background_channel", "unregisterPhoneState", null));
        int before = dart.calls("phoneState").size();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        // After unregistering, a state change adds no phoneState call.
        assertEquals(before, dart.calls("phoneState").size());

        // A call after the plugin has let its channel go reaches nobody and breaks nothing.
        dart.call("background_channel", "registerPhoneState", null);
        // Registers again and then releases the plugin, so the next state change has no channel to
        // go to.
        PluginUtils.getInstance().unRegisterPlugin();
        before = dart.calls("phoneState").size();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        // No call arrives, and none of the steps above may throw.
        assertEquals(before, dart.calls("phoneState").size());
    }

    @Test
    public void answersEveryCall() {
        // Both answer success with null even without arguments.
        assertNull(dart.call("background_channel", "updateMusic", null));
        assertNull(dart.call("background_channel", "updateVolume", null));
        // An unknown method gets notImplemented, which the Dart helper returns as that string.
        assertEquals("notImplemented", dart.call("background_channel", "flash", null));
    }
}
