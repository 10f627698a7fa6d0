/*
 * Logs method, URL and status code once the chain returns. A request that throws inside proceed is
 * not logged.
 */
package com.garnoren.rex.api.call.interceptor;

import android.util.Log;

import com.garnoren.rex.utils.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Development builds only: logs each request that reaches the network and its answer.
 */
public class NetworkInterceptor implements Interceptor {

    private static final String logTag = "NetworkInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Example line: "GET <url> -> 404".
        AppUtils.log(Log.DEBUG, logTag, request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
