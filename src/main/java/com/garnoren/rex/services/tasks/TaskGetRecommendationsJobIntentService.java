/*
 * Fetches recommended events from the server in pages of ten and stores them in the local Realm
 * database, at most about once a day. onHandleWork checks the last sync time and starts an
 * asynchronous call. Its callback, onSuccess, saves each page and requests the next one from the
 * advanced offset. Paging stops on an empty page, a null body, an error, or after ten successful
 * responses. Only the empty page and the ten-response cap record a new sync time.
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

public class TaskGetRecommendationsJobIntentService extends JobIntentService
        implements ApiCallback<ArrayList<Event>> {

    public static final String TAG = "TaskGetRecommendationsJobIntentService";
    private boolean fetchPending = false;
    /**
     * Counts successful responses in this run. At ten, paging stops even if pages are still full,
     * which caps one run at 100 events.
     */
    private int attemptCount = 0;

    private ApiCall<ArrayList<Event>> recommendationsCall;
    private int offset = 0;

    public static void enqueueRecommendations(Context context) {
        enqueueWork(context, TaskGetRecommendationsJobIntentService.class, 1005, new Intent(context, TaskGetRecommendationsJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DateTime lastSync = AppPreferences.getLastRecSync(this);
        if (lastSync != null) {
            Period duration = new Period(lastSync, DateTime.now(), PeriodType.minutes());
            // A random jitter of 0 to 299 minutes widens the one-day window. A sync made 1500
            // minutes ago is skipped with jitter 100 (limit 1540) but fetched with jitter 40
            // (limit 1480).
            int offset = (new Random()).nextInt(300);
            if (duration.getMinutes() <= ( 24 * 60 + offset)) {
                fetchPending = false;
                return;
            }
        }
        fetchPending = true;
        requestRecommendations();
    }

    /**
     * Requests the recommended events
     */
    private void requestRecommendations() {
        recommendationsCall = EventsService.getDefaultRecommendedEvents(this, offset, 10, this);
    }

    @Override
    public boolean onStopCurrentWork() {
        if (recommendationsCall != null) {
            recommendationsCall.cancel();
        }
        // Returning true asks the system to run the work again later, which happens only while
        // paging is still pending.
        return fetchPending;
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        attemptCount++;
        if (response.body() != null) {
            if(response.body().size() == 0) {
                fetchPending = false;
                AppPreferences.setLastRecSync(this, DateTime.now());
                return;
            }
            // A full page of 10 moves offset from 0 to 10, then to 20.
            offset += response.body().size();
            try {
                try (Realm realm = Realm.getDefaultInstance()) {
                    // saveRecommendations catches its own insert errors, so the transaction still
                    // commits. This catch sees only failures from Realm itself or from running the
                    // transaction.
                    realm.executeTransaction(r -> saveRecommendations(response, r));
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                        AppUtils.log(Log.ERROR, TAG, e.getMessage());
                    }
                }
            } finally {
                // Runs whether or not the save failed, so a page that could not be stored is
                // skipped and paging moves on.
                if(attemptCount >= 10) {
                    fetchPending = false;
                    AppPreferences.setLastRecSync(this, DateTime.now());
                } else {
                    requestRecommendations();
                }
            }
        } else {
            // A null body ends paging without recording a sync time, so the next run fetches
            // again.
            fetchPending = false;
        }
    }

    private static void saveRecommendations(final Response<ArrayList<Event>> response, Realm realm) {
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
        if (response != null) {
            AppUtils.logApiError(TAG, response, exception);
        }
        // Leaving the sync time unchanged means the next run is not held back by the one-day
        // check.
        fetchPending = false;
    }
}
