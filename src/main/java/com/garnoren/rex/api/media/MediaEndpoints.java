/*
 * Retrofit declarations for media. Session routes sit under v1/media/upload_session, and all of
 * them except createSession add a {sessionId} segment filled from a long argument.
 */
package com.garnoren.rex.api.media;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.api.models.upload.part.MediaFile;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MediaEndpoints {

    @POST("v1/media/upload_session")
    ApiCall<UploadSession> createSession(@Body MediaFile file);

    @DELETE("v1/media/upload_session/{sessionId}")
    ApiCall<Void> cancelSession(@Path("sessionId") long sessionId);

    @PUT("v1/media/upload_session/{sessionId}")
    ApiCall<FileChunk> uploadPart(@Path("sessionId") long sessionId, @Body RequestBody body, @Header("content-range") String range, @Header("digest") String digest);

    @GET("v1/media/upload_session/{sessionId}/parts")
    ApiCall<ArrayList<FileChunk>> getParts(@Path("sessionId") long sessionId);

    /**
     * Commit and parts use subpaths, while upload and cancel use the session path itself with
     * different verbs.
     */
    @POST("v1/media/upload_session/{sessionId}/commit")
    ApiCall<Object> commitSession(@Path("sessionId") long sessionId);

    /**
     * Lies outside the session prefix and takes no argument.
     */
    @DELETE("v1/media/account/profile")
    ApiCall<Void> deleteProfile();

    @DELETE("v1/media/events/{eventId}")
    ApiCall<Void> deleteEvent(@Path("eventId") long eventId);

}
