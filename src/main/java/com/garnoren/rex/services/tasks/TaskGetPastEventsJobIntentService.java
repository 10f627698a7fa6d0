/*
 * Downloads the user's past events into Realm, page by page, at most about every five days.
 * onHandleWork compares the time since the last complete download with the threshold and, if due,
 * begins paging through fetchNextPage. onSuccess saves each page, adds its size to offset and asks
 * for the next page, until an empty page ends the run and stamps the sync time. pending shows
 * whether paging is running, and onStopCurrentWork cancels the current call and returns pending so
 * the work is rescheduled.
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

public class TaskGetPastEventsJobIntentService extends JobIntentService implements ApiCallback<ArrayList<Event>> {

    public static final String TAG = TaskGetPastEventsJobIntentService.class.getSimpleName();

    private ApiCall<ArrayList<Event>> request;
    private boolean pending = false;

    /**
     * Holds the events received so far and is the start index of the next page.
     */
    private int offset = 0;

    public static void start(Context context) {
        // This class must always be enqueued with the same job id.
        enqueueWork(context, TaskGetPastEventsJobIntentService.class, 1009,
                new Intent(context, TaskGetPastEventsJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DateTime lastSync = AppPreferences.getLastPastEventsSync(this);
        if(lastSync != null) {
            // the random part spreads the downloads of different devices
            Period elapsed = new Period(lastSync, DateTime.now(), PeriodType.minutes());
            // 7200 minutes are five days, and rand adds up to 299 more.
            int rand = new Random().nextInt(300);
            // A longer interval than the other event fetches: with rand 200 (range 0 to 299)
            // elapsed.getMinutes() must exceed 7400.
            if(elapsed.getMinutes() > 7200 + rand) {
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
        // Storing the call lets onStopCurrentWork cancel the page in flight.
        request = EventsService.getPastEvents(this, offset, 10, this);
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        if(response.body() != null) {
            if (response.body().size() != 0) {
                // From offset 0, a page of 10 gives 10.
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
                    // A save failure is logged when it has a message; the finally block still
                    // fetches the next page, with offset already past this one.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                        AppUtils.log(Log.ERROR, TAG, e.getMessage());
                    }
                } finally {
                    fetchNextPage();
                }
            } else {
                // An empty page ends the list, and only this path stores the sync time.
                pending = false;
                AppPreferences.setLastPastEventsSync(this, DateTime.now());
            }
        } else {
            // A missing body stops paging without touching the sync time, so the next run retries.
            pending = false;
        }
    }

    private static void saveEvents(Response<ArrayList<Event>> response, Realm r) {
        // Unlike the other event downloads there is no try here, so an insert error propagates out
        // of executeTransaction and reaches the catch in onSuccess.
        r.insertOrUpdate(response.body());
    }

    @Override
    public void onError(SentireApiException error, Response<ArrayList<Event>> response) {
        if(response != null) {
            AppUtils.logApiError(TAG, response, error);
        }

        // After an error paging stops and the sync time is left unchanged.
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
