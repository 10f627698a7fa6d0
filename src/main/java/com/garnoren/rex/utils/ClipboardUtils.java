/*
 * Copies a string to the system clipboard as a plain-text clip under the given label, doing
 * nothing when AppDataUtils returns no ClipboardManager.
 */
package com.garnoren.rex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String label, String string) {
        ClipboardManager clipboardManager = AppDataUtils.getClipboardManager(context);
        if (clipboardManager == null) {
            return;
        }
        ClipData clip = ClipData.newPlainText(label, string);
        clipboardManager.setPrimaryClip(clip);
    }

}
