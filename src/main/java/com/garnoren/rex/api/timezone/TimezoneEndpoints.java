/*
 * Declares a GET with lat and lon as query parameters, for example
 * v1/google/timezone?lat=48.5&lon=2.25.
 */
package com.garnoren.rex.api.timezone;

import com.garnoren.rex.api.call.ApiCall;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TimezoneEndpoints {

    @GET("v1/google/timezone")
    ApiCall<Timezone> getTimezone(@Query("lat") double lat, @Query("lon") double lon);

}
