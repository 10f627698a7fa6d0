/*
 * Single Retrofit declaration that posts a DeviceToken as the body of
 * v1/pushnotifications/register.
 */
package com.garnoren.rex.api.push;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.entities.DeviceToken;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushEndpoints {

    @POST("v1/pushnotifications/register")
    ApiCall<Void> registerPush(@Body DeviceToken token);

}
