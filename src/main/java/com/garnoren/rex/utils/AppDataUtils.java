/*
 * Looks up the activity, clipboard and window system services on a Context and casts each one to
 * its type. Each getter returns whatever getSystemService returns, so the result can be null where
 * that service is not available, and callers should check for it.
 */
package com.garnoren.rex.utils;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

/**
 * The system services the app asks for by type.
 */
public final class AppDataUtils {

    private AppDataUtils() {
    }

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
