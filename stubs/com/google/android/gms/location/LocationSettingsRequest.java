// Stand-in for Play services' LocationSettingsRequest (com.google.android.gms:play-services-location):
// a check of the location settings, made with its Builder.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
