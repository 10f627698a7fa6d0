/*
 * Runs four event-fetch jobs through one shared check, fetchesOnceInItsWindow. Each test passes
 * four things: how to enqueue the job, which job class to run, which stored sync time to read, and
 * how to make the n-th event visible to that job. The helper makes eleven such events, runs the
 * job until its sync time is set, and checks that every event is in Realm with its title. It then
 * makes a twelfth event, runs the job again and checks that this one was never stored. setUp
 * creates the host, signs in the guest, and clears the scheduler queue.
 */
package com.garnoren.rex.services.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.testing.Backend;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.LongFunction;
import java.util.function.Supplier;

import androidx.core.app.JobIntentService;
import io.realm.Realm;

/**
 * The recommendations, saved, followed-accounts and past events fetches, as the sync pass and
 * sign-in enqueue them: each stores what the backend lists, page by page, and stamps its sync
 * time, and a second run inside its window asks the backend nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchJobsTest {

    private Application app;
    /**
     * Shared by setUp, the helper and the tests. host is the account whose events event() creates,
     * and pastEvents points it at the guest for its duration.
     */
    private Backend.TestAccount host;
    private Backend.TestAccount guest;

    @Before
    public void setUp() {
        ShadowWorkJobScheduler.clear();
        app = RuntimeEnvironment.getApplication();
        host = Backend.newAccount("Host");
        guest = Backend.newAccount("Guest");
        Backend.signIn(app, guest);
    }

    @After
    public void signOut() {
        SessionManager.logout(app);
    }

    /**
     * Creates an event of the current host with status 1, starting the given number of days from
     * now in UTC and lasting two hours, and answers its backend id. A negative count puts the
     * event in the past; for example, -3 starts it three days ago.
     */
    private long event(String title, int daysFromNow) {
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(daysFromNow);
        return Backend.createEvent(host, title, 1, start.toString(), start.plusHours(2).toString()).get("id").getAsLong();
    }

    /**
     * Answers a detached copy made inside the try, because the managed object is unusable once the
     * Realm closes. Answers null when no event with that id is stored.
     */
    private static Event stored(long id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = realm.where(Event.class).equalTo("id", id).findFirst();
            return event == null ? null : realm.copyFromRealm(event);
        }
    }

    /**
     * listed maps n to the id of a new event titled "Event n" that the job should list. The stored
     * titles are checked against that numbering, so each lambda must title its events this way.
     */
    private void fetchesOnceInItsWindow(Runnable enqueue, Class<? extends JobIntentService> job,
                                        Supplier<DateTime> lastSync, LongFunction<Long> listed) throws Exception {
        // Eleven: more than one page of ten, none skipped between the pages.
        long[] first = new long[11];
        for (int n = 1; n <= first.length; n++) {
            first[n - 1] = listed.apply(n);
        }
        enqueue.run();
        ShadowWorkJobScheduler.runWork(job);
        // The first run counts as finished once the job stamps its sync time. Until then, await
        // keeps idling the main looper.
        Backend.await(() -> lastSync.get() != null);
        for (int n = 1; n <= first.length; n++) {
            assertEquals("Event " + n, stored(first[n - 1]).getTitle());
        }

        // Event twelve is created only after the first sync, so only a second call to the backend
        // could bring it in.
        long second = listed.apply(12);
        enqueue.run();
        ShadowWorkJobScheduler.runWork(job);
        // The test gives any fetch 300 ms and then idles the main looper before checking that
        // event twelve is still missing. Without the pause, a late answer could be stored after
        // the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored(second));
    }

    @Test
    public void recommendations() throws Exception {
        // Near a place the guest saved and far from every other test's events.
        Backend.call("POST", "v1/locations/create", guest.accessToken,
                "{\"name\":\"Far\",\"address\":\"Far\",\"latitude\":10.0,\"longitude\":10.0}");
        fetchesOnceInItsWindow(() -> TaskGetRecommendationsJobIntentService.enqueueRecommendations(app),
                TaskGetRecommendationsJobIntentService.class, () -> AppPreferences.getLastRecSync(app), n -> {
                    DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(3);
                    // Posts the event directly rather than through Backend.createEvent, so its
                    // coordinates match the saved place at 10.0, 10.0. call answers {status,
                    // body}, and the id is read from the body.
                    Object[] created = Backend.call("POST", "v1/events/create", host.accessToken, "{\"title\":\"Event " + n
                            + "\",\"start_date_utc\":\"" + start + "\",\"end_date_utc\":\"" + start.plusHours(2)
                            + "\",\"time_zone\":\"UTC\",\"latitude\":10.0,\"longitude\":10.0,\"status\":1}");
                    return new com.google.gson.JsonParser().parse((String) created[1]).getAsJsonObject().get("id").getAsLong();
                });
    }

    @Test
    public void savedEvents() throws Exception {
        fetchesOnceInItsWindow(() -> TaskGetSavedEventsJobIntentService.enqueueSavedEvents(app),
                TaskGetSavedEventsJobIntentService.class, () -> AppPreferences.getLastSavedEventsSync(app), n -> {
                    long id = event("Event " + n, 3);
                    // The guest saves each event right after it is created, which puts it on the
                    // saved list this job fetches.
                    Backend.call("POST", "v1/events/" + id + "/save", guest.accessToken, null);
                    return id;
                });
    }

    @Test
    public void followedAccountsEvents() throws Exception {
        // The guest follows the host before any events exist, so every event the helper creates
        // comes from a followed account.
        Backend.call("POST", "v1/followers/" + host.id, guest.accessToken, null);
        fetchesOnceInItsWindow(() -> TaskGetFollowedAccountEventsJobIntentService.start(app),
                TaskGetFollowedAccountEventsJobIntentService.class, () -> AppPreferences.getLastFolAccEventsSync(app),
                n -> event("Event " + n, 3));
    }

    @Test
    public void pastEvents() throws Exception {
        // Past events of one's own: the guest hosts them here.
        Backend.TestAccount other = host;
        // event() reads the host field, so pointing it at the guest makes the guest host the past
        // events. The finally block restores the field even if an assertion fails.
        host = guest;
        try {
            fetchesOnceInItsWindow(() -> TaskGetPastEventsJobIntentService.start(app),
                    TaskGetPastEventsJobIntentService.class, () -> AppPreferences.getLastPastEventsSync(app),
                    n -> event("Event " + n, -3));
        } finally {
            host = other;
        }
    }
}
