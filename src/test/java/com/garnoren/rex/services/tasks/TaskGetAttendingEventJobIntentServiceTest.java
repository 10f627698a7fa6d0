/*
 * Checks that the attending-events fetch stores every event the signed-in guest attends, across
 * more than one page, and that a second start soon after asks the backend for nothing. The test
 * builds eleven events hosted by one account and attended by the guest. It runs the job through
 * ShadowWorkJobScheduler until the stored sync time appears and reads each event back from Realm,
 * then adds one more event and runs the job again.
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
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskGetAttendingEventJobIntentServiceTest {

    @Before
    public void setUp() {
        ShadowWorkJobScheduler.clear();
    }

    @After
    public void signOut() {
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates an event of the host's with status 1, three days ahead and two hours long, then has
     * the guest attend it so it is on the guest's attending list. Answers the event's id.
     */
    private static long attendedEvent(Backend.TestAccount host, Backend.TestAccount guest, String title) {
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(3);
        long id = Backend.createEvent(host, title, 1, start.toString(), start.plusHours(2).toString()).get("id").getAsLong();
        Backend.call("POST", "v1/events/" + id + "/attend", guest.accessToken, null);
        return id;
    }

    /**
     * Copies the found event out of Realm before the instance closes, so the caller can still read
     * it. Answers null if the id is absent.
     */
    private static Event stored(long id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = realm.where(Event.class).equalTo("id", id).findFirst();
            return event == null ? null : realm.copyFromRealm(event);
        }
    }

    @Test
    public void attendedEventsAreStoredAndNotFetchedAgainWithinADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount host = Backend.newAccount("Host");
        Backend.TestAccount guest = Backend.newAccount("Guest");
        Backend.signIn(app, guest);
        // Eleven: more than one page of ten, none skipped between the pages.
        long[] first = new long[11];
        for (int n = 0; n < first.length; n++) {
            first[n] = attendedEvent(host, guest, "Jazz night " + n);
        }

        TaskGetAttendingEventJobIntentService.start(app);
        ShadowWorkJobScheduler.runWork(TaskGetAttendingEventJobIntentService.class);
        // The stamped sync time is the sign that the first run finished.
        Backend.await(() -> AppPreferences.getLastAttEventsSync(app) != null);

        for (int n = 0; n < first.length; n++) {
            assertEquals("Jazz night " + n, stored(first[n]).getTitle());
        }

        // Within a day of that sync the job asks the backend nothing.
        long second = attendedEvent(host, guest, "Book club");
        TaskGetAttendingEventJobIntentService.start(app);
        ShadowWorkJobScheduler.runWork(TaskGetAttendingEventJobIntentService.class);
        // Idles the main looper both before and after a 300 ms pause. The first pass delivers what
        // the job posted at once; the second delivers what a slower answer posted. Only then is
        // the missing event checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The Book club event exists on the backend but must not be in Realm.
        assertNull(stored(second));
    }
}
