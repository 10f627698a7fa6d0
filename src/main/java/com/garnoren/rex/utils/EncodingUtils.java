package com.garnoren.rex.utils;

import android.util.Base64;

/**
 * Base64 text for the bytes SecurePreferences encrypts, without line breaks so a value is one
 * preference string.
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
