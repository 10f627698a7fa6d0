/*
 * Uploads this device's push token to the server in a background job and records in preferences
 * whether the upload worked. Callers enqueue either with a specific token in the extras or with
 * none, in which case onHandleWork asks Firebase for the current token. Both paths end in
 * sendTokenToServer, whose callback sets the registered flag to true or false.
 */
package com.garnoren.rex.services.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.DeviceToken;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.push.PushApi;
import com.garnoren.rex.utils.AppUtils;

import retrofit2.Response;

// RegistrationJobIntentService
public class RegistrationJobIntentService extends JobIntentService {
    /**
     * Both enqueue methods use this id, so every registration request goes into the same job's
     * work queue.
     */
    static final int JOB_ID = 1011;

    public static void enqueueRegistration(Context context) {
        Intent intent = new Intent(context, RegistrationJobIntentService.class);
        JobIntentService.enqueueWork(context, RegistrationJobIntentService.class, JOB_ID, intent);
    }

    public static void enqueueTokenRegistration(Context context, String token) {
        Intent intent = new Intent(context, RegistrationJobIntentService.class);
        Bundle bundle = new Bundle();
        // Read back in onHandleWork under the same key; a bundle without this key takes the
        // Firebase lookup path instead.
        bundle.putString("token", token);
        intent.putExtras(bundle);
        JobIntentService.enqueueWork(context, RegistrationJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            String token;
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("token")) {
                token = bundle.getString("token");
            } else {
                // no token was passed in, so ask Firebase for the current one
                token = FirebaseInstanceId.getInstance().getToken();
            }
            sendTokenToServer(token);
        } catch (Exception e) {
            // Any exception while getting the token or starting the upload marks the device as not
            // registered in preferences.
            Log.e("RegIntentService", "Failed to complete token refresh", e);
            AppUtils.logException(e);
            AppPreferences.setGcmRegistered(this, false);
        }
    }

    private void sendTokenToServer(String token) {
        // Apart from the catch in onHandleWork, the registered flag is written only in this
        // callback: true when onResponse runs and false when onFailure runs.
        PushApi.register(this, new DeviceToken(token, 0), new ApiCallback<Void>() {
            @Override
            public void onResponse(Response<Void> response) {
                // remember that the token has been sent to the server
                AppPreferences.setGcmRegistered(RegistrationJobIntentService.this, true);
            }

            @Override
            public void onFailure(SentireApiException exception, Response<Void> response) {
                // The failure is logged twice: to logcat with its stack trace, and through
                // AppUtils with the message only.
                Log.e("RegIntentService", "Post token request failed", exception);
                AppUtils.logMessage(Log.ERROR, "RegIntentService", exception.getMessage());
                AppPreferences.setGcmRegistered(RegistrationJobIntentService.this, false);
            }
        });
    }
}
