/*
 * Wraps one private preferences file opened through the application context, so init keeps no
 * reference to an activity. Reads fall back to null, 0 or false for missing keys. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package com.weixin.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store over one SharedPreferences file. init must run (the Application does
 * it) before any screen reads a value.
 */
public class SharedUtil {
    /**
     * Null until init runs, so any read or write before then throws a NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("voicesend", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp.getString(key, null);
    }

    /**
     * A null value removes the key, so getString returns null afterwards.
     */
    public static void putString(String key, String value) {
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
