/*
 * Sends MessagingService pushes of types "0", "1" and "3" for one event, then runs each
 * notification service's queued work through the ShadowWorkJobScheduler registered in @Config. It
 * checks that three notifications appear with their channels, that the event's picture is saved
 * and recorded as a CachedRecord, and that with notifications muted the same pushes post nothing.
 * setUp empties the shadow's static queue so that work from earlier tests is not run, and @After
 * logs out.
 */
package com.garnoren.rex.services.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.models.upload.CachedRecord;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.services.notifications.EventCancelledJobIntentService;
import com.garnoren.rex.services.notifications.EventRecommendationJobIntentService;
import com.garnoren.rex.services.notifications.EventReminderJobIntentService;
import com.garnoren.rex.services.tasks.TaskTrackDownloadedFilesJobService;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.utils.HashUtils;
import com.garnoren.rex.utils.StorageUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkJobScheduler.class)
public class MessagingServiceTest {

    @Before
    public void setUp() {
        ShadowWorkJobScheduler.clear();
    }

    @After
    public void signOut() {
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Each push carries its type and the event id as a string. The three runWork calls then run
     * whatever work each notification service received, on the test thread.
     */
    private static void pushAllTypes(MessagingService service, long eventId) throws Exception {
        for (String type : new String[] { "0", "1", "3" }) {
            service.onMessageReceived(new RemoteMessage.Builder("sentire").addData("type", type)
                    .addData("event-id", String.valueOf(eventId)).build());
        }
        ShadowWorkJobScheduler.runWork(EventRecommendationJobIntentService.class);
        ShadowWorkJobScheduler.runWork(EventReminderJobIntentService.class);
        ShadowWorkJobScheduler.runWork(EventCancelledJobIntentService.class);
    }

    @Test
    public void eachMessageTypePostsOnItsChannelUnlessMuted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount host = Backend.newAccount("Host");
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(2);
        // createEvent returns the event as JSON, and its id is read as a long.
        long id = Backend.createEvent(host, "Jazz night", 1, start.toString(), start.plusHours(2).toString()).get("id").getAsLong();
        // The host signs in to attach the picture, then a new account signs in, so the pushes
        // reach someone other than the host.
        Backend.signIn(app, host);
        Backend.givePicture(app, 1, id);
        Backend.signIn(app, Backend.newAccount("Pat"));
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // The event is not stored yet: each service fetches it from the backend.
        pushAllTypes(service, id);
        // Waits until all three notifications have been posted.
        Backend.await(() -> notifications.size() == 3);

        // Each notification is found by a tag made of a prefix plus the event id, with ids 1, 2
        // and 3. For event 42 the first would be tag "event_rec_42" with id 1.
        assertEquals("Recommendations", notifications.getNotification("event_rec_" + id, 1).getChannelId());
        assertEquals("Reminders", notifications.getNotification("event_rem_" + id, 2).getChannelId());
        assertEquals("Updates", notifications.getNotification("event_canc_" + id, 3).getChannelId());

        // The event's picture, their large icon, is saved under the SHA-1 of its URL and tracked.
        String url = new JsonParser().parse((String) Backend.call("GET", "v1/events/" + id, host.accessToken, null)[1])
                .getAsJsonObject().getAsJsonArray("media").get(0).getAsJsonObject().get("url").getAsString();
        // The expected file name is the SHA-1 hex of the URL's UTF-8 bytes with ".png" added.
        File saved = StorageUtils.getPictureFile(app, HashUtils.sha1Hex(url.getBytes(StandardCharsets.UTF_8)) + ".png");
        // Takes every service start the app recorded. Only the TaskTrackDownloadedFilesJobService
        // starts are created and given a start command, with flags 0 and start id 1.
        for (Intent job; (job = shadowOf(app).getNextStartedService()) != null; ) {
            if (TaskTrackDownloadedFilesJobService.class.getName().equals(job.getComponent().getClassName())) {
                Robolectric.buildService(TaskTrackDownloadedFilesJobService.class, job).create().startCommand(0, 1);
            }
        }
        assertTrue(saved.length() > 0);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, realm.where(CachedRecord.class).equalTo("url", Uri.fromFile(saved).toString()).findAll().size());
        }

        // Muted, the same pushes (now of a stored event) post nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        AppPreferences.setMuteNotifications(app, true);
        pushAllTypes(service, id);
        // Idles the main looper so anything posted there has run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, notifications.size());
    }
}
