/*
 * Runs the app end to end under Robolectric and prints what passes instead of asserting.
 * MainActivity is set up, and handlers that print each call and answer null stand in for Dart on
 * the two channels the app calls out on. call() sends method calls the way Dart would and prints
 * each answer. The run queries the time format and memory, starts a service, registers before and
 * after the notification listener connects, then runs one two-file firmware update and prints its
 * events from ota_server_event.
 */
package net.yt.app.wear;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zoe.labs.flutter_notification_listener.NotificationsHandlerService;

import com.sifli.dfulibrary.SifliDfuService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Starts the app from MainActivity and plays Dart on its channels, printing what passes. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Set at the start of run; call() depends on it being set.
     */
    private BinaryMessenger messenger;

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String channel : new String[]{"background_channel", "systemTimeFormat"}) {
            // Answering success(null) lets the app's calls into Dart complete; the lambda captures
            // the loop's channel, so each printout names it.
            messenger.setDartHandler(channel, (call, result) -> {
                System.out.println("app -> Dart on " + channel + ": " + call.method + " " + call.arguments);
                result.success(null);
            });
        }
        call("systemTimeFormat", "is24HourFormat", null);
        call("background_channel", "getMemoryInfo", null);
        call("background_channel", "startService",
                Map.of("title", "Watch", "description", "keep connected", "channelName", "Device Connect"));
        // Prints the intent the startService call asked Android to start, or null if none was
        // requested.
        System.out.println("started service: " + shadowOf(activity).getNextStartedService());
        call("background_channel", "register", null);
        // Android connects the app's notification listener once the user allows it.
        Robolectric.buildService(NotificationsHandlerService.class).create().get().onListenerConnected();
        // The second register comes after the listener service has connected, so the two printouts
        // can be compared.
        call("background_channel", "register", null);

        // One firmware update of two files on ota_server; Android runs the service it starts.
        messenger.listenFromDart("ota_server_event", null, new EventChannel.EventSink() {
            public void success(Object event) {
                System.out.println("app -> Dart on ota_server_event: " + event);
            }

            public void error(String code, String message, Object details) { }

            public void endOfStream() { }
        });
        // Temporary files of 3000 and 5000 zero bytes serve as the control and patch images;
        // createTempFile gives them unique names.
        File ctrl = File.createTempFile("ctrl", ".bin");
        File patch = File.createTempFile("patch", ".bin");
        Files.write(ctrl.toPath(), new byte[3000]);
        Files.write(patch.toPath(), new byte[5000]);
        call("ota_server", "startNorV1", Map.of("identifier", "00:11:22:33:44:55",
                "ctrlPath", ctrl.getPath(), "comPath", patch.getPath()));
        // The DFU service is built from the start intent the plugin recorded and started by hand,
        // then the looper is idled so its events are printed.
        Robolectric.buildService(SifliDfuService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String channel, String method, Object arguments) {
        messenger.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println("Dart -> app " + method + ": " + result);
            }

            public void error(String code, String message, Object details) {
                System.out.println("Dart -> app " + method + " failed: " + code + " " + message);
            }

            public void notImplemented() {
                System.out.println("Dart -> app " + method + ": not implemented");
            }
        });
        // Idling after each call runs the messages posted to the main looper, so the answer and
        // any output print before the next call starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
