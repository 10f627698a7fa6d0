/*
 * Creates, bulk-creates, deletes and lists Location entities. Each method makes a new Retrofit
 * client through createRetrofit, builds the LocationEndpoints proxy and gets the ApiCall. It
 * enqueues the call only when a callback is supplied and returns it, so a caller without a
 * callback can run it later.
 */
package com.garnoren.rex.api.locations;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.api.service.ApiClient;

import java.util.ArrayList;

public class LocationApi extends ApiClient {

    public static ApiCall<Location> create(Context context, Location location, ApiCallback<Location> callback) {
        LocationEndpoints endpoints = createRetrofit(context).create(LocationEndpoints.class);
        ApiCall<Location> call = endpoints.create(location);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * Sends the whole list as one request body. The result is the list deserialized from the
     * response, not the list that was passed in.
     */
    public static ApiCall<ArrayList<Location>> createMultiple(Context context, ArrayList<Location> locations, ApiCallback<ArrayList<Location>> callback) {
        LocationEndpoints endpoints = createRetrofit(context).create(LocationEndpoints.class);
        ApiCall<ArrayList<Location>> call = endpoints.createMultiple(locations);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * Only the id is sent, as a path segment, and the Void response carries no body to read.
     */
    public static ApiCall<Void> delete(Context context, long locationId, ApiCallback<Void> callback) {
        LocationEndpoints endpoints = createRetrofit(context).create(LocationEndpoints.class);
        ApiCall<Void> call = endpoints.delete(locationId);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * Takes nothing but the context, so the request names no filter of its own.
     */
    public static ApiCall<ArrayList<Location>> getAll(Context context, ApiCallback<ArrayList<Location>> callback) {
        LocationEndpoints endpoints = createRetrofit(context).create(LocationEndpoints.class);
        ApiCall<ArrayList<Location>> call = endpoints.getAll();

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }
}
