// Stand-in for Play services' LocationServices (com.google.android.gms:play-services-location).
// The served library runs under Robolectric, but its clients wait for the Google Play services app,
// which is not there, so their Tasks never complete. These clients answer from the platform's
// LocationManager instead, through the served Tasks library.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
