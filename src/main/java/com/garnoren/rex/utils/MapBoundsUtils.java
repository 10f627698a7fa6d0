/*
 * Builds a bounding box by adding one degree offset to the center's latitude and longitude alike.
 */
package com.garnoren.rex.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapBoundsUtils {


    public static LatLngBounds getBoundsAround(double centerLatitude, double centerLongitude, double distanceInKm) {
        // Arc angle over a 6371 km radius: 10 km gives about 0.09 degrees.
        double radiusDegree = (distanceInKm / (6371.0 /*Earth radius*/)) * 180.0 / Math.PI;

        LatLng NE = new LatLng(centerLatitude + radiusDegree, centerLongitude + radiusDegree);
        LatLng SW = new LatLng(centerLatitude - radiusDegree, centerLongitude - radiusDegree);

        return new LatLngBounds(SW, NE);
    }

}
