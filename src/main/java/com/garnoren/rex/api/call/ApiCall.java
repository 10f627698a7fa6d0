package com.garnoren.rex.api.call;

import com.garnoren.rex.api.exceptions.ClientException;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.exceptions.ServerException;
import com.garnoren.rex.api.exceptions.UnauthenticatedException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit call whose answer reaches an ApiCallback on the main thread. Once cancelled, the
 * callback hears nothing more.
 */
public class ApiCall<T> {

    private final Call<T> call;

    public ApiCall(Call<T> call) {
        this.call = call;
    }

    public void enqueue(final ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(errorFor(response), response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(new SentireApiException(String.valueOf(t.getMessage()), t), null);
                }
            }
        });
    }

    public void cancel() {
        call.cancel();
    }

    private static SentireApiException errorFor(Response<?> response) {
        String message = response.code() + " " + response.message();
        if (response.code() == 401) {
            return new UnauthenticatedException(message);
        }
        return response.code() < 500 ? new ClientException(message) : new ServerException(message);
    }
}
