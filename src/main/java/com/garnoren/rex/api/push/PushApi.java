/*
 * Registers a DeviceToken for push notifications by posting it through PushEndpoints, enqueuing
 * the call only when a callback is given.
 */
package com.garnoren.rex.api.push;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.DeviceToken;
import com.garnoren.rex.api.service.ApiClient;

public class PushApi extends ApiClient {

    /**
     * The token is sent as the request body, and the Void result means a successful response
     * carries no body.
     */
    public static ApiCall<Void> register(Context context, DeviceToken token, ApiCallback<Void> callback) {
        PushEndpoints endpoints = createRetrofit(context).create(PushEndpoints.class);
        ApiCall<Void> call = endpoints.registerPush(token);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }
}
