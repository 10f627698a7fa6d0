/*
 * Follows or unfollows a user by id. Each method builds a Retrofit client through createRetrofit,
 * creates the FollowerEndpoints proxy and gets the matching ApiCall. A non-null callback is
 * enqueued at once, and the call is returned either way.
 */
package com.garnoren.rex.api.followers;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Follower;
import com.garnoren.rex.api.service.ApiClient;

public class FollowerApi extends ApiClient {

    public static ApiCall<Follower> follow(Context context, long userId, ApiCallback<Follower> callback) {

        FollowerEndpoints endpoints = createRetrofit(context).create(FollowerEndpoints.class);

        ApiCall<Follower> call = endpoints.follow(userId);

        // With a null callback nothing is started here, and the caller runs the returned call
        // itself.
        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    public static ApiCall<Void> unfollow(Context context, long userId, ApiCallback<Void> callback) {

        FollowerEndpoints endpoints = createRetrofit(context).create(FollowerEndpoints.class);
        ApiCall<Void> call = endpoints.unfollow(userId);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

}
