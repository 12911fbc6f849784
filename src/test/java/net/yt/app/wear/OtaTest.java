/*
 * Drives the firmware-update plugin through its Flutter channels inside a Robolectric
 * MainActivity. A method call on ota_server asks the plugin to start the DFU service, and
 * runService then builds and starts that service from the intent the plugin gave it. The service's
 * events come back on ota_server_event and collect in events, while updates() drops the LOG steps
 * so assertions see only progress, success and failure. Later tests send the service's state
 * broadcasts by hand through LocalBroadcastManager, to check how the plugin turns them into events
 * once the listener is cancelled or a second activity appears.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sifli.dfulibrary.SifliDfuService;

import io.flutter.plugin.common.EventChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 9: the OTA plugin on ota_server / ota_server_event, with the DFU service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    /**
     * Each test gets fresh files that are deleted afterwards, so names such as ctrl.bin can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private Dart dart;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its engine and channels
        // exist before the listener is attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new Dart(controller.get());
        // Subscribing before any call keeps events from the very first update; the sink records
        // successes only and ignores errors and end of stream.
        dart.messenger.listenFromDart("ota_server_event", null, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(event);
            }

            public void error(String code, String message, Object details) { }

            public void endOfStream() { }
        });
    }

    @After
    public void stop() {
        // Destroys whichever controller is current; the second-engine test swaps in its second
        // activity, so that one is torn down here.
        controller.pause().stop().destroy();
    }

    /**
     * Writes a zero-filled file of size bytes and returns its path, the form the plugin's path
     * arguments take.
     */
    private String file(String name, int size) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    /** Runs the service as Android would, with the intent the plugin started it with. */
    private void runService() {
        // Takes the next start request the application recorded, so each runService consumes one
        // start made by the plugin.
        Intent intent = shadowOf(controller.get().getApplication()).getNextStartedService();
        Robolectric.buildService(SifliDfuService.class, intent).create().startCommand(0, 1);
        // Runs the tasks posted to the main looper, so events the service broadcast reach the sink
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Object> updates() {
        List<Object> updates = new ArrayList<>();
        for (Object event : events) {
            // Every event is cast to a Map; only those whose step is exactly LOG are dropped, and
            // events without a step key are kept.
            if (!"LOG".equals(((Map<?, ?>) event).get("step"))) {
                updates.add(event);
            }
        }
        return updates;
    }

    @Test
    public void norV1ReportsProgressThenSuccess() throws Exception {
        // startNorV1 answers null at once; the update itself only happens in runService, which
        // must report two progress steps and then success, in that order.
        assertNull(dart.call("ota_server", "startNorV1", Map.of("identifier", "00:11:22:33:44:55",
                "ctrlPath", file("ctrl.bin", 4096), "comPath", file("patch.bin", 4096))));
        runService();
        assertEquals(List.of(Map.of("step", "OTA", "result", "onProgress", "p", "50"),
                Map.of("step", "OTA", "result", "onProgress", "p", "100"),
                Map.of("step", "OTA", "result", "onSuccess")), updates());
        // The filtered list being strictly shorter proves LOG events were sent as well.
        assertTrue(events.size() > updates().size());
    }

    @Test
    public void nandUpdateReportsTheRootStep() throws Exception {
        assertNull(dart.call("ota_server", "startNandUpdate", Map.of("identifier", "00:11:22:33:44:55",
                "hcpuPath", file("hcpu.bin", 100))));
        runService();
        // Only the last non-log event is checked: a nand update reports its success under the step
        // ROOT rather than OTA.
        assertEquals(Map.of("step", "ROOT", "result", "onSuccess"), updates().get(updates().size() - 1));
    }

    @Test
    public void failsWithoutAFileOrADevice() throws Exception {
        // The first call names a file that does not exist and the second gives no identifier; each
        // runs its own service, and both fail under step DFU with exit 2 and exit 1 respectively.
        dart.call("ota_server", "startNorV2", Map.of("identifier", "00:11:22:33:44:55", "ctrlPath", "/no/such/file"));
        runService();
        dart.call("ota_server", "startNorV2", Map.of("ctrlPath", file("ctrl.bin", 10)));
        runService();
        assertEquals(List.of(Map.of("step", "DFU", "result", "onFailed", "reason", "dfu service error exit 2"),
                Map.of("step", "DFU", "result", "onFailed", "reason", "dfu service error exit 1")), updates());
    }

    @Test
    public void answersPlatformVersionAndNothingUnknown() {
        // An unknown method gets the not-implemented answer, which dart.call returns as the string
        // notImplemented.
        assertTrue(((String) dart.call("ota_server", "getPlatformVersion", null)).startsWith("Android "));
        assertNull(dart.call("ota_server", "listenProgress", null));
        assertEquals("notImplemented", dart.call("ota_server", "flash", null));
    }

    /**
     * Imitates the DFU service's state broadcast with the action and extra names the plugin
     * listens for, then idles the main looper so its receiver runs before the caller asserts.
     */
    private void state(int state, int result) {
        Intent intent = new Intent("Sifli.dfu.broadcast.BROADCAST_DFU_STATE")
                .putExtra("Sifli.dfu.broadcast.EXTRA_DFU_STATE", state)
                .putExtra("Sifli.dfu.broadcast.EXTRA_DFU_STATE_RESULT", result);
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowBatteryHasItsOwnMessageAndEventsBeforeListeningAreDropped() {
        // State 19 with result 11 yields the reason 码表电量过低; after cancelFromDart the same state
        // adds nothing, so the count stays at 1.
        state(19, 11);
        assertEquals("码表电量过低", ((Map<?, ?>) updates().get(0)).get("reason"));
        dart.messenger.cancelFromDart("ota_server_event", null);
        state(19, 0);
        assertEquals(1, updates().size());
    }

    @Test
    public void aSecondEngineKeepsTheFirstCallbackUntilUnregistered() {
        // The second activity's listener hears nothing, whether or not the first activity is
        // alive. Assigning controller = second makes stop() destroy the second activity as well.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        List<Object> secondEvents = new ArrayList<>();
        new Dart(second.get()).messenger.listenFromDart("ota_server_event", null, new EventChannel.EventSink() {
            public void success(Object event) {
                secondEvents.add(event);
            }

            public void error(String code, String message, Object details) { }

            public void endOfStream() { }
        });
        state(19, 0);
        assertEquals(1, updates().size());
        assertEquals(0, secondEvents.size());

        controller.pause().stop().destroy();
        controller = second;
        state(19, 0);
        assertEquals(0, secondEvents.size());
    }
}
