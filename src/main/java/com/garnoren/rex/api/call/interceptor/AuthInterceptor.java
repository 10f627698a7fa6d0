package com.garnoren.rex.api.call.interceptor;

import android.content.Context;

import com.garnoren.rex.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request with the session's access token, unless the request names its own
 * Authorization (token reissue sends the refresh token) or there is no valid token.
 */
public class AuthInterceptor implements Interceptor {

    private final Context context;

    public AuthInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = SessionManager.getAccessToken();
        if (token == null || request.header("Authorization") != null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header("Authorization", HeaderInterceptor.authorizationHeader(token))
                .build());
    }
}
