/*
 * All helpers open the private "zalsaro" preferences through the application context, so they
 * depend on HSApplication.getAppContext returning a context. Getters return the given default, or
 * "" for strings, when a key is absent. Setters and remove use apply, which updates the in-memory
 * copy at once and writes the file in the background.
 */
package com.zalsaro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsaro.HSApplication;

/**
 * The app's preferences, read and written without a Context.
 */
public class PrefHelper {
    private static SharedPreferences prefs() {
        return HSApplication.getAppContext().getSharedPreferences("zalsaro", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Returns "" when the key is not set. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
