/*
 * Static wrapper over one private SharedPreferences file for string, boolean, int and long values.
 * The Context is read from Utils.getApp once, when the class initializes, so it must be non-null
 * before the first call. Missing keys read as "", false, 0, 0L or the given default.
 */
package com.cylalix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static final String name = "ty_data_conf";
    /**
     * Captured once in the static initializer; later changes to what Utils.getApp returns are not
     * seen here.
     */
    private static Context sContext = Utils.getApp();

    public static String getString(String key) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // commit writes synchronously and returns a success flag that is ignored here; setBoolean
        // and setIntValue use apply, which writes in the background.
        edit.commit();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }


    public static int getIntValue(String key) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key,
                0);
    }

    public static void setIntValue(String key, int value) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }


    public static long getLongValue(String key) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key,
                0);
    }

    public static void setLongValue(String key, long value) {
        SharedPreferences preferences = sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        // This also uses commit, so the long value is stored before the method returns.
        edit.commit();
    }
}
