/*
 * Static helpers over SharedPreferences. Most methods delegate to one cached DefaultPrefs on the
 * app's default preferences file, which is created on first use. The overloads that take prefsName
 * instead open that named private file on every call. The short getters supply defaults of null,
 * 0, false and 0L, and the put, set and getStringOrDefault methods forward to the matching typed
 * methods.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPerference util
 */
public class PrefUtils {
    /**
     * Shared by every call and built once from the application context of the first caller; later
     * contexts are used only to reach this check.
     */
    private static DefaultPrefs prefs;

    private static DefaultPrefs getDefaultPrefs(Context context) {
        if (prefs == null) {
            // getApplicationContext keeps the cached object from holding an Activity past its
            // lifetime.
            prefs = DefaultPrefs.create(context.getApplicationContext());
        }
        return prefs;
    }

    public static void putString(Context context, String key, String value) {
        getDefaultPrefs(context).putString(key, value);
    }

    public static void putInt(Context context, String key, int value) {
        getDefaultPrefs(context).putInt(key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getDefaultPrefs(context).putBoolean(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        getDefaultPrefs(context).putLong(key, value);
    }

    public static String getString(Context context, String key) {
        // With no default given, a missing key returns null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key,
                                   String defaultValue) {
        return getDefaultPrefs(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getDefaultPrefs(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        return getDefaultPrefs(context).getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        // The int literal 0 widens to 0L for the long default.
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getDefaultPrefs(context).getLong(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        getDefaultPrefs(context).remove(key);
    }

    private static SharedPreferences getSharedPrefs(Context context, String prefsName) {
        // MODE_PRIVATE limits the file to this app. The name selects a file separate from the
        // default one that the cached DefaultPrefs uses, so the same key can hold different values
        // in each.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key,
                                   String defaultValue, String prefsName) {
        return getSharedPrefs(context, prefsName).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value, String prefsName) {
        SharedPreferences.Editor editor = getSharedPrefs(context, prefsName).edit();
        editor.putString(key, value);
        // commit blocks until the file is written; its boolean result is ignored here.
        editor.commit();
    }

    public static long getLong(Context context, String key,
                               long defaultValue, String prefsName) {
        return getSharedPrefs(context, prefsName).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value, String prefsName) {
        SharedPreferences.Editor editor = getSharedPrefs(context, prefsName).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue, String prefsName) {
        return getSharedPrefs(context, prefsName).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value, String prefsName) {
        SharedPreferences.Editor editor = getSharedPrefs(context, prefsName).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void remove(Context context, String key, String prefsName) {
        SharedPreferences.Editor editor = getSharedPrefs(context, prefsName).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The overload is chosen by the static type of value, so put(ctx, k, 5) stores an int and
     * put(ctx, k, 5L) stores a long; reading with the other type's getter then throws
     * ClassCastException.
     */
    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /** Into the pay config, beside the values the host config stores there. */
    public static void saveString(Context context, String key, String value) {
        // Pay_config is a named file, so getString on the default file will not see this value;
        // read it back with the prefsName overload.
        putString(context, key, value, "Pay_config");
    }
}
