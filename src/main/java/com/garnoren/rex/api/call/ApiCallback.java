package com.garnoren.rex.api.call;

import com.garnoren.rex.api.exceptions.SentireApiException;

import retrofit2.Response;

/**
 * Answer of an ApiCall. A 2xx answer goes to onSuccess; any other answer, or no answer at all
 * (response null), goes to onFailure. The other methods are the names some callers use for the
 * same two events: each default hands on to the next name, so a caller overrides the one it uses.
 */
public interface ApiCallback<T> {

    default void onSuccess(Response<T> response) {
        onResponse(response);
    }

    default void onResponse(Response<T> response) {
        onEventResponse(response);
    }

    default void onEventResponse(Response<T> response) {
    }

    default void onFailure(SentireApiException error, Response<T> response) {
        onError(error, response);
    }

    default void onError(SentireApiException error, Response<T> response) {
        onEventError(error, response);
    }

    default void onEventError(SentireApiException error, Response<T> response) {
    }
}
