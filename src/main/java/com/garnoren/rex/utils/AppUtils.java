package com.garnoren.rex.utils;

import android.util.Log;

import java.util.UUID;

/**
 * Static helpers shared by the screens and services: logging and ids.
 */
public final class AppUtils {

    private static final String logTag = "AppUtils";

    private AppUtils() {
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag == null || tag.isEmpty() ? logTag : tag, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.w(logTag, e.getMessage(), e);
    }

    /**
     * Unexpected failures; with no crash reporter here they go to the error log.
     */
    public static void reportException(Exception e) {
        Log.e(logTag, e.getMessage(), e);
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
