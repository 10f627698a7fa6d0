package com.garnoren.rex.utils;

import androidx.annotation.DrawableRes;

import com.garnoren.rex.R;

/**
 * The image shown behind screens that have a backgroundImageView.
 */
public final class PlaceholderUtils {

    private PlaceholderUtils() {
    }

    @DrawableRes
    public static int getPlaceholderResId() {
        return R.drawable.placeholder_background;
    }
}
