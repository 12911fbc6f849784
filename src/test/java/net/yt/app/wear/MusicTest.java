/*
 * Tests music control on background_channel, with NotificationsHandlerService connected as the
 * gate. register picks a session from those added to MediaSessionManager's shadow, and play and
 * next reach that session as key events recorded by ShadowMediaKeys. Volume calls change
 * STREAM_MUSIC, and while registered the player's changes are pushed back to Dart. Each test
 * clears MusicManager's sInstance, launches the activity and connects the listener. stop
 * unregisters, disconnects the listener and destroys the activity.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import im.zoe.labs.flutter_notification_listener.NotificationsHandlerService;

import io.flutter.plugin.common.MethodCall;

import net.yt.app.wear.music.MusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Job 7: music control on background_channel, gated by the notification listener. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private ActivityController<MainActivity> controller;
    private ServiceController<NotificationsHandlerService> listener;
    private Dart dart;

    @Before
    public void start() {
        // The app's singletons live as long as the process; each test starts a new app.
        ReflectionHelpers.setStaticField(MusicManager.class, "sInstance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new Dart(controller.get(), "background_channel");
        listener = Robolectric.buildService(NotificationsHandlerService.class).create();
        listener.get().onListenerConnected();
    }

    @After
    public void stop() {
        dart.call("background_channel", "unregister", null);
        listener.get().onListenerDisconnected();
        controller.pause().stop().destroy();
    }

    private MediaController session(int state) {
        return session(state, true);
    }

    /** An active session of another player; a negative state leaves it without one. */
    private MediaController session(int state, boolean withMetadata) {
        // The session is tagged by its state. A state of 0 or more gets a playback state at
        // position 1000 and speed 1, and metadata titles it "Song" plus the state.
        MediaController mediaController = new MediaSession(controller.get(), "player" + state).getController();
        if (state >= 0) {
            shadowOf(mediaController).setPlaybackState(new PlaybackState.Builder().setState(state, 1000, 1).build());
        }
        if (withMetadata) {
            shadowOf(mediaController).setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, "Song " + state)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist").build());
        }
        // Adding the controller to MediaSessionManager's shadow makes it one of the sessions the
        // app can choose from.
        shadowOf(controller.get().getSystemService(MediaSessionManager.class)).addController(mediaController);
        return mediaController;
    }

    /** Registers with these sessions and returns the index of the one that gets play. */
    private int chosen(MediaController... players) {
        // Registers, sends one play and unregisters. Clearing the controllers afterwards keeps
        // these sessions out of the next chosen call in the same test.
        dart.call("background_channel", "register", null);
        dart.call("background_channel", "play", null);
        dart.call("background_channel", "unregister", null);
        shadowOf(controller.get().getSystemService(MediaSessionManager.class)).clearControllers();
        // The chosen player is the one whose record is exactly the play code and its negative; -1
        // if none. keysOf also empties every record.
        return keysOf(players).indexOf(List.of(KeyEvent.KEYCODE_MEDIA_PLAY, -KeyEvent.KEYCODE_MEDIA_PLAY));
    }

    private List<List<Integer>> keysOf(MediaController... players) {
        List<List<Integer>> keys = new java.util.ArrayList<>();
        for (MediaController player : players) {
            keys.add(new java.util.ArrayList<>(((ShadowMediaKeys) Shadow.extract(player)).keys));
            ((ShadowMediaKeys) Shadow.extract(player)).keys.clear();
        }
        return keys;
    }

    @Test
    public void controlsTheActiveSessionAndPushesItsChanges() {
        MediaController player = session(PlaybackState.STATE_PLAYING);
        // register answers 0 and pushes one volumeChanged at once.
        assertEquals(0, dart.call("background_channel", "register", null));
        assertEquals(1, dart.calls("volumeChanged").size());

        assertEquals(0, dart.call("background_channel", "play", null));
        assertEquals(0, dart.call("background_channel", "next", null));
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY, -KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_NEXT, -KeyEvent.KEYCODE_MEDIA_NEXT), ((ShadowMediaKeys) Shadow.extract(player)).keys);

        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        // From 5, volumeUp by 2 answers 7 and volumeDown by 1 answers 6, each with state 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertEquals(Map.of("state", 0, "value", 7), dart.call("background_channel", "volumeUp", Map.of("volume", 2)));
        assertEquals(Map.of("state", 0, "value", 6), dart.call("background_channel", "volumeDown", Map.of("volume", 1)));

        // A metadata change is pushed as musicInfoChanged carrying only title and artist.
        shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Other").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        List<MethodCall> info = dart.calls("musicInfoChanged");
        assertEquals(Map.of("title", "Other", "artist", "Band"), info.get(info.size() - 1).arguments);
        PlaybackState paused = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 2000, 1).build();
        // Sets the state the controller reports and fires the callback. Dart gets state 2, the
        // value of PlaybackState.STATE_PAUSED.
        shadowOf(player).setPlaybackState(paused);
        shadowOf(player).executeOnPlaybackStateChanged(paused);
        List<MethodCall> states = dart.calls("musicStateChanged");
        assertEquals(2, ((Map<?, ?>) states.get(states.size() - 1).arguments).get("state"));

        dart.call("background_channel", "unregister", null);
        // After unregister a further change pushes nothing, so the three pushed methods still add
        // up to the count taken before it.
        int pushed = dart.received.size();
        shadowOf(player).executeOnPlaybackStateChanged(paused);
        assertEquals(pushed, dart.calls("musicStateChanged").size() + dart.calls("musicInfoChanged").size()
                + dart.calls("volumeChanged").size());
    }

    @Test
    public void aSecondRegisterLeavesOneCallbackOnThePlayerAndUnregisterRemovesIt() {
        MediaController player = session(PlaybackState.STATE_PLAYING);
        dart.call("background_channel", "register", null);
        // Two registers in a row: one state change must add exactly one musicStateChanged.
        dart.call("background_channel", "register", null);
        int before = dart.calls("musicStateChanged").size();
        PlaybackState paused = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build();
        shadowOf(player).setPlaybackState(paused);
        shadowOf(player).executeOnPlaybackStateChanged(paused);
        assertEquals(before + 1, dart.calls("musicStateChanged").size());

        dart.call("background_channel", "unregister", null);
        shadowOf(player).executeOnPlaybackStateChanged(paused);
        assertEquals(before + 1, dart.calls("musicStateChanged").size());
    }

    @Test
    public void aPlayerMayClearItsQueueTitleAndExtras() {
        MusicManager.MediaControllerCallBack callBack = new MusicManager.MediaControllerCallBack(session(PlaybackState.STATE_PLAYING));
        // Null queue, queue title and extras go straight to the callback; the test passes if none
        // of them throws.
        callBack.onQueueChanged(null);
        callBack.onQueueTitleChanged(null);
        callBack.onExtrasChanged(null);
    }

    @Test
    public void answersNotListeningWhileTheListenerIsDisconnected() {
        session(PlaybackState.STATE_PLAYING);
        // With the listener disconnected, register and play answer 2, and volumeUp answers only
        // state 2, with no value.
        listener.get().onListenerDisconnected();
        assertEquals(2, dart.call("background_channel", "register", null));
        assertEquals(2, dart.call("background_channel", "play", null));
        assertEquals(Map.of("state", 2), dart.call("background_channel", "volumeUp", Map.of("volume", 1)));
    }

    @Test
    public void scalesVolumesOverAHundredByTen() {
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        // With a maximum of 150, register reports 76 as 8 of 15. From 75, a volumeUp of 0 answers
        // 7.
        shadowOf(audio).setStreamMaxVolume(150);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 76, 0);
        dart.call("background_channel", "register", null);
        assertEquals(Map.of("max", 15, "current", 8), dart.calls("volumeChanged").get(0).arguments);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 75, 0);
        assertEquals(Map.of("state", 0, "value", 7), dart.call("background_channel", "volumeUp", Map.of("volume", 0)));
    }

    @Test
    public void choosesThePlayingThenThePausedThenAnyStateThenTheFirstPlayer() {
        // A playing session wins at index 2. Without one the paused session wins, a session with
        // any state beats one with none, and with no states at all the first is chosen.
        assertEquals(2, chosen(session(PlaybackState.STATE_STOPPED), session(PlaybackState.STATE_PAUSED),
                session(PlaybackState.STATE_PLAYING)));
        assertEquals(1, chosen(session(PlaybackState.STATE_STOPPED), session(PlaybackState.STATE_PAUSED)));
        assertEquals(1, chosen(session(-1), session(PlaybackState.STATE_STOPPED)));
        assertEquals(0, chosen(session(-1, false), session(-1, false)));
    }

    @Test
    public void anotherPlayerTakesOverOnlyWhenItPlaysAndTheCurrentOneDoesNot() {
        MediaController current = session(PlaybackState.STATE_PLAYING);
        MediaController other = session(PlaybackState.STATE_PAUSED);
        dart.call("background_channel", "register", null);
        PlaybackState playing = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build();
        PlaybackState paused = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build();

        // other starting to play does not take over while current still plays; the play key, 126,
        // still goes to current.
        shadowOf(other).executeOnPlaybackStateChanged(playing);
        dart.call("background_channel", "play", null);
        assertEquals(List.of(List.of(126, -126), List.of()), keysOf(current, other));

        // current is only made to report paused, with no callback fired; a pause of other alone
        // does not move control to it.
        shadowOf(current).setPlaybackState(paused);
        shadowOf(other).executeOnPlaybackStateChanged(paused);
        dart.call("background_channel", "play", null);
        assertEquals(List.of(List.of(126, -126), List.of()), keysOf(current, other));

        // Once other plays while current does not, play goes to other.
        shadowOf(other).executeOnPlaybackStateChanged(playing);
        dart.call("background_channel", "play", null);
        assertEquals(List.of(List.of(), List.of(126, -126)), keysOf(current, other));
    }
}
