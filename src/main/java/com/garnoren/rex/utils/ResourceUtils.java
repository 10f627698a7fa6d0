/*
 * Reads a colour resource as a packed ARGB int through ContextCompat, which applies the context's
 * theme where the platform supports it.
 */
package com.garnoren.rex.utils;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getColor(Context context, @ColorRes int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
