/*
 * Retrofit declarations for the followers resource, with relative paths resolved against the
 * Retrofit base URL.
 */
package com.garnoren.rex.api.followers;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.entities.Follower;

import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FollowerEndpoints {

    /**
     * Both methods use the same path: POST follows and DELETE unfollows, with userId filling
     * {accountId}, so 42 gives v1/followers/42.
     */
    @POST("v1/followers/{accountId}")
    ApiCall<Follower> follow(@Path("accountId") long userId);

    @DELETE("v1/followers/{accountId}")
    ApiCall<Void> unfollow(@Path("accountId") long userId);

}
