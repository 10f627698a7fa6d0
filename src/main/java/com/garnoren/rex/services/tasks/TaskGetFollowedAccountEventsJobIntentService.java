/*
 * Fetches the events of followed accounts into Realm, page by page, roughly once a day.
 * onHandleWork checks the time since the last complete fetch and, when due, starts paging through
 * fetchNextPage. Each non-empty page handled by onSuccess is saved, advances offset and leads to
 * the next request; an empty page stops and saves the sync time. pending mirrors whether paging is
 * in progress, and onStopCurrentWork cancels the last call and returns pending so the system can
 * run the work again.
 */
package com.garnoren.rex.services.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.utils.AppUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import retrofit2.Response;

public class TaskGetFollowedAccountEventsJobIntentService extends JobIntentService implements ApiCallback<ArrayList<Event>> {

    public static final String TAG = TaskGetFollowedAccountEventsJobIntentService.class.getSimpleName();

    private ApiCall<ArrayList<Event>> request;
    private boolean pending = false;

    /**
     * Counts the events received, and so gives the index where the next page begins.
     */
    private int offset = 0;

    public static void start(Context context) {
        // The job id used for this class must not change between enqueues.
        enqueueWork(context, TaskGetFollowedAccountEventsJobIntentService.class, 1008,
                new Intent(context, TaskGetFollowedAccountEventsJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DateTime lastSync = AppPreferences.getLastFolAccEventsSync(this);
        // With no sync time recorded yet, the download starts immediately.
        if(lastSync != null) {
            // the random part spreads the downloads of different devices
            Period elapsed = new Period(lastSync, DateTime.now(), PeriodType.minutes());
            int rand = new Random().nextInt(300);
            // nextInt(300) yields 0 to 299; with rand 50 elapsed.getMinutes() has to exceed 1490.
            if(elapsed.getMinutes() > 1440 + rand) {
                pending = true;
                fetchNextPage();
            } else {
                pending = false;
            }
        } else {
            pending = true;
            fetchNextPage();
        }
    }

    private void fetchNextPage() {
        // The stored call is the one onStopCurrentWork cancels.
        request = EventsService.getFollowedEvents(this, offset, 10, this);
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        if(response.body() != null) {
            if (response.body().size() != 0) {
                // Starting from 0, a full page of 10 leaves offset at 10.
                offset += response.body().size();
                try {
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        realm.executeTransaction(r -> saveEvents(response, r));
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                } catch (Exception e) {
                    // Errors without a message are not logged; either way the finally block
                    // requests the next page, and offset already skips the page that failed to
                    // save.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                        AppUtils.log(Log.ERROR, TAG, e.getMessage());
                    }
                } finally {
                    fetchNextPage();
                }
            } else {
                // An empty page is the end of the list; only then is the sync time saved.
                pending = false;
                AppPreferences.setLastFolAccEventsSync(this, DateTime.now());
            }
        } else {
            // With no body the run stops and the sync time is untouched, so the next run repeats
            // the fetch.
            pending = false;
        }
    }

    private static void saveEvents(Response<ArrayList<Event>> response, Realm r) {
        try {
            // Events that share a primary key with stored ones are replaced rather than
            // duplicated.
            r.insertOrUpdate(response.body());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            AppUtils.logException(ex);
        }
    }

    @Override
    public void onError(SentireApiException error, Response<ArrayList<Event>> response) {
        if(response != null) {
            AppUtils.logApiError(TAG, response, error);
        }

        // After an error paging stops, and the unchanged sync time lets the next run try again.
        pending = false;
    }

    @Override
    public boolean onStopCurrentWork() {
        if (request != null) {
            request.cancel();
        }

        return pending;
    }
}
