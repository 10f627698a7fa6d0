/*
 * Returns an identifier string for this install. Emulator builds, detected by Build.PRODUCT,
 * always get one fixed constant. A call without a Context gets a fresh random UUID that is not
 * cached. Otherwise the id is read from app preferences, or generated and saved there once, then
 * kept in a static cache.
 */
package com.garnoren.rex.api.device;

import android.content.Context;
import android.os.Build;

import com.garnoren.rex.AppPreferences;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DeviceId {

    /**
     * Null until the first call that has a Context; after that it is returned without reading
     * preferences again.
     */
    private static String cachedDeviceId = null;

    public static String getDeviceId(Context context) {
        if (isEmulator()) {
            return "00000000-0000-0000-0000-000000000000";
        } else {
            if(context == null) {
                return UUID.randomUUID().toString();
            }

            if(cachedDeviceId == null) {
                cachedDeviceId = AppPreferences.getAppInstallationId(context, null);

                if(cachedDeviceId == null) {

                    // Fourteen digits in UTC (day, month, four-digit year, hour, minute, second),
                    // joined to the UUID with a colon.
                    String date = DateTime.now(DateTimeZone.UTC).toString("ddMMyyyyHHmmss");

                    cachedDeviceId = UUID.randomUUID().toString() + ":" + date;

                    // Store this in preferences
                    AppPreferences.setAppInstallationId(context, cachedDeviceId);
                }
            }

            return cachedDeviceId;
        }

    }

    private static boolean isEmulator() {
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
    }
}
