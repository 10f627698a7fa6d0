/*
 * Shows a notification that an event was cancelled, starting from a push that carries an event id.
 * enqueueFromPush turns the id into a long extra and queues the work. onHandleWork looks the event
 * up in the local Realm and either notifies at once or asks the server for it, with this class as
 * the callback. The callbacks store the fetched event and notify, or decide whether to retry, and
 * all paths feed the retryPending flag that onStopCurrentWork reports. A cached event is shown
 * whatever its end date or status, unlike in the reminder and recommendation services.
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

import retrofit2.Response;

// EventCancelledJobIntentService
public class EventCancelledJobIntentService extends JobIntentService
        implements ApiCallback<Event> {

    private static final String TAG = EventCancelledJobIntentService.class.getSimpleName();
    /**
     * Returned from onStopCurrentWork(). It is set true before a server fetch, so an unfinished fetch reads as a
     * retry. It is cleared once a notification is shown, when muted after a fetch, or when the
     * server answers 401, 403 or 404.
     */
    private boolean retryPending = false;

    /**
     * Returns without queueing when the event-id entry is missing or empty; a non-numeric id makes
     * Long.parseLong throw to the caller.
     */
    public static void enqueueFromPush(Context context, Map<String, String> messageData) {
        String eventId = messageData.get("event-id");
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("arg_event_id", Long.parseLong(eventId));

        Intent intent = new Intent(context, EventCancelledJobIntentService.class);
        // Using the event id as the action makes intents for different events unequal under
        // Intent.filterEquals, which ignores extras.
        intent.setAction(eventId);
        intent.putExtras(bundle);

        // Job id 1002 belongs to this service; recommendations use 1000 and reminders 1001, so the
        // three queues stay separate.
        JobIntentService.enqueueWork(context,  EventCancelledJobIntentService.class, 1002, intent);
    }


    @Override
    protected void onHandleWork(final Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final long eventId = bundle.getLong("arg_event_id");

            try (Realm realm = Realm.getDefaultInstance()) {
                final Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();
                // If event not in local storage, we issue a request to server to get it.
                if (!RealmObject.isValid(event)) {
                    // Set before the request, so that if the job is stopped before a callback
                    // settles the outcome, the work is reported for retry.
                    retryPending = true;
                    EventsService.getEvent(this, eventId, this);

                } else  {
                    // A muted cached event is dropped here without changing retryPending.
                    if (AppPreferences.getMuteNotifications(this, false)) {
                        return;
                    }
                    // copyFromRealm gives a detached Event, so showNotification can still read it
                    // after this try block closes the Realm.
                    showNotification(realm.copyFromRealm(event));
                }

            } catch (Exception exception) {
                // Errors from Realm or from the notification path are logged and swallowed, so the
                // job finishes normally and no retry is requested from here.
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
        // A null body stores and shows nothing, and retryPending keeps the true it was given
        // before the fetch.
        if (response.body() != null) {

            // *******************************************
            // IMPORTANT: Persist data before retrieving
            // *******************************************
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // insertOrUpdate matches on the model's primary key, so a fetched event
                        // replaces an older stored copy instead of adding a duplicate.
                        realm.insertOrUpdate((RealmModel) response.body());
                    }
                });

            } catch (Exception exception) {
                // A failed save is only logged; the notification below is still built from the
                // response body, not from Realm.
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    Log.e(TAG, exception.getMessage());
                    AppUtils.logMessage(Log.ERROR, TAG, exception.getMessage());
                }
            }


            // **************************************************
            // Show notification to user
            // **************************************************
            if (AppPreferences.getMuteNotifications(this, false)) {
                // The fetch succeeded but notifications are muted, so nothing is left to retry.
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
            // Only responses that reached the server are logged as API errors; the no-response
            // branch above returns without logging.
            AppUtils.logApiError(TAG, response, exception);
        }

        int statusCode = response.code();
        // 401, 403 and 404 end the work with no retry; any other status, for example 500, leaves
        // it marked for retry.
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
        // Posted to the Updates channel id; on Android 8 and later the notification is not shown
        // unless that channel has been created.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(),
                "Updates")
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setAutoCancel(true)
                .setCategory("social")
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.appColor))
                .setSound(defaultSoundUri)
                .setContentTitle((CharSequence) getString(R.string.label_event_cancelled))
                .setContentText((CharSequence) event.getTitle())
                .setExtras(data);

        // check version for notifications priority
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Default priority on N and later, lower than the HIGH used by reminders and
            // recommendations.
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Add event detail intent
        Intent intent = EventActivity.createIntent(this, event.getEventId());
        // All three services use request code 1701, so this per-event action is what keeps this
        // PendingIntent apart from the others. Without it, FLAG_UPDATE_CURRENT would let the
        // newest intent's extras replace those of a matching earlier one.
        intent.setAction(notificationTag(event.getEventId()));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 1701, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        //show notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The tag and id 3 together name the notification, so a second cancellation for event 42
        // replaces event_canc_42 instead of adding another. Reminders and recommendations for the
        // same event use other tags and ids, so they stay separate.
        notificationManager.notify(notificationTag(event.getEventId()), 3, notification);
        retryPending = false;
    }

    /**
     * Public so the tag can be rebuilt outside this class; event 42 gives event_canc_42.
     */
    public static String notificationTag(long eventId) {
        return "event_canc_" + eventId;
    }
}
