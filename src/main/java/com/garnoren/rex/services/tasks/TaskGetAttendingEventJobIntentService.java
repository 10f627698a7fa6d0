/*
 * Downloads the events the user attends into Realm, page by page, once the last complete download
 * is about a day old. onHandleWork decides whether a run is due and calls fetchNextPage. onSuccess
 * stores each page, moves offset on and requests the next page, until an empty page ends the run
 * and records the sync time. pending is true while paging is under way, and onStopCurrentWork
 * cancels the last request and returns pending so that unfinished work is rescheduled.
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

public class TaskGetAttendingEventJobIntentService extends JobIntentService implements ApiCallback<ArrayList<Event>> {

    public static final String TAG = TaskGetAttendingEventJobIntentService.class.getSimpleName();

    private ApiCall<ArrayList<Event>> request;
    private boolean pending = false;

    /**
     * The number of events received so far, used as the start index of the next page.
     */
    private int offset = 0;

    public static void start(Context context) {
        // The job id has to stay the same for this class on every enqueue.
        enqueueWork(context, TaskGetAttendingEventJobIntentService.class, 1006,
                new Intent(context, TaskGetAttendingEventJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DateTime lastSync = AppPreferences.getLastAttEventsSync(this);
        if(lastSync != null) {
            // the random part spreads the downloads of different devices
            Period elapsed = new Period(lastSync, DateTime.now(), PeriodType.minutes());
            int rand = new Random().nextInt(300);
            // nextInt(300) gives 0 to 299, so with rand 120 elapsed.getMinutes() must exceed 1560.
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
        // Keeping the latest call lets onStopCurrentWork cancel the page in flight.
        request = EventsService.getAttendingEvents(this, offset, 10, this);
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        if(response.body() != null) {
            if (response.body().size() != 0) {
                // From offset 0, a page of 10 moves it to 10.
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
                    // A failed save is only logged; the finally block still asks for the next
                    // page, and offset has already moved past this one.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                        AppUtils.log(Log.ERROR, TAG, e.getMessage());
                    }
                } finally {
                    fetchNextPage();
                }
            } else {
                // An empty page marks the end of the list, and this is the only place the sync
                // time is stored.
                pending = false;
                AppPreferences.setLastAttEventsSync(this, DateTime.now());
            }
        } else {
            // A missing body ends paging without storing the sync time, so the next run tries
            // again.
            pending = false;
        }
    }

    private static void saveEvents(Response<ArrayList<Event>> response, Realm r) {
        try {
            // insertOrUpdate replaces stored events that have the same primary key instead of
            // adding copies.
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

        // An error also leaves the sync time unchanged, so the next run retries.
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
