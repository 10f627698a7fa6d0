package com.garnoren.rex.api.service.events;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.entities.EventAccount;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Saved;

import java.util.ArrayList;

import retrofit2.b.a_2;
import retrofit2.b.b;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.p;
import retrofit2.b.s;
import retrofit2.b.t;

/**
 * Paths are relative, as in AccountsApi. {id} and {value} are filled from the arguments bound
 * under the same names.
 */
public interface EventsApi {
    @o(a = "v1/events/create")
    ApiCall<Event> createEvent(@a_2 Event event);

    @f(a = "v1/events/past")
    ApiCall<ArrayList<Event>> getPastEvents(@t(a = "offset") int offset, @t(a = "cap") int cap);

    @f(a = "v1/events/attending")
    ApiCall<ArrayList<Event>> getAttendingEvents(@t(a = "offset") int offset, @t(a = "cap") int cap);

    @f(a = "v1/events/interests")
    ApiCall<ArrayList<Event>> getInterests(@t(a = "cap") int cap);

    @f(a = "v1/events/saved")
    ApiCall<ArrayList<Event>> getSavedEvents(@t(a = "offset") int offset, @t(a = "cap") int cap);

    @f(a = "v1/events/account/{id}/hosting")
    ApiCall<ArrayList<Event>> getHostedEvents(@s(a = "id") long id, @t(a = "offset") int offset, @t(a = "cap") int cap);

    @f(a = "v1/events/followed")
    ApiCall<ArrayList<Event>> getFollowedEvents(@t(a = "offset") int offset, @t(a = "cap") int cap);

    @f(a = "v1/events/recommended")
    ApiCall<ArrayList<Event>> getRecommendedEvents(@t(a = "offset") int offset,
                                                   @t(a = "cap") int cap,
                                                   @t(a = "lat") double lat,
                                                   @t(a = "lon") double lon,
                                                   @t(a = "rad") double rad);

    /**
     * Shares v1/events/{id}/attend with unattendEvent; the annotation is the only difference.
     */
    @o(a = "v1/events/{id}/attend")
    ApiCall<Attendance> attendEvent(@s(a = "id") long id);

    /**
     * Likewise shares v1/events/{id}/save with unsaveEvent.
     */
    @o(a = "v1/events/{id}/save")
    ApiCall<Saved> saveEvent(@s(a = "id") long id);

    @b(a = "v1/events/{id}/attend")
    ApiCall<Void> unattendEvent(@s(a = "id") long id);

    @b(a = "v1/events/{id}/save")
    ApiCall<Void> unsaveEvent(@s(a = "id") long id);

    @p(a = "v1/events/{id}/publish")
    ApiCall<Void> publishEvent(@s(a = "id") long id);

    @p(a = "v1/events/{id}/cancel")
    ApiCall<Void> cancelEvent(@s(a = "id") long id);

    @o(a = "v1/events/{id}/interest/{value}")
    ApiCall<Void> addInterest(@s(a = "id") long id, @s(a = "value") int value);

    @f(a = "v1/events/{id}/interest")
    ApiCall<EventAccount> getInterest(@s(a = "id") long id);

    /**
     * {id} is a long here, so it can never equal literal segments such as create, past, saved or
     * update that other paths use at the same depth.
     */
    @f(a = "v1/events/{id}")
    ApiCall<Event> getEvent(@s(a = "id") long id);

    /**
     * No id in the path; the Event body alone determines which event is updated.
     */
    @p(a = "v1/events/update")
    ApiCall<Event> updateEvent(@a_2 Event event);
}
