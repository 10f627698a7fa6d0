/*
 * Uploads queued media files to the server in resumable parts, one record at a time, as a
 * background job. onStartJob copies every stored EventRecord into an in-memory queue, and
 * processNextUpload takes records from its head. Each record goes to one of three steps: create a
 * new upload session, resume an unexpired one by asking the server which parts it holds, or
 * replace an expired one. uploadChunk and uploadPartCallback then call each other to send parts in
 * order, and the session is committed after the last part. The progress fields chunkIndex,
 * bytesSent and fileSize are shared by these callbacks and hold state for one record at a time, so
 * records must be processed one after another.
 */
package com.garnoren.rex.services.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.EventRecord;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.api.models.upload.part.MediaFile;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.api.media.MediaApi;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.HashUtils;
import com.garnoren.rex.utils.ListUtils;
import com.garnoren.rex.utils.ResourceUtils;
import com.garnoren.rex.utils.UriUtils;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

/**
 * A job service whose work runs asynchronously through API callbacks. Every callback path ends by
 * calling uploadChunk, which loops over parts, or processNextUpload, which moves the queue on, and
 * the job ends only when processNextUpload finds the queue empty.
 */
@Deprecated
public class TaskUploadFilesJobService extends JobService {

    public static final String logTag = "TaskUploadFilesJobService";
    /**
     * Kept from onStartJob so that processNextUpload can pass it to jobFinished once the queue
     * runs dry.
     */
    private JobParameters jobParameters = null;
    private NotificationManagerCompat notificationManager = null;
    /**
     * Unmanaged copies of the stored records. They can be changed outside a Realm transaction, and
     * changes reach the database only through explicit insertOrUpdate calls.
     */
    private List<EventRecord> pendingUploads;
    /**
     * Returned from both onStartJob and onStopJob. In onStartJob it tells the dispatcher that work
     * continues in the background. In onStopJob it asks for a reschedule when uploads were still
     * queued.
     */
    private boolean hasPendingWork = true;

    /**
     * The stored calls are kept only so that onStopJob can cancel whichever requests are still in
     * flight.
     */
    private ApiCall<UploadSession> createSessionCall;
    private ApiCall<ArrayList<FileChunk>> partsCall;
    private ApiCall<FileChunk> uploadPartCall;
    private ApiCall<Void> sessionCheckCall;

