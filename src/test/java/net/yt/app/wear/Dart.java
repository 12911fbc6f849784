package net.yt.app.wear;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Plays Dart on the app's channels: calls the app, records and answers the app's calls. */
public class Dart {
    public final BinaryMessenger messenger;
    public final List<MethodCall> received = new ArrayList<>();

    public Dart(MainActivity activity, String... channels) {
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String channel : channels) {
            messenger.setDartHandler(channel, (call, result) -> {
                received.add(call);
                result.success(null);
            });
        }
    }

    /** After the main thread's pending work, calls method on channel and returns the app's success value; an error or no answer throws. */
    public Object call(String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        boolean[] answered = new boolean[1];
        shadowOf(Looper.getMainLooper()).idle();
        messenger.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
                answered[0] = true;
            }

            public void error(String code, String message, Object details) {
                throw new AssertionError(method + " failed: " + code + " " + message);
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
                answered[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        if (!answered[0]) {
            throw new AssertionError(method + " got no answer");
        }
        return reply[0];
    }

    /** The calls the app made with this method name, in order. */
    public List<MethodCall> calls(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        List<MethodCall> found = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                found.add(call);
            }
        }
        return found;
    }

    /** Runs work on a worker thread, as an app must, while the main thread goes on. */
    public static <T> T onWorker(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    /** Lets the main thread run until done holds, for at most five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
