/*
 * Sets the Accept header to JSON on every request. OkHttp's header() replaces any existing value.
 * Also builds the Bearer value that AuthInterceptor uses.
 */
package com.garnoren.rex.api.call.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Headers every request carries.
 */
public class HeaderInterceptor implements Interceptor {

    public static String authorizationHeader(String token) {
        return "Bearer " + token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .build());
    }
}
