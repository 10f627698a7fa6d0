/*
 * Looks up a Timezone for a latitude and longitude through TimezoneEndpoints, enqueuing the call
 * only when a callback is supplied.
 */
package com.garnoren.rex.api.timezone;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.service.ApiClient;

public class TimezoneApi extends ApiClient {

    /**
     * lat and lon are passed straight through in that order, with no range checks.
     */
    public static ApiCall<Timezone> lookupTimezone(Context ctx, double lat, double lon, ApiCallback<Timezone> callback) {

        TimezoneEndpoints endpoints = createRetrofit(ctx).create(TimezoneEndpoints.class);
        ApiCall<Timezone> call = endpoints.getTimezone(lat, lon);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }
}
