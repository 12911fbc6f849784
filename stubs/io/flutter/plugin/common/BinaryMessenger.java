// Stand-in for the Flutter engine's messenger (a host program, not served): no codec and no Dart
// VM. It routes channel calls by name between the app's handlers and whoever plays Dart.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setAppHandler(String channel, MethodChannel.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** A call the app makes on a channel reaches Dart's handler; with none, it is not implemented. */
    void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result != null ? result : new MethodChannel.Result() {
                public void success(Object value) { }
                public void error(String code, String message, Object details) { }
                public void notImplemented() { }
            });
        } else if (result != null) {
            result.notImplemented();
        }
    }

    /** Host part: Dart answers the calls the app makes on this channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Host part: Dart calls a method of the app on this channel. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = appHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Host part: Dart starts listening on an event channel. */
    public void listenFromDart(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    /** Host part: Dart stops listening on an event channel. */
    public void cancelFromDart(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
