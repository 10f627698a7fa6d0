/*
 * Records a downloaded file in Realm through a one-off dispatcher job. enqueueTracking turns the
 * file into a file URI, adds an is_sensitive flag of false and schedules a job tagged from the
 * file's checksum. When the job runs, onStartJob creates a new CachedRecord under a generated id
 * holding the file's truncated name, media type, flag and URI. All of this happens within that
 * call, so the job never stays open or asks to be rescheduled.
 */
package com.garnoren.rex.services.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.garnoren.rex.api.models.upload.CachedRecord;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.UriUtils;

import io.realm.Realm;

import java.io.File;

public class TaskTrackDownloadedFilesJobService extends JobService {

    public static void enqueueTracking(Context context, String fileCheckSum, File file) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Bundle bundle = new Bundle();
        // Uri.fromFile gives a file URI, which onStartJob later parses back for the name and media
        // type lookups.
        String fileUri = Uri.fromFile(file).toString();
        bundle.putString("file_uri", fileUri);
        bundle.putBoolean("is_sensitive", false);
        dispatcher.mustSchedule(buildTrackingJob(dispatcher, fileCheckSum, bundle));
    }

    public static Job buildTrackingJob(FirebaseJobDispatcher dispatcher,
                                                          String fileCheckSum, Bundle extras) {
        // Shortens long checksums before they go into the tag. A 120-character checksum is halved
        // to 60, a 90-character one is cut to 90 - 14 - 1 = 75, and an 86-character one becomes
        // 71. Anything under 86 characters is used as it is.
        if(fileCheckSum.length() + 14 >= 100) {
            if(fileCheckSum.length() >= 100) {
                fileCheckSum = fileCheckSum.substring(0, fileCheckSum.length() / 2);
            } else {
                fileCheckSum = fileCheckSum.substring(0, fileCheckSum.length() - 14 - 1);
            }
        }
        return dispatcher.newJobBuilder()
                .setExtras(extras)
                .setService(TaskTrackDownloadedFilesJobService.class)
                .setTag("TTDFJobService_" + fileCheckSum)
                .setRecurring(false)
                .setReplaceCurrent(false)
                .setTrigger(Trigger.NOW)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
    }

    private static final String TAG = "TTDFJobService";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Bundle extras = jobParameters.getExtras();
        if(extras != null && extras.containsKey("file_uri")) {
            try (Realm realm = Realm.getDefaultInstance()) {
                final String fileUri = extras.getString("file_uri");
                if(!TextUtils.isEmpty(fileUri)) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // createObject with a freshly generated primary key adds a new record
                            // rather than updating one matched by URI.
                            CachedRecord record = realm.createObject(CachedRecord.class, AppUtils.generateId());
                            record.setEtag(UriUtils.getTruncatedFileName(getContentResolver(), Uri.parse(fileUri), 100));
                            record.setVersion(UriUtils.getMediaType(TaskTrackDownloadedFilesJobService.this, Uri.parse(fileUri)));
                            // The is_sensitive extra goes into the stale field; enqueueTracking
                            // always passes false.
                            record.setStale(extras.getBoolean("is_sensitive", false));
                            record.setUrl(fileUri);
                        }
                    });
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" before logging.
                Log.e(TAG, String.valueOf(e.getMessage()));
                AppUtils.logException(e);
            }
        }
        // All work finishes inside this call, so false tells the dispatcher nothing is still
        // running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
