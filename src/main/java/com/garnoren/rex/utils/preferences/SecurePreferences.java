/*
 * Stores string settings in a separate private SharedPreferences file, with both the entry names
 * and the values AES-encrypted and then encoded to text. The AES key is derived once per process
 * by PBKDF2 from the package name and a device identifier, and it is cached in a static field
 * shared by encrypt and decrypt. putSecure, getSecure and remove2 find an entry by encrypting the
 * plain key again, so they rely on the same key always producing the same stored name. Each value
 * is stored with its key appended, and getSecure strips that suffix after decrypting.
 */
package com.garnoren.rex.utils.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.EncodingUtils;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurePreferences {

    /**
     * Raw AES key bytes, filled on the first getKey call and reused for the rest of the process.
     */
    private static byte[] cachedKey;

    private static SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences("com.garnoren.rex.secure", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(final Context context) {
        return getPrefs(context).edit();
    }

    public static void clearAll(final Context context) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        editor.apply();
    }

    public static void putSecure(final Context context, final String key, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        // The entry name is the encrypted key, and the stored value is the encrypted value
        // followed by the key: value abc with key id stores the encryption of abcid.
        editor.putString(encrypt(context, key), encrypt(context, value + key));
        editor.apply();
    }

    public static String getSecure(final Context context, final String key,
                                   final String defaultValue) {
        // A null or empty key returns the default without reading the file.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        final SharedPreferences prefs = getPrefs(context);
        String encryptedValue;
        final String encodedKey = encrypt(context, key);
        encryptedValue = prefs.getString(encodedKey, null);

        String decryptedValue;
        if (encryptedValue != null) {
            decryptedValue = decrypt(context, encryptedValue);
        } else {
            decryptedValue = defaultValue;
        }

        // Also returns the default when decrypt fails and gives null, or when the decrypted text
        // is empty.
        if (TextUtils.isEmpty(decryptedValue) || encryptedValue == null) {
            return defaultValue;
        } else {
            final int start = 0;
            // Cuts off the key suffix added by putSecure: for abcid with key id, end is 5 - 2 = 3,
            // giving abc.
            final int end = decryptedValue.length() - key.length();
            return decryptedValue.substring(start, end);
        }
    }

    /**
     * Removes the entry stored under the encrypted form of key.
     */
    public static void remove2(final Context context, final String key) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.remove(encrypt(context, key));
        editor.apply();
    }

    /**
     * Derives the key only while cachedKey is null; every later call returns the same array.
     */
    private static byte[] getKey(final Context context) {
        if (SecurePreferences.cachedKey == null) {
            byte[] keySeed;
            try {
                keySeed = deriveKey(context);
            } catch (final InvalidKeySpecException | NoSuchAlgorithmException | NoSuchProviderException e) {
                keySeed = SecurePreferences.emptyValue.getBytes(Charset.defaultCharset());
            }
            SecurePreferences.cachedKey = keySeed;
        }
        return SecurePreferences.cachedKey;
    }

    private static SecretKey deriveSecretKey(final char[] keyChars, final byte[] salt, final String algo,
                                             final int iterations, final int keyLength)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {

        final int keyIterations;
        // An iteration count of 0 selects 12000.
        if (iterations == 0) {
            keyIterations = 12000;
        } else {
            keyIterations = iterations;
        }

        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algo);
        // keyLength is in bits, so 256 yields a 32-byte encoded key, which encrypt and decrypt use
        // as an AES key.
        final PBEKeySpec keySpec = new PBEKeySpec(keyChars, salt, keyIterations, keyLength);
        return keyFactory.generateSecret(keySpec);
    }

    private static byte[] deriveKey(final Context context) throws InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchProviderException {
        final String key = SecurePreferences.emptyValue.toLowerCase(Locale.ENGLISH) +
                context.getPackageName().toUpperCase(Locale.ENGLISH);
        final char[] keyChars = key.toCharArray();
        final String deviceId = getDeviceId(context);
        // The salt is the device identifier's bytes, so the derived key, and with it every stored
        // name and value, depends on that identifier; entries written under a different identifier
        // cannot be found or decrypted.
        final byte[] salt = deviceId.getBytes(Charset.defaultCharset());
        final String algo = "PBKDF2WithHmacSHA1";
        final int iterations = 12000;
        final int keyLength = 256;
        SecretKey keySpec;
        try {
            keySpec = deriveSecretKey(keyChars, salt, algo, iterations, keyLength);
        } catch (final NoSuchAlgorithmException e) {
            keySpec = deriveSecretKey(keyChars, salt, algo, iterations, keyLength);
        }
        return keySpec.getEncoded();
    }

    @SuppressLint("HardwareIds")
    private static String getDeviceId(final Context context) {
        String deviceId;

        try {
            // Reads Build.SERIAL by reflection; a missing or inaccessible field gives null and
            // leads to the fallback below.
            final Field idField = Build.class.getField("SERIAL");
            final Object value = idField.get(null);

            deviceId = (String) value;
        } catch (final NoSuchFieldException | IllegalAccessException e) {
            deviceId = null;
        }

        // Falls back to Settings.Secure.ANDROID_ID when the serial is null or empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    private static String encrypt(final Context context, final String value) {
        String result;

        // Null or empty input is returned unchanged, so an empty key maps to an empty entry name.
        if (TextUtils.isEmpty(value)) {
            result = value;
        } else {
            try {

                final Cipher cipher = Cipher.getInstance(SecurePreferences.AES);
                final byte[] keyRaw = getKey(context);
                final SecretKeySpec key = new SecretKeySpec(keyRaw, SecurePreferences.AES);
                cipher.init(Cipher.ENCRYPT_MODE, key);

                final byte[] encrypted = cipher.doFinal(value.getBytes(Charset.defaultCharset()));
                // EncodingUtils turns the cipher bytes into text so they can be stored as a string
                // preference.
                result = EncodingUtils.encode(encrypted);

            } catch (final RuntimeException e) {
                throw e;
            } catch (final Exception e) {
                AppUtils.logException(e);
                Log.e("SecurePreference", "exception during encryption", e);
                result = null;
            }

        }

        return result;
    }

    private static String decrypt(final Context context, final String value) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = value;
        } else {
            try {

                final Cipher cipher = Cipher.getInstance(SecurePreferences.AES);
                final byte[] keyRaw = getKey(context);
                final SecretKeySpec key = new SecretKeySpec(keyRaw, SecurePreferences.AES);

                cipher.init(Cipher.DECRYPT_MODE, key);
                // Reverses the EncodingUtils step from encrypt before the cipher runs.
                final byte[] decoded = EncodingUtils.decode(value);
                final byte[] original = cipher.doFinal(decoded);

                // Uses the platform default charset, the same one encrypt used to turn the
                // plaintext into bytes.
                result = new String(original, Charset.defaultCharset());

            } catch (final RuntimeException e) {
                throw e;
            } catch (final Exception e) {
                AppUtils.logException(e);
                Log.e("SecurePreference", "exception during encryption", e);
                result = null;
            }

        }

        return result;
    }

    private static final String emptyValue = "";
    /**
     * Transformation passed to Cipher.getInstance and key algorithm passed to SecretKeySpec in
     * both encrypt and decrypt.
     */
    private static final String AES = "AES";
}
