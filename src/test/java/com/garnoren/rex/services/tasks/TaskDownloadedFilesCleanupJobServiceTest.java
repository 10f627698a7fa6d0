/*
 * Checks that the downloaded-files cleanup deletes cached records whose expiry lies more than
 * thirty days back, together with their files, and keeps newer ones. The test writes two small
 * files and stores a CachedRecord for each, with expiries 31 and 29 days ago. It then schedules
 * the job through a FirebaseJobDispatcher and builds the service from the intent that scheduling
 * started, so the service runs as the dispatcher would launch it.
 */
package com.garnoren.rex.services.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.api.models.upload.CachedRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDownloadedFilesCleanupJobServiceTest {

    /**
     * Writes three bytes so the file exists on disk, then builds an unmanaged record pointing at
     * it. The record is stored only when the caller inserts it.
     */
    private static CachedRecord record(File file, DateTime expiry) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        CachedRecord record = new CachedRecord();
        // As TaskTrackDownloadedFilesJobService stores it: the file's URI.
        record.setUrl(Uri.fromFile(file).toString());
        // The expiry is stored as the java.util.Date of the given UTC moment.
        record.realmSet$expiresAt(expiry.toDate());
        return record;
    }

    @Test
    public void recordsPastThirtyDaysGoWithTheirFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Realm must be initialised and configured before the records are inserted and before the
        // service opens it.
        Realm.init(app);
        RealmInitializer.initRealm(app);
        File oldFile = new File(app.getFilesDir(), "old.jpg");
        File newFile = new File(app.getFilesDir(), "new.jpg");
        CachedRecord old = record(oldFile, DateTime.now(DateTimeZone.UTC).minusDays(31));
        CachedRecord recent = record(newFile, DateTime.now(DateTimeZone.UTC).minusDays(29));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.insertOrUpdate(old);
                r.insertOrUpdate(recent);
            });
        }

        TaskDownloadedFilesCleanupJobService.schedule(new FirebaseJobDispatcher(new GooglePlayDriver(app)));
        // Takes the intent the dispatcher started and runs the service's onCreate and
        // onStartCommand with it. The checks follow with no wait, so the cleanup must have
        // finished within that call.
        Robolectric.buildService(TaskDownloadedFilesCleanupJobService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        assertFalse(oldFile.exists());
        assertTrue(newFile.exists());
        try (Realm realm = Realm.getDefaultInstance()) {
            List<CachedRecord> left = realm.where(CachedRecord.class).findAll();
            // Exactly one record may remain: the 29-day one, matched by the file URI it stores.
            assertEquals(1, left.size());
            assertEquals(Uri.fromFile(newFile).toString(), left.get(0).getUrl());
        }
    }
}
