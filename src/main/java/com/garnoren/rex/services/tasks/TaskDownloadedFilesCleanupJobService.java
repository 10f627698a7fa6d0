/*
 * A one-off job that removes cached files whose records expired more than 30 days ago, together
 * with those records. schedule replaces any pending job with the same tag and asks for it to run
 * now. onStartJob does all the work before returning false, which marks the job finished.
 */
package com.garnoren.rex.services.tasks;

import android.net.Uri;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.garnoren.rex.api.models.upload.CachedRecord;
import com.garnoren.rex.utils.AppUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TaskDownloadedFilesCleanupJobService extends JobService {

    public static final String TAG = TaskDownloadedFilesCleanupJobService.class.getSimpleName();

    /**
     * Stays true until onStartJob completes, so a stop before then makes onStopJob ask for a
     * retry.
     */
    private boolean reschedule = true;

    public static void schedule(FirebaseJobDispatcher dispatcher) {
        dispatcher.mustSchedule(buildJob(dispatcher));
    }

    public static Job buildJob(FirebaseJobDispatcher dispatcher) {
        // The job runs once, replaces a queued copy, starts as soon as possible, is dropped on
        // reboot and retries with exponential backoff.
        return dispatcher.newJobBuilder()
                .setService(TaskDownloadedFilesCleanupJobService.class)
                .setTag(TAG)
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.NOW)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        try {
            Realm realm = Realm.getDefaultInstance();
            try {
                // The cutoff is now in UTC minus 30 days: a record that expired 31 days ago is
                // picked, and one that expired 29 days ago is kept.
                RealmResults<CachedRecord> results = realm.where(CachedRecord.class).lessThan("expirationDate",
                        DateTime.now(DateTimeZone.UTC).plusDays(-30).toDate()).findAll();
                for (CachedRecord cachedFile : results) {
                    File file = new File(Uri.parse(cachedFile.getUrl()).getPath());
                    // Only existing files whose URL contains "com.garnoren" are deleted, yet every
                    // matched record is removed below, including those whose file was skipped.
                    if (file.exists() && cachedFile.getUrl().contains("com.garnoren")) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
                // Realm writes need a transaction, and results is still usable here because realm
                // is closed only afterwards.
                realm.executeTransaction(r -> results.deleteAllFromRealm());
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        } catch (Exception ex) {
            // A failure is logged, and the job still ends as finished.
            Log.e(TAG, ex.getMessage());
            AppUtils.logException(ex);
        }
        reschedule = false;
        return reschedule;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return reschedule;
    }
}
