/*
 * Shows a recommended-event notification for an event id sent by push. enqueueFromPush packs the
 * event id and the rec-id string into extras and queues the work under job id 1000. onHandleWork
 * shows a cached event only when notifications are not muted, its end date is still in the future
 * and its status is 1; an event missing from Realm is fetched from the server, with this class as
 * the callback. The callbacks store the fetched event, then notify or decide on retry, and keep
 * retryPending current for onStopCurrentWork. A fetched event skips the end-date and status test.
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

// EventRecommendationJobIntentService
public class EventRecommendationJobIntentService extends JobIntentService
           implements ApiCallback<Event> {

    private static final String TAG = EventRecommendationJobIntentService.class.getSimpleName();
    /**
     * Read by onStopCurrentWork(). It is set true before a server fetch, and cleared when a notification is shown,
     * when muted after a fetch, or on a 401, 403 or 404 answer.
     */
    private boolean retryPending = false;

    public static void enqueueFromPush(Context context, Map<String, String> messageData) {
        // A missing or empty event-id queues nothing; a non-numeric one throws
        // NumberFormatException out of this method.
        String eventId = messageData.get("event-id");
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("arg_event_id", Long.parseLong(eventId));
        // rec-id is copied as it stands and is null when the push has no such entry; the Bundle
        // stores that null.
        bundle.putString("arg_recommendation_id", messageData.get("rec-id"));

        Intent intent = new Intent(context, EventRecommendationJobIntentService.class);
        // The event id is used as the action, so queued intents for different events are not equal
        // under Intent.filterEquals.
        intent.setAction(eventId);
        intent.putExtras(bundle);

        JobIntentService.enqueueWork(context,  EventRecommendationJobIntentService.class, 1000, intent);
    }


    @Override
    protected void onHandleWork(final Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        final long eventId = bundle.getLong("arg_event_id");
        bundle.getString("arg_recommendation_id");

        try (Realm realm = Realm.getDefaultInstance()) {
            final Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();

            // If event not in local storage, we issue a request to server to get it.
            if (!RealmObject.isValid(event)) {
                // Flagged before the request, so if the job stops before a callback runs,
                // onStopCurrentWork asks for the work to run again.
                retryPending = true;
                EventsService.getEvent(this, eventId, this);

            } else if (!AppPreferences.getMuteNotifications(this, false) &&
                       new DateTime(event.getEndDate(), DateTimeZone.UTC).getMillis() > DateTime.now(DateTimeZone.UTC).getMillis() &&
                       event.getStatus() == 1) {
                // Reached only when all three tests pass. For example, an event whose end date was
                // an hour ago gives fewer UTC millis than now and is skipped silently, as is any
                // event whose status is not 1. The copy is detached, so it stays readable after
                // the Realm closes.
                showNotification(realm.copyFromRealm(event));
            }

        } catch (Exception exception) {
            // Realm and notification errors are logged, not rethrown, so the job completes
            // normally.
            if (!TextUtils.isEmpty(exception.getMessage())) {
                Log.e(TAG, exception.getMessage());
                AppUtils.logMessage(Log.ERROR, TAG, exception.getMessage());
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //  Callback Handlers
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResponse(Response<Event> response) {
        // With a null body nothing is stored or shown, and retryPending keeps the true that was
        // set before the fetch.
        if (response.body() != null) {

            // **************************************************
            // Save data to local store before showing the notification
            // **************************************************
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // insertOrUpdate matches on the primary key, so fetching an event again
                        // overwrites the stored row instead of adding a second one.
                        realm.insertOrUpdate((RealmModel) response.body());
                    }
                });

            } catch (Exception exception) {
                // A storage failure is only logged; the notification still goes out from the
                // in-memory response body.
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    Log.e(TAG, exception.getMessage());
                    AppUtils.logMessage(Log.ERROR, TAG, exception.getMessage());
                }
            }

            // **************************************************
            // Show notification to user
            // **************************************************
            if (AppPreferences.getMuteNotifications(this, false)) {
                // A fetch that ends while muted is finished work, so no retry is requested.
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
            // Logged only when a response exists and the network is up; the no-response path above
            // returns without logging.
            AppUtils.logApiError(TAG, response, exception);
        }

        int statusCode = response.code();
        // 401, 403 and 404 drop the work; other statuses, such as 500 or 503, keep it marked for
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


    ////////////////////////////////////////////////////////////////////////////
    //  UI Handlers
    ////////////////////////////////////////////////////////////////////////////
    private void showNotification(Event event) {
        Bitmap image = ImageUtils.loadBitmap(this, event.getMedia(), 1, 0);

        // attach the event id to the notification extras
        Bundle data = new Bundle();
        data.putLong("arg_event_id", event.getEventId());

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the Recommendations channel id; on Android 8 and later a notification sent to a
        // channel that was never created is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(),
                "Recommendations")
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setAutoCancel(true)
                .setCategory("recommendation")
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.appColor))
                .setSound(defaultSoundUri)
                .setContentTitle((CharSequence) getString(R.string.label_recommended_event))
                .setContentText((CharSequence) event.getTitle())
                .setExtras(data);

        // check version for notifications priority
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // High priority on N and later; older versions keep default priority.
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Add event detail intent
        Intent intent = EventActivity.createIntent(this, event.getEventId());
        // Request code 1701 is shared by all three services, so this per-event, per-kind action is
        // what keeps each PendingIntent separate. With matching intents, FLAG_UPDATE_CURRENT would
        // overwrite the older one's extras.
        intent.setAction(notificationTag(event.getEventId()));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 1701, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        //show notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Notification id 1 with the tag event_rec_ plus the id means a repeat recommendation for
        // the same event replaces the one already shown; event 7, for example, maps to
        // event_rec_7.
        notificationManager.notify(notificationTag(event.getEventId()), 1, notification);
        retryPending = false;
    }

    /**
     * Event 7 gives event_rec_7; the method is public so the same tag can be built elsewhere.
     */
    public static String notificationTag(long eventId) {
        return "event_rec_" + eventId;
    }

}
