/*
 * Runs when the system syncs the app's account, and hands all the work to background jobs instead
 * of using the content provider. Through the job dispatcher it schedules a token refresh and a
 * file cleanup; it also enqueues a file upload, five downloads of recommendations and events, and
 * device registration when needed. The account, extras, authority and syncResult are ignored, so
 * the sync ends as soon as the work is queued, not when it finishes.
 */
package com.garnoren.rex.services.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.services.gcm.RegistrationJobIntentService;
import com.garnoren.rex.services.tasks.TaskDownloadedFilesCleanupJobService;
import com.garnoren.rex.services.tasks.TaskGetAttendingEventJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetFollowedAccountEventsJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetPastEventsJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetRecommendationsJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetSavedEventsJobIntentService;
import com.garnoren.rex.services.tasks.TaskRefreshAccessTokenJobService;
import com.garnoren.rex.services.tasks.TaskUploadFilesJobIntentService;

public class SentireSyncAdapter extends AbstractThreadedSyncAdapter {

    public SentireSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        // A new dispatcher backed by Google Play services is built on each sync, and both
        // dispatcher jobs are scheduled through it.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getContext()));
        TaskRefreshAccessTokenJobService.scheduleTokenRefresh(dispatcher);
        TaskDownloadedFilesCleanupJobService.schedule(dispatcher);

        TaskUploadFilesJobIntentService.enqueue(getContext());

        TaskGetRecommendationsJobIntentService.enqueueRecommendations(getContext());
        TaskGetAttendingEventJobIntentService.start(getContext());
        TaskGetFollowedAccountEventsJobIntentService.start(getContext());
        TaskGetSavedEventsJobIntentService.enqueueSavedEvents(getContext());
        TaskGetPastEventsJobIntentService.start(getContext());

        // Registration is queued only while a user is logged in and the stored preference does not
        // show the device as registered.
        if (SessionManager.isLoggedIn() && !AppPreferences.getGcmRegistered(getContext(), false)) {
            RegistrationJobIntentService.enqueueRegistration(getContext());
        }
    }
}
