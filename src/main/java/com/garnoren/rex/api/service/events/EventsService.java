package com.garnoren.rex.api.service.events;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.EventAccount;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Saved;
import com.garnoren.rex.api.service.ApiClient;

import java.util.ArrayList;

/**
 * Static wrappers over EventsApi, built the same way as AccountsService. Each request gets a fresh
 * client and is enqueued at once when a callback is given. With a null callback the call is
 * returned unstarted for the caller to run.
 */
public class EventsService extends ApiClient {
    /**
     * The whole Event is serialized as the body, and the Event in the response is handed to the
     * callback.
     */
    public static ApiCall<Event> createEvent(final Context context,
                                             final Event event,
                                             final ApiCallback<Event> callback) {

        final ApiCall<Event> call = createRetrofit(context)
                .create(EventsApi.class)
                .createEvent(event);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * offset and cap go out unchanged under those names. This service enforces no range on them,
     * so zero or negative values reach the request as given.
     */
    public static ApiCall<ArrayList<Event>> getAttendingEvents(final Context context,
                                                               final int offset,
                                                               final int cap,
                                                               final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getAttendingEvents(offset, cap);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Takes only cap and no offset, so repeated calls always ask for the same first window.
     */
    public static ApiCall<ArrayList<Event>> getInterests(final Context context,
                                                         final int cap,
                                                         final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getInterests(cap);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<ArrayList<Event>> getSavedEvents(final Context context,
                                                           final int offset,
                                                           final int cap,
                                                           final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getSavedEvents(offset, cap);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * id names the account whose hosted events are listed and is placed in the path: 12 gives
     * v1/events/account/12/hosting. offset and cap page the list as in the other list methods.
     */
    public static ApiCall<ArrayList<Event>> getHostedEvents(final Context context,
                                                            final long id,
                                                            final int offset,
                                                            final int cap,
                                                            final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getHostedEvents(id, offset, cap);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<ArrayList<Event>> getPastEvents(final Context context,
                                                          final int offset,
                                                          final int cap,
                                                          final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getPastEvents(offset, cap);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<ArrayList<Event>> getFollowedEvents(final Context context,
                                                              final int offset,
                                                              final int cap,
                                                              final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getFollowedEvents(offset, cap);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * lat, lon and rad are sent as decimal text, so 48.85 becomes "48.85" and -1.0 becomes "-1.0".
     * No range check on the coordinates or the radius happens here.
     */
    public static ApiCall<ArrayList<Event>> getRecommendedEvents(final Context context,
                                                                 final int offset,
                                                                 final int cap,
                                                                 final double lat,
                                                                 final double lon,
                                                                 final double rad,
                                                                 final ApiCallback<ArrayList<Event>> callback) {

        final ApiCall<ArrayList<Event>> call = createRetrofit(context)
                .create(EventsApi.class)
                .getRecommendedEvents(offset, cap, lat, lon, rad);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Sends the same request with fixed values lat -1.0, lon -1.0 and rad 10.0, so the results
     * vary only with offset and cap.
     */
    public static ApiCall<ArrayList<Event>> getDefaultRecommendedEvents(final Context context,
                                                                        final int offset,
                                                                        final int cap,
                                                                        final ApiCallback<ArrayList<Event>> callback) {
        return getRecommendedEvents(context, offset, cap, -1.0, -1.0, 10.0, callback);
    }

    public static ApiCall<EventAccount> getInterest(final Context context,
                                                    final long id,
                                                    final ApiCallback<EventAccount> callback) {

        final ApiCall<EventAccount> call = createRetrofit(context)
                .create(EventsApi.class)
                .getInterest(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Saved> saveEvent(final Context context,
                                           final long id,
                                           final ApiCallback<Saved> callback) {

        final ApiCall<Saved> call = createRetrofit(context)
                .create(EventsApi.class)
                .saveEvent(id);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Uses the same path as attend; only the annotation on the EventsApi method tells the two
     * apart.
     */
    public static ApiCall<Void> unattendEvent(final Context context,
                                              final long id,
                                              final ApiCallback<Void> callback) {

        final ApiCall<Void> call = createRetrofit(context)
                .create(EventsApi.class)
                .unattendEvent(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Likewise shares its path with saveEvent and returns no body, whereas saveEvent returns
     * Saved.
     */
    public static ApiCall<Void> unsaveEvent(final Context context,
                                            final long id,
                                            final ApiCallback<Void> callback) {

        final ApiCall<Void> call = createRetrofit(context)
                .create(EventsApi.class)
                .unsaveEvent(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Sends only the id in the path, with no body.
     */
    public static ApiCall<Void> publishEvent(final Context context,
                                             final long id,
                                             final ApiCallback<Void> callback) {

        final ApiCall<Void> call = createRetrofit(context)
                .create(EventsApi.class)
                .publishEvent(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Like publishEvent, this sends only the id in the path, with no body.
     */
    public static ApiCall<Void> cancelEvent(final Context context,
                                            final long id,
                                            final ApiCallback<Void> callback) {

        final ApiCall<Void> call = createRetrofit(context)
                .create(EventsApi.class)
                .cancelEvent(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Both id and value go into the path: id 7 with value 3 gives v1/events/7/interest/3. A
     * negative value such as -1 is sent as "-1".
     */
    public static ApiCall<Void> addInterest(final Context context,
                                            final long id,
                                            final int value,
                                            final ApiCallback<Void> callback) {

        final ApiCall<Void> call = createRetrofit(context)
                .create(EventsApi.class)
                .addInterest(id, value);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Event> getEvent(final Context context, final long id, final ApiCallback<Event> callback) {
        final ApiCall<Event> call = createRetrofit(context).create(EventsApi.class).getEvent(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Named attend, but it calls attendEvent. It returns an Attendance, whereas unattendEvent
     * returns nothing.
     */
    public static ApiCall<Attendance> attend(final Context context, final long id, final ApiCallback<Attendance> callback) {
        final ApiCall<Attendance> call = createRetrofit(context).create(EventsApi.class).attendEvent(id);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * The path carries no id, so the event to change is identified only by what the serialized
     * Event holds.
     */
    public static ApiCall<Event> updateEvent(final Context context, final Event event, final ApiCallback<Event> callback) {
        final ApiCall<Event> call = createRetrofit(context).create(EventsApi.class).updateEvent(event);
        if (callback != null) { call.enqueue(callback); }
        return call;
    }
}
