/*
 * Static helpers over one private SharedPreferences file for unencrypted settings. Writers open an
 * editor, set one key and call apply, which updates the in-memory copy at once and writes to disk
 * in the background without reporting failure. Readers return the stored value or the caller's
 * default. They also fall back to the default if the read throws, which SharedPreferences does
 * when a key holds a value of another type.
 */
package com.garnoren.rex.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garnoren.rex.utils.AppUtils;

public final class PlainPreferences {

    private static final String logTag = "PlainPreferences";

    /**
     * Fetched on every call instead of held in a field; Android keeps one SharedPreferences
     * instance per file name, so all methods see the same data.
     */
    private static SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences("com.garnoren.rex.shared", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(final Context context) {
        return getPrefs(context).edit();
    }

    /**
     * Removes every key in this file only; the encrypted file is cleared separately by
     * SecurePreferences.clearAll.
     */
    public static void clear(final Context context) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        editor.apply();
    }

    public static void putInt(final Context context, final String key, final int value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(final Context context, final String key, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Example: a key written with putString and read here throws ClassCastException, which is
     * caught and turned into defaultValue.
     */
    public static boolean getBoolean(final Context context, final String key,
                                     final boolean defaultValue) {
        final SharedPreferences prefs = getPrefs(context);
        boolean value;
        try {
            value = prefs.getBoolean(key, defaultValue);
        } catch (final Exception e) {
            // Logged only when the exception carries a non-empty message; the default is returned
            // either way.
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(PlainPreferences.logTag, e.getMessage());
                AppUtils.log(Log.ERROR, PlainPreferences.logTag, e.getMessage());
            }
            value = defaultValue;
        }
        return value;
    }

    public static int getInt(final Context context, final String key, final int defaultValue) {
        final SharedPreferences prefs = getPrefs(context);
        int value;
        try {
            value = prefs.getInt(key, defaultValue);
        } catch (final Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(PlainPreferences.logTag, e.getMessage());
                AppUtils.log(Log.ERROR, PlainPreferences.logTag, e.getMessage());
            }
            value = defaultValue;
        }
        return value;
    }

    public static String getString(final Context context, final String key,
                                   final String defaultValue) {
        final SharedPreferences prefs = getPrefs(context);
        String value;
        try {
            // A missing key yields defaultValue, which may itself be null.
            value = prefs.getString(key, defaultValue);
        } catch (final Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(PlainPreferences.logTag, e.getMessage());
                AppUtils.log(Log.ERROR, PlainPreferences.logTag, e.getMessage());
            }
            value = defaultValue;
        }
        return value;
    }
}
