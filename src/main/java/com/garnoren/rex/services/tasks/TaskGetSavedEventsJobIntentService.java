/*
 * Downloads the user's saved events in pages of ten and stores them in Realm, at most roughly once
 * a day. onHandleWork checks the last sync time and starts an asynchronous call. onSuccess stores
 * each page and requests the next from the advanced offset until the server returns an empty page.
 * Only the empty page records a new sync time. A null body or an error stops paging without one,
 * and fetchPending tells onStopCurrentWork whether paging is still running.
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
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.utils.AppUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import retrofit2.Response;

public class TaskGetSavedEventsJobIntentService extends JobIntentService
        implements ApiCallback<ArrayList<Event>> {

    public static final String TAG = TaskGetSavedEventsJobIntentService.class.getSimpleName();
    private boolean fetchPending = false;
    private int offset = 0;
    private ApiCall<ArrayList<Event>> savedEventsCall;

    public static void enqueueSavedEvents(Context context) {
        enqueueWork(context, TaskGetSavedEventsJobIntentService.class, 1007, new Intent(context, TaskGetSavedEventsJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DateTime lastSync = AppPreferences.getLastSavedEventsSync(this);
        if (lastSync != null) {
            Period duration = new Period(lastSync, DateTime.now(), PeriodType.minutes());
            // Same one-day check with 0 to 299 minutes of jitter. With jitter 200, a sync made
            // 1600 minutes ago is skipped (limit 1640).
            int offset = (new Random()).nextInt(300);
            if (duration.getMinutes() <= ( 24 * 60 + offset)) {
                fetchPending = false;
                return;
            }
        }
        fetchPending = true;
        requestSavedEvents();
    }

    private void requestSavedEvents() {
        savedEventsCall = EventsService.getSavedEvents(this, offset, 10, this);
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        if (response.body() != null) {
            if (response.body().size() == 0) {
                fetchPending = false;
                AppPreferences.setLastSavedEventsSync(this, DateTime.now());
                return;
            }
            // A full page of 10 moves offset from 0 to 10.
            offset += response.body().size();
            try {
                try (Realm realm = Realm.getDefaultInstance()) {
                    // Insert errors are caught inside saveSavedEvents, so this catch only sees
                    // failures from Realm itself or the transaction.
                    realm.executeTransaction(r -> saveSavedEvents(response, r));
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                        AppUtils.log(Log.ERROR, TAG, e.getMessage());
                    }
                }
            } finally {
                // There is no attempt cap. The next page is requested after every non-empty page,
                // even if saving it failed, so paging runs until an empty page, a null body or an
                // error.
                requestSavedEvents();
            }
        } else {
            fetchPending = false;
        }
    }

    private static void saveSavedEvents(final Response<ArrayList<Event>> response, Realm realm) {
        try {
            realm.insertOrUpdate((Collection<Event>) response.body());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            AppUtils.logException(e);
        }
    }

    @Override
    public void onError(SentireApiException exception,
                        Response<ArrayList<Event>> response) {
        if (response != null)
            AppUtils.logApiError(TAG, response, exception);
        // Leaving the sync time unset means the next run fetches again instead of waiting a day.
        fetchPending = false;
    }

    @Override
    public boolean onStopCurrentWork() {
        if (savedEventsCall != null) {
            savedEventsCall.cancel();
        }
        // Returning true asks the system to reschedule the work, which happens only while paging
        // is pending.
        return fetchPending;
    }
}
