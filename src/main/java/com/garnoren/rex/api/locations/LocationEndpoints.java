/*
 * Retrofit declarations for the locations resource: @Body parameters are serialized by the
 * Retrofit converter, and @Path ids fill the URL.
 */
package com.garnoren.rex.api.locations;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.entities.Location;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LocationEndpoints {

    @POST("v1/locations/create")
    ApiCall<Location> create(@Body Location location);

    /**
     * Has its own path, so a list body never goes to the single-create route.
     */
    @POST("v1/locations/create/multiple")
    ApiCall<ArrayList<Location>> createMultiple(@Body ArrayList<Location> locations);

    @DELETE("v1/locations/{id}")
    ApiCall<Void> delete(@Path("id") long locationId);

    /**
     * Plain GET with no parameters, returning the list deserialized from the response.
     */
    @GET("v1/locations/all")
    ApiCall<ArrayList<Location>> getAll();

}
