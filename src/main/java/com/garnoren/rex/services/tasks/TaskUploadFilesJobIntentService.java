/*
 * Uploads the file behind each stored EventRecord to a remote upload session in numbered parts,
 * and keeps progress in Realm so that a later run can resume. onHandleWork copies every record out
 * of Realm into pendingItems, and startNextUpload takes them one at a time from the front.
 * startUpload creates a new session when there is none or it has expired; otherwise resumeUpload
 * either starts at part 1 or asks the server which parts it already holds. uploadNextChunk sends
 * one part with a range and hash header, and each part's success callback calls it again until the
 * part count reaches the session total, and then it commits. Each error path, missing-file path
 * and commit outcome ends in startNextUpload, so the queue drains in order, while totalBytes,
 * uploadedBytes and uploadedPartCount describe only the current item.
 */
package com.garnoren.rex.services.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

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

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

/**
 * JobIntentService runs onHandleWork on a background thread. The fields below are instance state
 * shared by that method and by every callback of the current upload chain.
 */
public class TaskUploadFilesJobIntentService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1004;

    /**
     * Also used as the notification tag, so notify and cancel must pass it together with the same
     * id to refer to the same notification.
     */
    public static final String TAG = "TaskUploadFilesJobIntentService";

    /**
     * Non-null only while a progress notification is showing. startNextUpload and
     * onStopCurrentWork check it for null before cancelling and then clear it.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Handles to the most recent call of each kind, kept so that onStopCurrentWork can cancel
     * them. Each new assignment replaces the previous handle, so only the latest call of a kind
     * can be cancelled.
     */
    private ApiCall<UploadSession> sessionCall;
    private ApiCall<ArrayList<FileChunk>> partsCall;
    private ApiCall<FileChunk> partCall;
    private ApiCall<Void> commitCall;

    /**
     * Detached copies of the stored records, used as a queue that is taken from the front. Changes
     * made to these copies reach the database only through explicit insertOrUpdate calls.
     */
    private List<EventRecord> pendingItems;
    /**
     * Returned by onStopCurrentWork. It is true from the moment records are found until the queue
     * empties or loading fails.
     */
    private boolean hasWork = false;

    /**
     * File size of the item being uploaded, set in resumeUpload. It is used as the range total and
     * to size the last part.
     */
    private long totalBytes;
    /**
     * Start offset of the next part's byte range. contentRange advances it as a side effect, and
     * resumeUpload resets it for each item.
     */
    private long uploadedBytes;
    /**
     * Count of parts done for the current item. It is also the zero-based index of the next part,
     * which is why readChunks receives uploadedPartCount + 1.
     */
    private int uploadedPartCount;

    /**
     * The intent carries no extras, because all work is read from Realm. Enqueuing again only
     * triggers another scan of the stored records.
     */
    public static void enqueue(Context context) {
        enqueueWork(context, TaskUploadFilesJobIntentService.class, JOB_ID, new Intent(context, TaskUploadFilesJobIntentService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Load pending items.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Takes every EventRecord without a filter. Any record left behind by a failed item is
            // therefore picked up again on the next run.
            RealmResults<EventRecord> records = realm.where(EventRecord.class).findAll();
            if (records.isEmpty()) {
                hasWork = false;
            }
            else {
                hasWork = true;
                // copyFromRealm returns unmanaged objects. They stay usable after this Realm
                // instance closes at the end of the try, which matters because the upload
                // callbacks use them later.
                pendingItems = realm.copyFromRealm(records);

                if ("dev".equals("prod")) {
                    notificationManager = NotificationManagerCompat.from(this);
                    if (notificationManager.areNotificationsEnabled()) {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_white);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Updates")
                                .setLargeIcon(icon)
                                .setProgress(0, 0, true)
                                .setSmallIcon(R.drawable.ic_logo_white)
                                .setPriority(3)
                                .setContentTitle(getString(R.string.label_uploading_files))
                                .setAutoCancel(false)
                                .setOngoing(true)
                                .setSound((Uri) null)
                                .setColor(ResourceUtils.getColor(this, R.color.colorIcon))
                                .setOnlyAlertOnce(false);
                        notificationManager.notify(TAG, 895, builder.build());
                    }
                    else {
                        notificationManager = null;
                    }
                }
                // Starts the chain for the first item. The rest of the queue is advanced from the
                // callbacks, not from this method.
                startNextUpload();
            }
        }
        catch (Exception ex) {
            // Any failure while loading clears hasWork, so a later stop does not ask for the job
            // to be rescheduled.
            hasWork = false;
            if (!TextUtils.isEmpty(ex.getMessage())) {
                Log.e(TAG, ex.getMessage());
            }
            AppUtils.logException(ex);
        }
        finally {
            // Leaves pendingItems as an empty list rather than null when loading failed or found
            // nothing.
            if (pendingItems == null) {
                pendingItems = ListUtils.newList();
            }
        }
    }

    private void startNextUpload() {
        if (pendingItems == null || pendingItems.size() == 0) {

            if (notificationManager != null) {
                notificationManager.cancel(TAG, 895);
                notificationManager = null;
            }

            // An empty queue means this run is finished. Clearing the flag makes onStopCurrentWork
            // report that no work remains.
            hasWork = false;
        }
        else {
            /*
             * First check if this category exists and if it has expired.
             * If it has, we need to recreate it.
             *
             * If category expired, cancel the session and create a new one.
             */
            EventRecord item = pendingItems.remove(0);
            // The item leaves the queue before its upload starts, so a failure does not retry it
            // in this run. Its stored record stays in Realm unless a path below deletes it.
            startUpload(item);
        }
    }

    /**
     * Starts the upload process for a specific item.
     * If needed, it will recreate the upload session.
     *
     * @param item the item to upload
     */
    private void startUpload(final EventRecord item) {

        if (item.getCategory() == null) {
            createUploadSession(item);
        }
        else {
            // The stored expiry is turned into epoch milliseconds and compared with the current
            // time. An expiry exactly equal to now already counts as expired because of the >=.
            DateTime date = new DateTime(item.getCategory().getExpiresAt());
            if (DateTime.now(DateTimeZone.UTC).getMillis() >= date.getMillis()) {
                // The old session is cancelled with a null callback, so its outcome is ignored,
                // and a new session is created at once.
                commitCall = MediaApi.cancelSession(this, item.getCategory().getId(), null);
                createUploadSession(item);
            }
            else {
                // A session that has not expired is reused, together with any parts the server
                // already holds.
                resumeUpload(item);
            }
        }
    }

    private void createUploadSession(final EventRecord item) {

        // The checksum string is parsed as a content URI and used as the file's location. When the
        // resolver reports size 0, the fallback reads the whole file into memory just to count its
        // bytes.
        long fileSize = UriUtils.getFileSize(getContentResolver(), Uri.parse(item.getChecksum()));
        if (fileSize == 0) {
            try {
                fileSize = UriUtils.readAllBytes(getContentResolver(), Uri.parse(item.getChecksum())).length;
            }
            catch (Exception ex) {
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    Log.e(TAG, ex.getMessage());
                }
            }

            // A size that is still 0 means the file could not be read or is empty. The record and
            // any app-local copy are removed instead of uploading nothing.
            if (fileSize == 0) {
                // The file is missing or empty.
                // Let's delete the database item and jump to the next
                deleteUploadFiles(item);
                startNextUpload();
                return;
            }
        }

        MediaFile mediaFile = new MediaFile();
        Uri uri = Uri.parse(item.getChecksum());
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header, without decoding pixels. For content
            // that is not an image the out dimensions are not positive, so width and height stay
            // unset.
            options.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                if (options.outHeight > 0 && options.outWidth > 0) {
                    mediaFile.setWidth((double) options.outWidth);
                    mediaFile.setHeight((double) options.outHeight);
                }
                parcelFileDescriptor.close();
            }
        }
        catch (Exception ex) {
            if (!TextUtils.isEmpty(ex.getMessage())) {
                Log.e(TAG, ex.getMessage());
            }
        }

        // Falls back to a MIME type guessed from the URI string when the resolver gives none or
        // only blanks.
        String mimeType = UriUtils.getMimeType(this, uri);
        if (mimeType == null || TextUtils.isEmpty(mimeType.trim())) {
            mimeType = UriUtils.getMimeTypeFromUrl(item.getChecksum());
        }
        mediaFile.setMime(mimeType);

        // Extension lookup goes through three sources in turn: the resolver, then the URI string,
        // then the MIME type. A blank result or a bare "." counts as missing at each step.
        String extension = UriUtils.getFileExtension(getContentResolver(), uri);
        if (extension == null || TextUtils.isEmpty(extension.trim()) || ".".equals(extension.trim())) {
            extension = UriUtils.getExtensionFromUrl(item.getChecksum());
        }
        if (extension == null || TextUtils.isEmpty(extension.trim()) || ".".equals(extension.trim())) {
            extension = UriUtils.getExtensionFromMimeType2(mediaFile.getMime());
        }
        // Normalizes to a leading dot, for example "jpg" becomes ".jpg", while ".jpg" is left as
        // it is.
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }

        // Without a stored file name, derive one from the URI, truncated to 100 characters.
        if (TextUtils.isEmpty(item.getPath())) {
            mediaFile.setFileName(UriUtils.getTruncatedFileName(getContentResolver(), Uri.parse(item.getChecksum()), 100));
        }
        else {
            mediaFile.setFileName(item.getPath());
        }

        mediaFile.setExtension(extension);
        mediaFile.setFileSize(fileSize);
        // The count, state and size fields of the record are sent as format, location and location
        // id.
        mediaFile.setFormat(item.getCount());
        mediaFile.setLocation(item.getState());
        mediaFile.setLocationId(item.getSize());

        // Chooses the part count by size tier. 120,000,000 bytes gives ceil(120M/5M) = 24 parts.
        // 3,000,000 gives ceil(1.5) = 2, raised to the minimum of 10. Sizes from 500,000 through
        // 2,000,000 get 10 parts, and anything under 500,000 is sent as a single part.
        int totalPartCount;
        if (fileSize > 50000000) {
            totalPartCount = (int) Math.ceil((double) fileSize / 5000000);
        }
        else if (fileSize > 2000000) {
            totalPartCount = (int) Math.ceil((double) fileSize / 2000000);
            totalPartCount = totalPartCount < 10 ? 10 : totalPartCount;
        }
        else if (fileSize < 500000) {
            totalPartCount = 1;
        }
        else {
            totalPartCount = 10;
        }
        // Every part except the last has floor(fileSize / parts) bytes, and the last takes the
        // remnant. For 1,000,003 bytes in 10 parts, partBytes is 100,000 and the remnant is
        // 100,003. Because the remnant exceeds partBytes, an 11th part is added, which then
        // carries the final 3 bytes.
        long partBytes = (long) Math.floor((double) fileSize / totalPartCount);
        long remnant = fileSize - ((totalPartCount - 1) * partBytes);
        totalPartCount = remnant > partBytes ? totalPartCount + 1 : totalPartCount;

        mediaFile.setTotalParts(totalPartCount);
        mediaFile.setPartSize(partBytes);

        // Sends the size, part count and part size computed above. The reply is handled by
        // createSessionCallback, which continues the chain.
        sessionCall = MediaApi.createSession(this, mediaFile, createSessionCallback(item));
    }

    private ApiCallback<UploadSession> createSessionCallback(final EventRecord item) {
        return new ApiCallback<UploadSession>() {
            @Override
            public void onSuccess(Response<UploadSession> response) {
                // Stores the session on the detached item and writes the whole item back. A later
                // run can then resume this session instead of creating another one.
                item.setCategory(response.body());
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insertOrUpdate(item);
                        }
                    });
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        Log.e(TAG, ex.getMessage());
                    }
                    AppUtils.logException(ex);
                }

                // Resumes even when persisting failed, since the in-memory item already holds the
                // session.
                resumeUpload(item);
            }

            @Override
            public void onError(SentireApiException error, Response<UploadSession> response) {
                try {
                    if (response != null && response.errorBody() != null) {
                        // Reading the error body can throw. The catch below then logs the
                        // exception's message instead.
                        String errorMessage = response.errorBody().string();
                        Log.e(TAG, "Create Upload Session Error - " + errorMessage);
                        AppUtils.log(Log.ERROR, TAG, "Create Upload Session Error - " + errorMessage);
                    }
                    else {
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            Log.e(TAG, error.getMessage());
                        }
                        AppUtils.logException(error);
                    }
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        Log.e(TAG, "Create Upload Session Error - " + error.getMessage());
                    }
                    AppUtils.log(Log.ERROR, TAG, "Create Upload Session Error - " + error.getMessage());
                }

                // These statuses are treated as permanent, so the record and any app-local file
                // are removed. With any other status or no response, the record stays for a later
                // run.
                if (response != null && (response.code() == 400 || response.code() == 401 || response.code() == 403 || response.code() == 404)) {
                    deleteUploadFiles(item);
                }

                // Start next upload
                startNextUpload();
            }
        };
    }

    /**
     * Looks up the managed record whose "id" equals the item's name, then deletes its session, its
     * chunk objects and the record itself in a single transaction.
     */
    private void deleteUploadFiles(final EventRecord item) {
        // Delete the database records
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    EventRecord model = realm.where(EventRecord.class).equalTo("id", item.getName()).findFirst();
                    if (RealmObject.isValid(model)) {
                        // Delete category
                        if (RealmObject.isValid(model.getCategory())) {
                            RealmObject.deleteFromRealm(model.getCategory());
                        }
                        // deleteAllFromRealm removes the chunk objects themselves, not only the
                        // links to them.
                        model.getChunks().deleteAllFromRealm();
                        RealmObject.deleteFromRealm(model);
                    }
                }
            });
        }
        catch (Exception ex) {

            if (!TextUtils.isEmpty(ex.getMessage())) {
                Log.e(TAG, ex.getMessage());
            }
            AppUtils.logException(ex);
        }
        finally {
            /*
             * Delete the local file if it lives in the app's own storage,
             * unless its path contains both "Download" and "Temp".
             */
            String temp = item.getChecksum();
            // Only paths containing "com.garnoren" are candidates for deletion, so files from
            // other apps are never removed here.
            if (temp.contains("com.garnoren")) {
                if (!temp.contains("Download") || !temp.contains("Temp")) {
                    try {
                        Uri tempUri = Uri.parse(item.getChecksum());
                        if (tempUri != null && !TextUtils.isEmpty(tempUri.getPath())) {
                            // The File is built from the URI's path component. The boolean result
                            // of delete is ignored and any exception is swallowed.
                            File tempFile = new File(tempUri.getPath());
                            tempFile.delete();
                        }
                    }
                    catch (Exception ignored) {}
                }
            }
        }
    }

    private void resumeUpload(final EventRecord item) {
        // Progress fields are shared by all items, so they are reset before each resume.
        // getPartsCallback may then raise them to match the server.
        uploadedPartCount = 0;
        uploadedBytes = 0;
        totalBytes = UriUtils.getFileSize(getContentResolver(), Uri.parse(item.getChecksum()));

        if (totalBytes == 0) {
            try {
                totalBytes = UriUtils.readAllBytes(getContentResolver(), Uri.parse(item.getChecksum())).length;
            }
            catch (Exception ex) {
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    Log.e(TAG, ex.getMessage());
                }
            }

            // Same missing-file handling as in createUploadSession. A file that vanished after its
            // session was created is dropped here.
            if (totalBytes == 0) {
                // The file is missing or empty.
                // Let's delete the database item and jump to the next
                deleteUploadFiles(item);
                startNextUpload();
                return;
            }
        }

        // A record that has never uploaded a part may have no chunk list yet. Creating one here
        // lets partUploadCallback append to it.
        if (item.getChunks() == null) {
            item.setChunks(ListUtils.newRealmList());
        }

        // With no local chunks the upload starts at part 1 without asking the server. Otherwise
        // the server's list of received parts becomes the source of truth.
        if (item.getChunks().size() == 0) {
            uploadNextChunk(item);
        }
        else {
            partsCall = MediaApi.getParts(this, item.getCategory().getId(), getPartsCallback(item));
        }
    }

    private ApiCallback<ArrayList<FileChunk>> getPartsCallback(final EventRecord item) {
        return new ApiCallback<ArrayList<FileChunk>>() {
            @Override
            public void onSuccess(Response<ArrayList<FileChunk>> response) {

                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Inside one transaction, the server's parts are stored or updated and
                            // then replace the record's chunk list, after the old chunk objects
                            // are deleted.
                            List<FileChunk> chunks = realm.copyToRealmOrUpdate(response.body(), new ImportFlag[0]);
                            EventRecord record = realm.where(EventRecord.class).equalTo("id", item.getName()).findFirst();
                            if (RealmObject.isValid(record)) {
                                record.getChunks().deleteAllFromRealm();
                                record.setChunks(ListUtils.newRealmList());
                                record.getChunks().addAll(chunks);
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        Log.e(TAG, ex.getMessage());
                    }
                    AppUtils.logException(ex);
                }

                // Mirrors the same list on the detached item, so later insertOrUpdate calls write
                // the server's view and not the stale one.
                item.getChunks().clear();
                item.getChunks().addAll(response.body());

                // Derives progress from the count alone, so the received parts are taken to be the
                // first N in order. With a part size of 100,000 and 3 parts on the server, the
                // next part is number 4 and its range starts at 300,000.
                uploadedPartCount = item.getChunks().size();
                uploadedBytes = item.getCategory().getPartSize() * uploadedPartCount;

                uploadNextChunk(item);
            }

            @Override
            public void onError(SentireApiException error, Response<ArrayList<FileChunk>> response) {
                try {
                    if (response != null && response.errorBody() != null) {
                        String errorMessage = response.errorBody().string();
                        Log.e(TAG, "Get Upload Session Parts Error - " + item.getCategory().getId() + " - " + errorMessage);
                        AppUtils.log(Log.ERROR, TAG, "Get Upload Session Parts Error - " + errorMessage);
                    }
                    else {
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            Log.e(TAG, "Get Upload Session Parts Error - " + item.getCategory().getId() + " - " + error.getMessage());
                        }
                        AppUtils.log(Log.ERROR, TAG, "Get Upload Session Parts Error - " + error.getMessage());
                    }
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        Log.e(TAG, "Get Upload Session Parts Error - " + item.getCategory().getId() + " - " + error.getMessage());
                    }
                    AppUtils.log(Log.ERROR, TAG, "Get Upload Session Parts Error - " + item.getCategory().getId() + " - " + error.getMessage());
                }

                // Start next upload
                startNextUpload();
            }
        };
    }

    private void uploadNextChunk(final EventRecord item) {

        // Once every planned part is uploaded, the session is committed instead of reading more
        // data.
        if (uploadedPartCount >= item.getCategory().getTotalParts()) {
            MediaApi.commitSession(this, item.getCategory().getId(), commitCallback(item));
        }
        else {

            byte[] buffer;
            try {
                // Part numbers passed to readChunks are 1-based, with the configured part size as
                // the chunk length.
                buffer = UriUtils.readChunks(getContentResolver(), Uri.parse(item.getChecksum()), uploadedPartCount + 1, (int) item.getCategory().getPartSize());
                // The last part is cut to the exact remnant. In the 1,000,003-byte example with 11
                // parts of 100,000, it becomes 1,000,003 − 10 × 100,000 = 3 bytes.
                if (uploadedPartCount == item.getCategory().getTotalParts() - 1) {
                    // Nail down the last buffer
                    int finalSize = (int) (totalBytes - ((item.getCategory().getTotalParts() - 1) * item.getCategory().getPartSize()));
                    byte[] exactBytes = new byte[finalSize];
                    System.arraycopy(buffer, 0, exactBytes, 0, finalSize);
                    buffer = exactBytes;
                }
            }
            catch (Exception ex) {
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    Log.e(TAG, ex.getMessage());
                }
                AppUtils.logException(ex);

                // Start next upload
                startNextUpload();
                return;
            }

            // contentRange advances uploadedBytes while the arguments are evaluated. It must
            // therefore run exactly once for each part sent, and before the next part is read.
            partCall = MediaApi.uploadPart(this, item.getCategory().getId(), buffer, contentRange(totalBytes, buffer.length), sha1Header(buffer), partUploadCallback(item));
        }
    }

    private ApiCallback<Object> commitCallback(final EventRecord item) {
        return new ApiCallback<Object>() {

            @Override
            public void onSuccess(Response<Object> response) {
                // Refreshes related data chosen by the record's state and size before the record
                // is deleted. That refresh does not hold up the queue.
                dispatchRequest(item.getState(), item.getSize());

                // A committed upload needs no resume data, so the record, its session, its chunks
                // and any app-local file are all removed.
                deleteUploadFiles(item);

                // Start next upload
                startNextUpload();
            }

            @Override
            public void onError(SentireApiException error, Response<Object> response) {
                try {
                    if (response != null && response.errorBody() != null) {
                        String errorMessage = response.errorBody().string();
                        Log.e(TAG, "Commit Upload Session Error - " + item.getCategory().getId() + " - " + errorMessage);
                        AppUtils.log(Log.ERROR, TAG, "Commit Upload Session Error - " + errorMessage);
                    }
                    else {
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            Log.e(TAG, "Commit Upload Session Error - " + item.getCategory().getId() + " - " + error.getMessage());
                        }
                        AppUtils.log(Log.ERROR, TAG, "Commit Upload Session Error - " + error.getMessage());
                    }
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        Log.e(TAG, "Commit Upload Session Error - " + item.getCategory().getId() + " - " + error.getMessage());
                    }
                    AppUtils.log(Log.ERROR, TAG, "Commit Upload Session Error - " + item.getCategory().getId() + " - " + error.getMessage());
                }

                if (response != null) {
                    // 404 and 409 discard the session and its chunks but keep the record. On the
                    // next run startUpload finds no session and creates a new one.
                    if (response.code() == 404 || response.code() == 409) {
                        // Reset the upload session of the record
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    EventRecord model = realm.where(EventRecord.class).equalTo("id", item.getName()).findFirst();
                                    if (RealmObject.isValid(model)) {
                                        model.getChunks().deleteAllFromRealm();
                                        // Delete category
                                        if (RealmObject.isValid(model.getCategory())) {
                                            RealmObject.deleteFromRealm(model.getCategory());
                                        }
                                        // Reset category and chunks
                                        model.setCategory((UploadSession) null);
                                        model.setChunks(ListUtils.newRealmList());
                                    }
                                }
                            });
                        }
                        catch (Exception ex) {

                            if (!TextUtils.isEmpty(ex.getMessage())) {
                                Log.e(TAG, ex.getMessage());
                            }
                            AppUtils.logException(ex);
                        }
                    }
                    else if (response.code() == 403 || response.code() == 401) {
                        deleteUploadFiles(item);
                    }
                }

                // Start next upload
                startNextUpload();
            }
        };
    }

    /**
     * requestId comes from the record's state: 0 refreshes the account and 1 fetches the event
     * with eventId. Other values do nothing. Results are written to Realm, and errors are only
     * logged.
     */
    private void dispatchRequest(int requestId, long eventId) {
        switch (requestId) {
            case 0:
                AccountsService.getAccountInfo(this, new ApiCallback<Account>() {
                    @Override
                    public void onSuccess(Response<Account> response) {
                        if (response.body() != null) {
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(response.body());
                                    }
                                });
                            }
                            catch (Exception ex) {

                                if (!TextUtils.isEmpty(ex.getMessage())) {
                                    Log.e(TAG, ex.getMessage());
                                }
                                AppUtils.logException(ex);
                            }
                        }
                    }

                    @Override
                    public void onError(SentireApiException error, Response<Account> response) {
                        AppUtils.logApiError(TAG, response, error);
                    }
                });
                break;
            case 1:
                EventsService.getEvent(this, eventId, new ApiCallback<Event>() {
                    @Override
                    public void onSuccess(Response<Event> response) {
                        if (response.body() != null) {
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(response.body());
                                    }
                                });
                            }
                            catch (Exception ex) {

                                if (!TextUtils.isEmpty(ex.getMessage())) {
                                    Log.e(TAG, ex.getMessage());
                                }
                                AppUtils.logException(ex);
                            }
                        }
                    }

                    @Override
                    public void onError(SentireApiException error, Response<Event> response) {
                        AppUtils.logApiError(TAG, response, error);
                    }
                });
                break;
            default:
                break;
        }
    }

    private ApiCallback<FileChunk> partUploadCallback(final EventRecord item) {
        return new ApiCallback<FileChunk>() {
            @Override
            public void onSuccess(Response<FileChunk> response) {

                // Appends the server's record of the part and bumps the session's processed count.
                // uploadedBytes was already advanced when the range header was built.
                item.getChunks().add(response.body());
                item.getCategory().setNumPartsProcessed(item.getCategory().getNumPartsProcessed() + 1);

                uploadedPartCount++;

                // The item is persisted after every part, so an interrupted upload can resume from
                // its stored chunks.
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insertOrUpdate(item);
                        }
                    });
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        Log.e(TAG, ex.getMessage());
                    }
                    AppUtils.logException(ex);
                }

                uploadNextChunk(item);
            }

            @Override
            public void onError(SentireApiException error, Response<FileChunk> response) {
                try {

                    if (response != null && response.errorBody() != null) {
                        String errorMessage = response.errorBody().string();
                        Log.e(TAG, "Upload Session Part Error - " + errorMessage);
                        AppUtils.log(Log.ERROR, TAG, "Upload Session Part Errors - " + errorMessage);
                    }
                    else {
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            Log.e(TAG, "Upload Session Part Error - " + error.getMessage());
                        }
                        AppUtils.log(Log.ERROR, TAG, "Upload Session Part Error - " + error.getMessage());
                    }
                }
                catch (Exception ex) {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        Log.e(TAG, "Upload Session Part Error - " + error.getMessage());
                    }
                    AppUtils.log(Log.ERROR, TAG, "Upload Session Part Error - " + error.getMessage());
                }

                // Only a 404 resets the session and its chunks, so the next run starts over. Other
                // failures keep the session, and the next run resumes through getParts.
                if (response != null && response.code() == 404) {
                    // Reset the upload session of the record
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                EventRecord model = realm.where(EventRecord.class).equalTo("id", item.getName()).findFirst();
                                if (RealmObject.isValid(model)) {
                                    // Delete category
                                    if (RealmObject.isValid(model.getCategory())) {
                                        RealmObject.deleteFromRealm(model.getCategory());
                                    }
                                    model.getChunks().deleteAllFromRealm();
                                    // Reset category and chunks
                                    model.setCategory((UploadSession) null);
                                    model.setChunks(ListUtils.newRealmList());
                                }
                            }
                        });
                    }
                    catch (Exception ex) {

                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            Log.e(TAG, ex.getMessage());
                        }
                        AppUtils.logException(ex);
                    }
                }

                // Start next upload
                startNextUpload();
            }
        };
    }

    /**
     * The range end is inclusive. With uploadedBytes at 300,000, a 100,000-byte part and a total
     * of 1,000,003, the result is "bytes 300000-399999/1000003", and uploadedBytes becomes
     * 400,000.
     */
    private String contentRange(long total, long partLength) {
        long end = uploadedBytes + (partLength - 1);
        String range = String.format(Locale.ENGLISH, "bytes %1$d-%2$d/%3$d", uploadedBytes, end, total);
        uploadedBytes += partLength;
        return range;
    }

    /**
     * Hashes exactly the bytes being sent, including a trimmed last part, and formats the hex
     * digest as "sha1=<hex>".
     */
    private String sha1Header(byte[] data) {
        String sha1Hash = HashUtils.sha1Hex(data);
        return String.format(Locale.ENGLISH, "sha1=%1$s", sha1Hash);
    }

    /**
     * Called when the system stops the job. It cancels the notification and any held calls, each
     * of which may still be null if its step never ran.
     */
    @Override
    public boolean onStopCurrentWork() {

        if (notificationManager != null) {
            notificationManager.cancel(TAG, 895);
            notificationManager = null;
        }

        if (sessionCall != null) {
            sessionCall.cancel();
        }

        if (partsCall != null) {
            partsCall.cancel();
        }

        if (partCall != null) {
            partCall.cancel();
        }

        if (commitCall != null) {
            commitCall.cancel();
        }

        // Returning true asks JobIntentService to reschedule the work. The value is true only
        // while records are still being processed.
        return hasWork;
    }
}