    /**
     * Zero-based index of the next part to send. It is reset in fetchSessionParts, set from the
     * server's part count when resuming, and incremented after each accepted part.
     */
    private int chunkIndex;
    /**
     * Running byte offset used to build each Content-Range header. contentRange advances it as
     * each part request is built.
     */
    private long bytesSent;
    /**
     * Size of the current record's file, set in fetchSessionParts and used to size the final part
     * and to fill the total in Content-Range.
     */
    private long fileSize;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters job) {

        try {

            // Any failure while reading the records lands in the outer catch, which ends the job
            // with no pending work.
            try (Realm realm = Realm.getDefaultInstance()) {

                RealmResults<EventRecord> jobs = realm.where(EventRecord.class).findAll();

                if (jobs.isEmpty()) {

                    hasPendingWork = false;

                } else {

                    // Parameters and flags are set before processNextUpload, because that call may
                    // finish the job immediately, for example when the first file has zero bytes
                    // and the queue holds nothing else.
                    jobParameters = job;
                    hasPendingWork = true;
                    // copyFromRealm detaches the results, so the list stays usable after this
                    // try-with-resources closes the Realm instance.
                    pendingUploads = realm.copyFromRealm(jobs);

                    // Build flavour check; only the prod flavour shows the progress notification
                    if ("dev".equals("prod")) {

                        notificationManager = NotificationManagerCompat.from(this);

                        if (notificationManager.areNotificationsEnabled()) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo_white);
                            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "Updates").setLargeIcon(largeIcon).setProgress(0, 0, true).setSmallIcon(R.drawable.ic_logo_white).setPriority(3).setContentTitle(this.getString(R.string.label_uploading_files)).setAutoCancel(false).setOngoing(true).setSound((Uri) null).setColor(ResourceUtils.getColor(this, R.color.colorIcon)).setOnlyAlertOnce(false);
                            notificationManager.notify(TaskUploadFilesJobService.logTag, 895, notification.build());
                        } else {
                            notificationManager = null;
                        }

                    }

                    this.processNextUpload();
                }

            }

        } catch (Exception ex) {
            hasPendingWork = false;
            if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                Log.e(logTag, ex.getMessage());
            }
            AppUtils.logException(ex);
        } finally {
            // Guarantees a non-null queue for processNextUpload even when the read failed or found
            // nothing.
            if (pendingUploads == null) {
                pendingUploads = ListUtils.newList();
            }
        }

        // true keeps the job alive until jobFinished is called. false, when there is nothing to do
        // or an error occurred, ends it at once.
        return hasPendingWork;
    }

    /**
     * Called once at start and again from every terminal callback branch. Each call either starts
     * the next record or, when the queue is empty, finishes the job with no reschedule.
     */
    private void processNextUpload() {

        if (pendingUploads == null || pendingUploads.size() == 0) {

            if (notificationManager != null) {
                notificationManager.cancel(TaskUploadFilesJobService.logTag, 895);
                notificationManager = null;
            }

            hasPendingWork = false;

            TaskUploadFilesJobService.this.jobFinished(jobParameters, false);

            return;
        }

        // Records are taken in the order the Realm query returned them. A record is removed from
        // the queue whether or not its upload later succeeds, so a failed record is retried only
        // on a later job run.
        EventRecord job = pendingUploads.remove(0);

        resumeUpload(job);
    }

    /**
     * The record's category holds its upload session. With no session, a new one is created. With
     * an expired session (current UTC time at or past expiresAt), the old one is cancelled without
     * a callback and a new one is created. Otherwise the upload resumes from the parts the server
     * reports.
     */
    private void resumeUpload(final EventRecord job) {

        if (job.getCategory() == null) {
            createUploadSession(job);
        } else {
            DateTime expiresAt = new DateTime(job.getCategory().getExpiresAt());
            if (DateTime.now(DateTimeZone.UTC).getMillis() >= expiresAt.getMillis()) {
                // The session has expired: drop it on the server and start a new one
                sessionCheckCall = MediaApi.cancelSession(this, job.getCategory().getId(), null);
                createUploadSession(job);
            } else {
                fetchSessionParts(job);
            }
        }
    }

    /**
     * Works out size, dimensions, MIME type, extension and name of the file behind the record's
     * checksum URI. It then asks the server for a session split into parts, and the response
     * continues in createSessionCallback.
     */
    private void createUploadSession(final EventRecord job) {

        // Measured into a local variable: the fileSize field is only set later, in
        // fetchSessionParts.
        long fileSize = UriUtils.getFileSize(getContentResolver(), Uri.parse( job.getChecksum() ));

        // When the resolver reports no size, the whole file is read to count its bytes. If that
        // also yields zero or fails, the record and its file are dropped and the queue moves on.
        if (fileSize == 0) {

            try {
                fileSize = UriUtils.readAllBytes(getContentResolver(), Uri.parse(job.getChecksum())).length;
            } catch (Exception e) {
                if( !TextUtils.isEmpty( e.getMessage() ) ) {
                    Log.e(TaskUploadFilesJobService.logTag, e.getMessage());
                }
            }

            if (fileSize == 0) {
                cleanupUpload(job);
                processNextUpload();
                return;
            }
        }

        MediaFile payload = new MediaFile();
        Uri uri = Uri.parse(job.getChecksum());

        try {

            // inJustDecodeBounds reads only the image header. Width and height are set only when
            // both come back positive, so non-image files are sent without dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");

            if (pfd != null) {

                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);

                if (options.outHeight > 0 && options.outWidth > 0) {
                    payload.setWidth((double) options.outWidth);
                    payload.setHeight((double) options.outHeight);
                }
                pfd.close();

            }

        } catch (Exception ex) {
            if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
            }
        }

        // The MIME type from the content resolver is preferred. A missing or blank value falls
        // back to one derived from the URI string.
        String mimType = UriUtils.getMimeType(this, uri);

        if (mimType == null || TextUtils.isEmpty(mimType.trim())) {
            mimType = UriUtils.getMimeTypeFromUrl(job.getChecksum());
        }

        payload.setMime(mimType);

        String extension = UriUtils.getFileExtension(getContentResolver(), uri);

        // Extension lookup falls through three sources in turn: the content resolver, the URI
        // string, then the MIME type. Blank values and a lone "." count as missing.
        if (extension == null || TextUtils.isEmpty(extension.trim()) || ".".equals(extension.trim())) {
            extension = UriUtils.getExtensionFromUrl(job.getChecksum());
        }

        if (extension == null || TextUtils.isEmpty(extension.trim()) || ".".equals(extension.trim())) {
            extension = UriUtils.getExtensionFromMimeType2(payload.getMime());
        }

        // The server is always sent an extension with a leading dot, so "jpg" becomes ".jpg".
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }

        // An empty path value means the display name from the resolver is used, truncated to 100
        // characters.
        if (TextUtils.isEmpty(job.getPath())) {
            payload.setFileName(UriUtils.getTruncatedFileName(getContentResolver(), Uri.parse(job.getChecksum()), 100));
        } else {
            payload.setFileName(job.getPath());
        }

        payload.setExtension(extension);
        payload.setFileSize(fileSize);
        payload.setFormat(job.getCount());
        payload.setLocation(job.getState());
        payload.setLocationId(job.getSize());

        // Split the file into parts: 5 MB parts above 50 MB, 2 MB parts (at least 10) above 2 MB,
        // 10 parts from 500 KB on and a single part below that
        int maxChunks = 1;

        if (fileSize > 50000000L) {
            maxChunks = (int) Math.ceil((double) fileSize / 5E06);
        } else if (fileSize > 2000000L) {
            maxChunks = (int) Math.ceil((double) fileSize / 2E06);
            if (maxChunks < 10)
                maxChunks = 10;
        } else if (fileSize >= 500000L) {
            maxChunks = 10;
        }

        // Example: 120,000,000 bytes gives ceil(24.0) = 24 parts of 5,000,000 bytes. 3,000,000
        // bytes gives ceil(1.5) = 2 parts, which is raised to 10, so 10 parts of 300,000 bytes.
        // Below 500,000 bytes there is one part of the whole file size.
        long maxChunkSize = (long) Math.floor((double) fileSize / (double) maxChunks);

        // Because the part size is floored, the remainder can exceed one part. For example,
        // 1,000,003 bytes in 10 parts gives a part size of 100,000 and a remainder of 1,000,003 −
        // 900,000 = 100,003. That is larger than one part, so an 11th part is added to carry the
        // last 3 bytes.
        long lastChunkSize = fileSize - ((maxChunks - 1) * maxChunkSize);

        if (lastChunkSize > maxChunkSize) {
            maxChunks++;
        }

        payload.setTotalParts(maxChunks);
        payload.setPartSize(maxChunkSize);

        createSessionCall = MediaApi.createSession(this, payload, createSessionCallback(job));
    }

    private ApiCallback<UploadSession> createSessionCallback(final EventRecord job) {
        return new ApiCallback<UploadSession>() {
            @Override
            public void onSuccess(Response<UploadSession> response) {

                // The new session is stored on the unmanaged record and then saved, so a later run
                // can resume this session instead of creating another.
                job.setCategory(response.body());

                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm db) {
                            db.insertOrUpdate(job);
                        }
                    });
                } catch (Exception ex) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
                    }
                    AppUtils.logException(ex);
                }

                // Runs even if saving failed, so the current run still uploads using the in-memory
                // session.
                fetchSessionParts(job);
            }

            @Override
            public void onError(SentireApiException ex, Response<UploadSession> response) {

                try {
                    if (response != null && response.errorBody() != null) {
                        String errMsg = response.errorBody().string();
                        Log.e(TaskUploadFilesJobService.logTag, "Create Upload Session Error - " + errMsg);
                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Create Upload Session Error - " + errMsg);
                    } else {
                        if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                            Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
                        }
                        AppUtils.logException(ex);
                    }
                }
                catch (Exception e) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, "Create Upload Session Error - " + ex.getMessage());
                    }
                    AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Create Upload Session Error - " + ex.getMessage());
                }

                // These client errors drop the record and its local file for good. Any other
                // failure, or no response at all, leaves the record stored for a later run.
                if (response != null && (response.code() == 400 || response.code() == 401 || response.code() == 403 || response.code() == 404)) {
                    TaskUploadFilesJobService.this.cleanupUpload(job);
                }

                TaskUploadFilesJobService.this.processNextUpload();
            }
        };
    }

    /**
     * Deletes the stored record with its session and parts, matching the "id" field against the
     * record's name value. It then deletes the local file when the URI belongs to the app's own
     * package and is not a temporary download. The file step sits in finally, so it runs even when
     * the database delete throws.
     */
    private void cleanupUpload(final EventRecord job) {

        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm db) {
                    EventRecord upload = db.where(EventRecord.class).equalTo("id", job.getName()).findFirst();

                    if (RealmObject.isValid(upload)) {

                        if (RealmObject.isValid(upload.getCategory())) {
                            RealmObject.deleteFromRealm(upload.getCategory());
                        }

                        upload.getChunks().deleteAllFromRealm();
                        RealmObject.deleteFromRealm(upload);
                    }
                }
            });
        } catch (Exception ex) {
            if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
            }
            AppUtils.logException(ex);
        } finally {
            // Files the app created itself are removed, except temporary downloads
            if( job.getChecksum().contains("com.garnoren" ) && !(job.getChecksum().contains("Download") && job.getChecksum().contains("Temp") ) ) {
                try {
                    Uri imageUri = Uri.parse(job.getChecksum());
                    // Any failure while deleting the file is ignored, so cleanup never stops the
                    // queue from moving on.
                    if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
                        File f = new File(imageUri.getPath());
                        f.delete();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Resets the progress counters and measures the file again into the fileSize field, with the
     * same zero-size fallback and drop as createUploadSession. With no stored parts it starts at
     * part 0. Otherwise it asks the server which parts it already holds before resuming.
     */
    private void fetchSessionParts(final EventRecord job) {

        chunkIndex = 0;
        bytesSent = 0;

        fileSize = UriUtils.getFileSize( getContentResolver(), Uri.parse( job.getChecksum() ) );

        if (fileSize == 0) {

            try {
                fileSize = UriUtils.readAllBytes(getContentResolver(), Uri.parse( job.getChecksum() )).length;
            } catch (Exception e) {
                if( !TextUtils.isEmpty( e.getMessage() ) ) {
                    Log.e(TaskUploadFilesJobService.logTag, e.getMessage());
                }
            }

            if (fileSize == 0) {
                cleanupUpload(job);
                processNextUpload();
                return;
            }
        }

        // Guards against records stored without a parts list, so the size check below cannot hit
        // null.
        if (job.getChunks() == null) {
            job.setChunks(ListUtils.newRealmList());
        }

        if (job.getChunks().size() == 0) {
            uploadChunk(job);
        } else {
            partsCall = MediaApi.getParts(this, job.getCategory().getId(), fetchPartsCallback(job));
        }
    }

    private ApiCallback<ArrayList<FileChunk>> fetchPartsCallback(final EventRecord job) {

        return new ApiCallback<ArrayList<FileChunk>>() {
            @Override
            public void onSuccess(Response<ArrayList<FileChunk>> response) {

                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm db) {
                            // Replaces the stored parts of the matching record with the server's
                            // list, so the database matches what the server holds.
                            List<FileChunk> parts = db.copyToRealmOrUpdate(response.body());
                            EventRecord record = db.where(EventRecord.class).equalTo("id", job.getName()).findFirst();

                            if (RealmObject.isValid(record)) {
                                record.getChunks().deleteAllFromRealm();
                                record.setChunks(ListUtils.newRealmList());
                                record.getChunks().addAll(parts);
                            }
                        }
                    });
                } catch (Exception ex) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
                    }
                    AppUtils.logException(ex);
                }

                // The in-memory record is updated separately, because it is an unmanaged copy that
                // the transaction above does not touch.
                job.getChunks().clear();
                job.getChunks().addAll(response.body());
                // Upload resumes at the part whose index equals the number of parts returned, so
                // those parts are taken to be the leading ones. Example: 3 parts with a part size
                // of 2,000,000 give chunkIndex 3 and bytesSent 6,000,000, so the next range starts
                // at byte 6,000,000.
                chunkIndex = job.getChunks().size();
                bytesSent = job.getCategory().getPartSize() * chunkIndex;
                uploadChunk(job);
            }

            @Override
            public void onError(SentireApiException ex, Response<ArrayList<FileChunk>> response) {

                try {
                    if (response != null && response.errorBody() != null) {
                        String errMsg = response.errorBody().string();
                        Log.e(TaskUploadFilesJobService.logTag, "Get Upload Session Parts Error - " + job.getCategory().getId() + " - " + errMsg);
                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Get Upload Session Parts Error - " + errMsg);
                    } else {

                        if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                            Log.e(TaskUploadFilesJobService.logTag, "Get Upload Session Parts Error - " + job.getCategory().getId() + " - " + ex.getMessage());
                        }

                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Get Upload Session Parts Error - " + ex.getMessage());
                    }
                } catch (Exception e) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, "Get Upload Session Parts Error - " + job.getCategory().getId() + " - " + ex.getMessage());
                    }
                    AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Get Upload Session Parts Error - " + job.getCategory().getId() + " - " + ex.getMessage());
                }

                // On failure the record is left as stored and the queue moves on. The next job run
                // tries this session again.
                TaskUploadFilesJobService.this.processNextUpload();
            }
        };
    }

    /**
     * Sends the part at chunkIndex, or commits the session once every part has been sent. It is
     * called again from uploadPartCallback after each accepted part, which makes it the loop over
     * all parts.
     */
    private void uploadChunk(final EventRecord job) {

        if (chunkIndex >= job.getCategory().getTotalParts()) {
            MediaApi.commitSession(this, job.getCategory().getId(), commitCallback(job));
            return;
        }

        byte[] builder = null;

        try {

            // readChunks is given a one-based part number, hence chunkIndex + 1, along with the
            // session's part size.
            byte[] contents = UriUtils.readChunks(getContentResolver(), Uri.parse(job.getChecksum()), chunkIndex + 1, (int) job.getCategory().getPartSize());

            // Example: 1,000,003 bytes in 11 parts of 100,000 bytes. The last part is 1,000,003 −
            // 10 × 100,000 = 3 bytes, so only the first 3 bytes of the buffer read are sent.
            if (chunkIndex == job.getCategory().getTotalParts() - 1) {
                // The last part only carries the remaining bytes
                int lastChunkSize = (int) (fileSize - (job.getCategory().getTotalParts() - 1) * job.getCategory().getPartSize());
                builder = new byte[lastChunkSize];
                System.arraycopy(contents, 0, builder, 0, lastChunkSize);
            } else {
                builder = contents;
            }

        } catch (Exception ex) {
            if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
            }
            AppUtils.logException(ex);
            // If the file cannot be read, the record stays stored and the job moves to the next
            // one.
            processNextUpload();
            return;
        }

        // contentRange is evaluated while this call's arguments are built, so bytesSent already
        // counts this part before the request is sent.
        uploadPartCall = MediaApi.uploadPart(this, job.getCategory().getId(), builder, contentRange(fileSize, builder.length), sha1Header(builder), uploadPartCallback(job));
    }

    private ApiCallback<Object> commitCallback(final EventRecord job) {
        return new ApiCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response) {

                // After a successful commit, the account or event the file belongs to is fetched
                // again, chosen by the record's state and size values. The local record and file
                // are then removed.
                fetchForType(job.getState(), job.getSize());

                cleanupUpload(job);

                processNextUpload();
            }

            @Override
            public void onError(SentireApiException ex, Response<Object> response) {

                try {
                    if (response != null && response.errorBody() != null) {

                        String errMsg = response.errorBody().string();
                        Log.e(TaskUploadFilesJobService.logTag, "Commit Upload Session Error - " + job.getCategory().getId() + " - " + errMsg);
                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Commit Upload Session Error - " + errMsg);
                    } else {

                        if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                            Log.e(TaskUploadFilesJobService.logTag, "Commit Upload Session Error - " + job.getCategory().getId() + " - " + ex.getMessage());
                        }

                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Commit Upload Session Error - " + ex.getMessage());
                    }
                } catch (Exception e) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, "Commit Upload Session Error - " + job.getCategory().getId() + " - " + ex.getMessage());
                    }
                    AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Commit Upload Session Error - " + job.getCategory().getId() + " - " + ex.getMessage());
                }

                if (response != null) {

                    // For 404 and 409 the session and its parts are removed but the record is kept
                    // with no session, so the next run creates a fresh session and uploads again.
                    // For 401 and 403 the record and file are dropped. For any other code the
                    // record stays as it is.
                    if (response.code() == 404 || response.code() == 409) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm db) {

                                    EventRecord upload = db.where(EventRecord.class).equalTo("id", job.getName()).findFirst();
                                    if (RealmObject.isValid(upload)) {
                                        upload.getChunks().deleteAllFromRealm();
                                        if (RealmObject.isValid(upload.getCategory())) {
                                            RealmObject.deleteFromRealm(upload.getCategory());
                                        }
                                        upload.setCategory((UploadSession) null);
                                        upload.setChunks(ListUtils.newRealmList());
                                    }

                                }
                            });

                        } catch (Exception ex2) {
                            if( !TextUtils.isEmpty( ex2.getMessage() ) ) {
                                Log.e(TaskUploadFilesJobService.logTag, ex2.getMessage());
                            }
                            AppUtils.logException(ex2);
                        }
                    } else if (response.code() == 403 || response.code() == 401) {
                        cleanupUpload(job);
                    }
                }

                TaskUploadFilesJobService.this.processNextUpload();
            }
        };
    }

    /**
     * Fire-and-forget refresh: type 0 reloads the account, and type 1 reloads the event with
     * targetId. Any other type does nothing. Results are written to Realm and are not awaited by
     * the upload flow.
     */
    private void fetchForType(int type, long targetId) {

        switch (type) {
            case 0:
                AccountsService.getAccountInfo(this, new ApiCallback<Account>() {
                    @Override
                    public void onSuccess(Response<Account> response) {
                        if (response.body() != null) {
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm db) {
                                        db.insertOrUpdate((RealmModel) response.body());
                                    }
                                });
                            } catch (Exception ex2) {
                                if( !TextUtils.isEmpty( ex2.getMessage() ) ) {
                                    Log.e(TaskUploadFilesJobService.logTag, ex2.getMessage());
                                }
                                AppUtils.logException(ex2);
                            }
                        }
                    }

                    @Override
                    public void onError(SentireApiException ex, Response<Account> response) {
                        AppUtils.logApiError(TaskUploadFilesJobService.logTag, response, ex);
                    }
                });
                break;
            case 1:
                EventsService.getEvent(this, targetId, new ApiCallback<Event>() {
                    @Override
                    public void onSuccess(Response<Event> response) {
                        if (response.body() != null) {
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm db) {
                                        db.insertOrUpdate((RealmModel) response.body());
                                    }
                                });
                            } catch (Exception ex2) {
                                if( !TextUtils.isEmpty( ex2.getMessage() ) ) {
                                    Log.e(TaskUploadFilesJobService.logTag, ex2.getMessage());
                                }
                                AppUtils.logException(ex2);
                            }
                        }
                    }

                    @Override
                    public void onError(SentireApiException ex, Response<Event> response) {
                        AppUtils.logApiError(TaskUploadFilesJobService.logTag, response, ex);
                    }
                });

                break;
            default:
                return;
        }
    }

    private ApiCallback<FileChunk> uploadPartCallback(final EventRecord job) {
        return new ApiCallback<FileChunk>() {
            @Override
            public void onSuccess(Response<FileChunk> response) {

                // The accepted part is added to the in-memory record and the processed count is
                // raised before saving. This keeps the stored part list in step with what the
                // server accepted, for resuming later.
                job.getChunks().add(response.body());
                UploadSession session = job.getCategory();
                session.setNumPartsProcessed(session.getNumPartsProcessed() + 1);
                // Advancing the index before calling uploadChunk moves the loop on to the next
                // part, or to the commit after the last one.
                chunkIndex++;

                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm db) {
                            db.insertOrUpdate(job);
                        }
                    });
                } catch (Exception ex) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, ex.getMessage());
                    }
                    AppUtils.logException(ex);
                }

                TaskUploadFilesJobService.this.uploadChunk(job);
            }

            @Override
            public void onError(SentireApiException ex, Response<FileChunk> response) {

                try {
                    if (response != null && response.errorBody() != null) {
                        String errMsg = response.errorBody().string();
                        Log.e(TaskUploadFilesJobService.logTag, "Upload Session Part Error - " + errMsg);
                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Upload Session Part Errors - " + errMsg);
                    } else {

                        if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                            Log.e(TaskUploadFilesJobService.logTag, "Upload Session Part Error - " +  ex.getMessage());
                        }

                        AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Upload Session Part Error - " + ex.getMessage());
                    }
                } catch (Exception e) {
                    if( !TextUtils.isEmpty( ex.getMessage() ) ) {
                        Log.e(TaskUploadFilesJobService.logTag, "Upload Session Part Error - " +  ex.getMessage());
                    }
                    AppUtils.logMessage(Log.ERROR, TaskUploadFilesJobService.logTag, "Upload Session Part Error - " + ex.getMessage());
                }

                // A 404 means the session is gone: it is cleared from the stored record so the
                // next run starts a new session. Other errors keep the session for a resume.
                // Either way the rest of this record's parts are not sent in this run.
                if (response != null && response.code() == 404) {
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm db) {

                                EventRecord upload = db.where(EventRecord.class).equalTo("id", job.getName()).findFirst();

                                if (RealmObject.isValid(upload)) {
                                    if (RealmObject.isValid(upload.getCategory())) {
                                        RealmObject.deleteFromRealm(upload.getCategory());
                                    }
                                    upload.getChunks().deleteAllFromRealm();
                                    upload.setCategory((UploadSession) null);
                                    upload.setChunks(ListUtils.newRealmList());
                                }
                            }
                        });

                    } catch (Exception ex2) {
                        if( !TextUtils.isEmpty( ex2.getMessage() ) ) {
                            Log.e(TaskUploadFilesJobService.logTag, ex2.getMessage());
                        }
                        AppUtils.logException(ex2);
                    }
                }

                TaskUploadFilesJobService.this.processNextUpload();
            }
        };
    }

    /**
     * Builds an inclusive byte range and advances bytesSent by the part's length, so it must be
     * called exactly once per part, in part order. Example: bytesSent 0, a 300,000-byte part and
     * 3,000,000 bytes in total give "bytes 0-299999/3000000", and bytesSent becomes 300,000.
     */
    private String contentRange(long totalBytes, long chunkLength) {
        String value = String.format(Locale.ENGLISH, "bytes %1$d-%2$d/%3$d", bytesSent, bytesSent + (chunkLength - 1), totalBytes);
        bytesSent += chunkLength;
        return value;
    }

    /**
     * Header value holding the hex SHA-1 digest of exactly the bytes being sent, including a
     * trimmed last part.
     */
    private String sha1Header(byte[] bytes) {
        return String.format(Locale.ENGLISH, "sha1=%1$s", HashUtils.sha1Hex(bytes));
    }

    /**
     * Called when the system stops the job early. It removes the progress notification and cancels
     * the four stored requests. The return value asks for a reschedule only when uploads were
     * still in progress.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        if (notificationManager != null) {
            notificationManager.cancel(TaskUploadFilesJobService.logTag, 895);
            notificationManager = null;
        }

        if (createSessionCall != null) {
            createSessionCall.cancel();
        }

        if (partsCall != null) {
            partsCall.cancel();
        }

        if (uploadPartCall != null) {
            uploadPartCall.cancel();
        }

        if (sessionCheckCall != null) {
            sessionCheckCall.cancel();
        }

        return hasPendingWork;
    }
}
