/*
 * Client for uploading media in sessions and for deleting media. createSession opens a session
 * from a MediaFile. uploadPart calls then each PUT one byte chunk, getParts lists what was
 * recorded, and commitSession or cancelSession ends the session; all of these address it by
 * sessionId. As in the other API classes, each method builds a new Retrofit client and endpoints
 * proxy, enqueues only when given a callback, and returns the call.
 */
package com.garnoren.rex.api.media;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.api.models.upload.part.MediaFile;
import com.garnoren.rex.api.service.ApiClient;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MediaApi extends ApiClient {

    public static ApiCall<UploadSession> createSession(Context context, MediaFile file, ApiCallback<UploadSession> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        ApiCall<UploadSession> call = endpoints.createSession(file);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * The caller computes range and digest. They are sent unchanged as the content-range and
     * digest headers and are not checked against part here.
     */
    public static ApiCall<FileChunk> uploadPart(Context context, long sessionId, byte[] part, String range, String digest, ApiCallback<FileChunk> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        // Raw bytes become an application/octet-stream body, which Retrofit sends as-is instead of
        // passing it through its converter.
        RequestBody body = RequestBody.create(MediaType.get("application/octet-stream"), part);
        ApiCall<FileChunk> call = endpoints.uploadPart(sessionId, body, range, digest);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * Typed as Object, so the response is not bound to any model class.
     */
    public static ApiCall<Object> commitSession(Context context, long sessionId, ApiCallback<Object> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        ApiCall<Object>call = endpoints.commitSession(sessionId);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    public static ApiCall<Void> cancelSession(Context context, long sessionId, ApiCallback<Void> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        ApiCall<Void> call = endpoints.cancelSession(sessionId);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * Returns the FileChunk entries the server reports for the session, from the parts subpath.
     */
    public static ApiCall<ArrayList<FileChunk>> getParts(Context context, long sessionId, ApiCallback<ArrayList<FileChunk>> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        ApiCall<ArrayList<FileChunk>> call = endpoints.getParts(sessionId);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    /**
     * Takes no id because the endpoint path fixes the target, unlike deleteEvent, which passes
     * eventId.
     */
    public static ApiCall<Void> deleteProfile(Context context, ApiCallback<Void> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        ApiCall<Void> call = endpoints.deleteProfile();

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

    public static ApiCall<Void> deleteEvent(Context context, long eventId, ApiCallback<Void> callback) {
        MediaEndpoints endpoints = createRetrofit(context).create(MediaEndpoints.class);
        ApiCall<Void> call = endpoints.deleteEvent(eventId);

        if (callback != null) {
            call.enqueue(callback);
        }

        return call;
    }

}
