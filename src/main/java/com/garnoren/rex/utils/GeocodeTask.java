package com.garnoren.rex.utils;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works out, off the main thread, the area around a device position that place searches are
 * biased to, and hands it to the callback on the main thread.
 */
public class GeocodeTask extends AsyncTask<Void, Void, LatLngBounds> {

    /** Half the side of the search area: about a city and its suburbs. */
    private static final double RADIUS_KM = 50.0;

    public interface GeocodeCallback {
        void onBoundsResolved(LatLngBounds bounds);
    }

    private final double latitude;
    private final double longitude;
    private final GeocodeCallback callback;

    public GeocodeTask(double latitude, double longitude, GeocodeCallback callback) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    protected LatLngBounds doInBackground(Void... params) {
        return MapBoundsUtils.getBoundsAround(latitude, longitude, RADIUS_KM);
    }

    @Override
    protected void onPostExecute(LatLngBounds bounds) {
        callback.onBoundsResolved(bounds);
    }
}
