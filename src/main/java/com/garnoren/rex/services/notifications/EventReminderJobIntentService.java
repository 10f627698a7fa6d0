/*
 * Posts a reminder for an upcoming event, using an event id delivered by push. enqueueFromPush
 * queues the id under job id 1001. onHandleWork notifies from the local Realm copy when
 * notifications are unmuted, the event has not ended and its status is 1, and it fetches the event
 * from the server only when no valid local row exists. onResponse saves the fetched event and
 * notifies without repeating the end-date and status test, onFailure sorts failures into retry or
 * give up, and retryPending carries that decision to onStopCurrentWork.
 */
package com.garnoren.rex.services.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.ui.activities.events.EventActivity;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ImageUtils;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;

import retrofit2.Response;

// EventReminderJobIntentService
public class EventReminderJobIntentService extends JobIntentService
        implements ApiCallback<Event> {

    private static final String TAG = EventReminderJobIntentService.class.getSimpleName();
    /**
     * Read by onStopCurrentWork(). Set true before fetching from the server. Cleared after a notification, after a
     * mute following a fetch, or on a 401, 403 or 404 reply.
     */
    private boolean retryPending = false;

    public static void enqueueFromPush(Context context, Map<String, String> messageData) {
        // Without an event-id nothing is queued; a value Long.parseLong cannot read throws to the
        // caller, where MessagingService catches it.
        String eventId = messageData.get("event-id");
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("arg_event_id", Long.parseLong(eventId));

        Intent intent = new Intent(context, EventReminderJobIntentService.class);
        // Gives each event's work intent its own action, so intents for different events compare
        // unequal.
        intent.setAction(eventId);
        intent.putExtras(bundle);

        JobIntentService.enqueueWork(context,  EventReminderJobIntentService.class, 1001, intent);
    }


    @Override
    protected void onHandleWork(final Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getLong returns 0 when the key is absent, and 0 is then queried like a real id.
            final long eventId = bundle.getLong("arg_event_id");

            try (Realm realm = Realm.getDefaultInstance()) {
                final Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();
                // If event not in local storage, we issue a request to server to get it.
                if (!RealmObject.isValid(event)) {
                    // Set to true before the request, so a job stopped in the middle of the fetch
                    // is rescheduled through onStopCurrentWork.
                    retryPending = true;
                    EventsService.getEvent(this, eventId, this);

                } else if (!AppPreferences.getMuteNotifications(this, false) &&
                        new DateTime(event.getEndDate(), DateTimeZone.UTC).getMillis() > DateTime.now(DateTimeZone.UTC).getMillis() &&
                        event.getStatus() == 1) {
                    // A local event that has ended, has another status, or arrives while muted
                    // gets no reminder and no fetch. A valid one is copied out of Realm so it can
                    // still be read after the Realm closes.
                    showNotification(realm.copyFromRealm(event));
                }

            } catch (Exception exception) {
                // Exceptions are logged and swallowed; nothing here changes retryPending.
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    Log.e(TAG, exception.getMessage());
                    AppUtils.logMessage(Log.ERROR, TAG, exception.getMessage());
                }
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //  Callback Handlers
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResponse(Response<Event> response) {
        // With a null body nothing is saved or shown, and retryPending stays true from before the
        // fetch.
        if (response.body() != null) {

            // **************************************************
            // Save data to local store before showing the notification
            // **************************************************
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // insertOrUpdate writes by primary key, replacing any existing row for the
                        // same event.
                        realm.insertOrUpdate((RealmModel) response.body());
                    }
                });

            } catch (Exception exception) {
                // Only logged; the reminder below still uses the response body.
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    Log.e(TAG, exception.getMessage());
                    AppUtils.logMessage(Log.ERROR, TAG, exception.getMessage());
                }
            }

            // **************************************************
            // Show notification to user
            // **************************************************
            if (AppPreferences.getMuteNotifications(this, false)) {
                // The fetch succeeded but notifications are muted, so the work counts as done.
                retryPending = false;
                return;
            }
            showNotification(response.body());
        }
    }

    @Override
    public void onFailure(SentireApiException exception, Response<Event> response) {
        // Network connection error handling.
        if (response == null || !AppUtils.isNetworkAvailable(this)) {
            // No response or no network: retry later.
            retryPending = true;
            return;

        } else {
            // Reached with a real response on a connected device; the response is logged before
            // its status decides on retry.
            AppUtils.logApiError(TAG, response, exception);
        }

        int statusCode = response.code();
        // Client errors 401, 403 and 404 end the work for good; other statuses, say 502, ask for a
        // retry.
        if (statusCode == 404 || statusCode == 403 || statusCode == 401) {
            retryPending = false;
            return;
        }

        retryPending = true;
    }

    // tells the job whether the work should be retried
    @Override
    public boolean onStopCurrentWork() {
        return retryPending;
    }

    private void showNotification(Event event) {
        Bitmap image = ImageUtils.loadBitmap(this, event.getMedia(), 1, 0);

        // attach the event id to the notification extras
        Bundle data = new Bundle();
        data.putLong("arg_event_id", event.getEventId());

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channel id Reminders; on Android 8 and later this channel must already exist or the
        // notification is not displayed.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(),
                "Reminders")
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setAutoCancel(true)
                .setCategory("reminder")
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.appColor))
                .setSound(defaultSoundUri)
                .setContentTitle((CharSequence) getString(R.string.label_upcoming_event))
                .setContentText((CharSequence) event.getTitle())
                .setExtras(data);

        // check version for notifications priority
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // High priority from N onward; before N, default priority.
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Add event detail intent
        Intent intent = EventActivity.createIntent(this, event.getEventId());
        // All three services use request code 1701 with FLAG_UPDATE_CURRENT, so this action,
        // event_rem_ plus the id, is what stops one reminder's PendingIntent from matching and
        // updating another's.
        intent.setAction(notificationTag(event.getEventId()));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 1701, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        //show notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The tag and id 2 together identify the reminder, so a second reminder for event 15
        // replaces event_rem_15 instead of stacking.
        notificationManager.notify(notificationTag(event.getEventId()), 2, notification);
        // Cleared after posting; an exception before this line leaves the flag unchanged.
        retryPending = false;
    }

    /**
     * Event 15 yields event_rem_15.
     */
    public static String notificationTag(long eventId) {
        return "event_rem_" + eventId;
    }

}
