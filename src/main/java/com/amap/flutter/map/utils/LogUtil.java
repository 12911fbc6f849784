package com.amap.flutter.map.utils;

import android.util.Log;

/**
 * The plugin's log; debug and info lines are written only in debug mode.
 */
public class LogUtil {
    public static boolean isDebugMode = false;

    public static void i(String tag, String msg) {
        if (isDebugMode) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebugMode) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
