/*
 * Turns a file URI plus a context id and type into a one-off dispatcher job. When the job runs, it
 * writes an EventRecord describing the file to Realm and then enqueues
 * TaskUploadFilesJobIntentService. The two enqueueUpload overloads differ only in whether a
 * category directory name is passed. Without one, the record's path falls back to the file's
 * truncated name from the content resolver. The record's size field receives the context id, state
 * the context type, checksum the URI string and count the media type.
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
import com.garnoren.rex.api.models.upload.EventRecord;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.UriUtils;

import io.realm.Realm;

public class TaskQueueFileUploadJobService extends JobService {

    private static final String TAG = "TQFUJS";

    private boolean shouldRetry = false;

    public static void enqueueUpload(Context context, long contextId, int contextType, Uri fileUri) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // mustSchedule is used instead of schedule, so a scheduling failure is thrown here rather
        // than returned as a result code.
        dispatcher.mustSchedule(buildUploadJob(dispatcher, contextId, contextType, fileUri, null));
    }

    public static void enqueueUpload(Context context, long contextId, int contextType, Uri filePath,
                                     String categoryDirName) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.mustSchedule(buildUploadJob(dispatcher, contextId, contextType, filePath, categoryDirName));
    }

    public static Job buildUploadJob(FirebaseJobDispatcher dispatcher,
                                   long contextId, int contextType, Uri filePath, String categoryDirName) {
        Bundle args = new Bundle();
        // These keys are what onStartJob reads back. A record is built only when arg_location,
        // arg_uri and arg_location_id are all present; arg_file_name may be null.
        args.putParcelable("arg_uri", filePath);
        args.putLong("arg_location_id", contextId);
        args.putInt("arg_location", contextType);
        args.putString("arg_file_name", categoryDirName);
        return dispatcher.newJobBuilder()
                .setService(TaskQueueFileUploadJobService.class)
                .setTag(TAG + "_" + contextType + "_" + contextId)
                .setRecurring(false)
                .setReplaceCurrent(false)
                .setTrigger(Trigger.NOW)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(args)
                .build();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Bundle args = jobParameters.getExtras();
        if (args != null) {
            if(args.containsKey("arg_location") && args.containsKey("arg_uri") && args.containsKey("arg_location_id")) {
                final Uri fileUri = args.getParcelable("arg_uri");
                if (fileUri != null) {
                    // try-with-resources closes the Realm instance even when building the record
                    // or the transaction fails. Such failures are only logged.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        final EventRecord record = new EventRecord();
                        record.setSize(args.getLong("arg_location_id"));
                        record.setState(args.getInt("arg_location"));
                        String categoryDir = args.getString("arg_file_name", null);
                        if (TextUtils.isEmpty(categoryDir)) {
                            // Asks UriUtils for the file name with a limit of 100 when no category
                            // name was given.
                            record.setPath(UriUtils.getTruncatedFileName(getContentResolver(), fileUri, 100));
                        } else {
                            record.setPath(categoryDir);
                        }
                        record.setChecksum(fileUri.toString());
                        record.setCount(UriUtils.getMediaType(this, fileUri));
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate(record);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        AppUtils.logException(e);
                    }
                }
            }
        }
        // The upload service is enqueued on every run, even when extras are missing or the record
        // was not saved.
        TaskUploadFilesJobIntentService.enqueue(this);
        // shouldRetry is false here, so the job is reported as done once this returns and is not
        // rescheduled on stop.
        return this.shouldRetry;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return shouldRetry;
    }
}
