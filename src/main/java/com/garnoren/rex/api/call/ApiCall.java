/*
 * Wraps a Retrofit Call so the result always arrives on the main thread. onMainThread reposts
 * OkHttp's callback to the main Looper. The reposted callback checks for cancellation, then sorts
 * the answer into success or a typed SentireApiException. cancel forwards to the underlying call,
 * and the check after reposting drops answers that arrive after it.
 */
package com.garnoren.rex.api.call;

import com.garnoren.rex.api.exceptions.ClientException;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.exceptions.ServerException;
import com.garnoren.rex.api.exceptions.UnauthenticatedException;

import android.os.Handler;
import android.os.Looper;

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

    /**
     * Each enqueue builds a fresh main-thread Handler wrapper. The Call itself can be enqueued
     * only once, as with any Retrofit call.
     */
    public void enqueue(final ApiCallback<T> callback) {
        call.enqueue(onMainThread(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // This check runs on the main thread after the repost, so a cancel made between
                // the network answer and the repost still silences the callback.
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
                    // String.valueOf turns a null message into the text "null". The response
                    // argument is null because no answer arrived.
                    callback.onFailure(new SentireApiException(String.valueOf(t.getMessage()), t), null);
                }
            }
        }));
    }

    /** OkHttp answers on its own threads; the screens' callbacks touch views, so they run on the main thread. */
    private static <T> Callback<T> onMainThread(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Callback<T>() {
            @Override
            public void onResponse(final Call<T> call, final Response<T> response) {
                main.post(() -> callback.onResponse(call, response));
            }

            @Override
            public void onFailure(final Call<T> call, final Throwable t) {
                main.post(() -> callback.onFailure(call, t));
            }
        };
    }

    public void cancel() {
        call.cancel();
    }

    /**
     * Example: 404 "Not Found" becomes ClientException("404 Not Found"); 503 becomes
     * ServerException. A 401 takes precedence as UnauthenticatedException. Any other non-2xx code
     * below 500 is a ClientException.
     */
    private static SentireApiException errorFor(Response<?> response) {
        String message = response.code() + " " + response.message();
        if (response.code() == 401) {
            return new UnauthenticatedException(message);
        }
        return response.code() < 500 ? new ClientException(message) : new ServerException(message);
    }
}
