package com.garnoren.rex.api.service.events;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.entities.EventAccount;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Saved;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative, as in AccountsApi. {id} and {value} are filled from the arguments bound
 * under the same names.
 */
public interface EventsApi {
    @POST("v1/events/create")
    ApiCall<Event> createEvent(@Body Event event);

    @GET("v1/events/past")
    ApiCall<ArrayList<Event>> getPastEvents(@Query("offset") int offset, @Query("cap") int cap);

    @GET("v1/events/attending")
    ApiCall<ArrayList<Event>> getAttendingEvents(@Query("offset") int offset, @Query("cap") int cap);

    @GET("v1/events/interests")
    ApiCall<ArrayList<Event>> getInterests(@Query("cap") int cap);

    @GET("v1/events/saved")
    ApiCall<ArrayList<Event>> getSavedEvents(@Query("offset") int offset, @Query("cap") int cap);

    @GET("v1/events/account/{id}/hosting")
    ApiCall<ArrayList<Event>> getHostedEvents(@Path("id") long id, @Query("offset") int offset, @Query("cap") int cap);

    @GET("v1/events/followed")
    ApiCall<ArrayList<Event>> getFollowedEvents(@Query("offset") int offset, @Query("cap") int cap);

    @GET("v1/events/recommended")
    ApiCall<ArrayList<Event>> getRecommendedEvents(@Query("offset") int offset,
                                                   @Query("cap") int cap,
                                                   @Query("lat") double lat,
                                                   @Query("lon") double lon,
                                                   @Query("rad") double rad);

    /**
     * Shares v1/events/{id}/attend with unattendEvent; the annotation is the only difference.
     */
    @POST("v1/events/{id}/attend")
    ApiCall<Attendance> attendEvent(@Path("id") long id);

    /**
     * Likewise shares v1/events/{id}/save with unsaveEvent.
     */
    @POST("v1/events/{id}/save")
    ApiCall<Saved> saveEvent(@Path("id") long id);

    @DELETE("v1/events/{id}/attend")
    ApiCall<Void> unattendEvent(@Path("id") long id);

    @DELETE("v1/events/{id}/save")
    ApiCall<Void> unsaveEvent(@Path("id") long id);

    @PUT("v1/events/{id}/publish")
    ApiCall<Void> publishEvent(@Path("id") long id);

    @PUT("v1/events/{id}/cancel")
    ApiCall<Void> cancelEvent(@Path("id") long id);

    @POST("v1/events/{id}/interest/{value}")
    ApiCall<Void> addInterest(@Path("id") long id, @Path("value") int value);

    @GET("v1/events/{id}/interest")
    ApiCall<EventAccount> getInterest(@Path("id") long id);

    /**
     * {id} is a long here, so it can never equal literal segments such as create, past, saved or
     * update that other paths use at the same depth.
     */
    @GET("v1/events/{id}")
    ApiCall<Event> getEvent(@Path("id") long id);

    /**
     * No id in the path; the Event body alone determines which event is updated.
     */
    @PUT("v1/events/update")
    ApiCall<Event> updateEvent(@Body Event event);
}
