/*
 * Keeps the session's access token fresh. A one-off dispatcher job checks how close the token is
 * to expiring and, if it is near or past expiry, asks the accounts service to reissue it using the
 * refresh token. The reply arrives on a callback after onStartJob has returned, so jobParams keeps
 * the parameters needed for jobFinished and shouldReschedule tracks whether a request is still
 * open. Success stores the new tokens and broadcasts AccessTokenRefreshed. An error with an
 * expired refresh token clears app data and broadcasts AccountSignedOut.
 */
package com.garnoren.rex.services.tasks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.utils.AppDataCleaner;
import com.garnoren.rex.utils.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import retrofit2.Response;

public class TaskRefreshAccessTokenJobService extends JobService {
    private static final String TAG = "TaskRefreshAccessTokenJobService";
    /**
     * True while a refresh request is in flight, so onStopJob asks for a reschedule; finishJob
     * sets it false.
     */
    private boolean shouldReschedule = true;
    private ApiCall<AuthToken> tokenRefreshCall;
    /**
     * Holds the cleaner started when an error finds the refresh token expired.
     */
    private AppDataCleaner retryHandler;
    private JobParameters jobParams;

    public static void scheduleTokenRefresh(FirebaseJobDispatcher dispatcher) {
        dispatcher.mustSchedule(buildTokenRefreshJob(dispatcher));
    }

    public static Job buildTokenRefreshJob(FirebaseJobDispatcher dispatcher) {
        return dispatcher.newJobBuilder()
                .setService(TaskRefreshAccessTokenJobService.class)
                .setTag(TAG)
                .setRecurring(false)
                .setReplaceCurrent(false)
                .setTrigger(Trigger.NOW)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        this.jobParams = jobParameters;
        // With no expiry there is nothing to refresh, so the job ends at once without a
        // reschedule.
        DateTime expiry = SessionManager.getAccessTokenExpiration();
        if(expiry == null) {
            shouldReschedule = false;
            return shouldReschedule;
        }
        // Days are counted from expiry to now in UTC, so the value is negative before expiry.
        // Expiry 5 days ahead gives -5 and is skipped; 2 days ahead gives -2 and 1 day past gives
        // 1, and both are refreshed.
        Period daysLeft = new Period(expiry, DateTime.now(DateTimeZone.UTC), PeriodType.days());
        // Refresh once the access token is at most three days from expiring
        if(daysLeft.getDays() >= -3) {
            refreshAccessToken();
            shouldReschedule = true;
        } else {
            shouldReschedule = false;
        }
        // Returning true keeps the job open until the callback calls jobFinished.
        return shouldReschedule;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return shouldReschedule;
    }

    private void refreshAccessToken() {
        // The request is forced once the refresh token has 11 or fewer days left: 11 forces, 12
        // does not.
        boolean forced = SessionManager.getRefreshTokenDaysLeft() <= 11;
        tokenRefreshCall = AccountsService.reissueToken(this, SessionManager.getRefreshToken(),
                forced, createRefreshCallback());
    }

    private ApiCallback<AuthToken> createRefreshCallback() {
        return new ApiCallback<AuthToken>() {

            private void broadcastSignedOut() {
                Intent signedOut = new Intent("com.garnoren.rex.AccountSignedOut");
                LocalBroadcastManager.getInstance(TaskRefreshAccessTokenJobService.this).sendBroadcast(signedOut);
                finishJob();
            }

            @Override
            public void onSuccess(Response<AuthToken> response) {
                SessionManager.updateTokens(TaskRefreshAccessTokenJobService.this,
                        response.body());
                Intent refreshed =
                        new Intent("com.garnoren.rex.AccessTokenRefreshed");
                LocalBroadcastManager.getInstance(TaskRefreshAccessTokenJobService.this).sendBroadcast(refreshed);
                finishJob();
            }

            @Override
            public void onError(SentireApiException exception,
                                Response<AuthToken> response) {
                if (response != null) {
                    AppUtils.logApiError(TAG, response, exception);
                }
                // Other failures finish the job, asking for a retry, and leave the session
                // untouched. Only an expired refresh token clears app data.
                if (SessionManager.isRefreshTokenExpired()) {
                    // The cleaner is handed broadcastSignedOut as its callback, which sends the
                    // sign-out broadcast and finishes the job without a reschedule.
                    retryHandler = new AppDataCleaner(TaskRefreshAccessTokenJobService.this, () -> {
                        broadcastSignedOut();
                    });
                    retryHandler.clearAll();
                } else {
                    // shouldReschedule is still true from onStartJob here, so the dispatcher
                    // retries with the exponential backoff set on the job.
                    jobFinished(jobParams, shouldReschedule);
                }
            }
        };
    }

    private void finishJob() {
        // Cleared before jobFinished so a later onStopJob does not ask to reschedule a finished
        // job.
        shouldReschedule = false;
        jobFinished(jobParams, false);
    }
}
