// Stand-in for Play services' LocationSettingsResponse (com.google.android.gms:play-services-location):
// the answer of a successful settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
