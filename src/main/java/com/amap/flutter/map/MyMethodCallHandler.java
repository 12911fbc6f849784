package com.amap.flutter.map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * A part of the map plugin that answers some of the map channel's methods.
 */
public interface MyMethodCallHandler {

    /** The method names this handler answers. */
    String[] getRegisterMethodIdArray();

    void doMethodCall(MethodCall call, MethodChannel.Result result);
}
