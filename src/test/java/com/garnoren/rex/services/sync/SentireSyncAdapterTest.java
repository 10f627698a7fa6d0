/*
 * Drives one full sync pass the way the system would. requestSync adds the sync account and asks
 * for a sync; the test then binds SyncService and starts the pass on the adapter's binder, with a
 * sync context that records the result. Afterwards it checks the background work the pass asked
 * for on two channels: job ids queued on ShadowWorkJobScheduler, and service intents started on
 * the application. setUp clears the scheduler, and signOut resets the ShadowBinder calling uid and
 * logs the session out, so the next test starts from neither.
 */
package com.garnoren.rex.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.garnoren.rex.SessionManager;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.testing.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkJobScheduler.class)
public class SentireSyncAdapterTest {

    @Before
    public void setUp() {
        ShadowWorkJobScheduler.clear();
    }

    @After
    public void signOut() {
        ShadowBinder.reset();
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void syncPassOfTheAddedAccountSchedulesTheBackgroundJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.signIn(app, Backend.newAccount("Sam"));

        SyncAccountUtils.requestSync(app);
        Account account = new Account("Sentire", "com.garnoren");
        // requestSync must leave exactly one account of this type, equal to the one built above.
        // Automatic sync must be on for the authority, and the shadow resolver must have recorded
        // one sync request.
        assertEquals(Arrays.asList(account), Arrays.asList(AccountManager.get(app).getAccountsByType("com.garnoren")));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.garnoren.rex"));
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.garnoren.rex").syncRequests);

        // The system binds SyncService and starts the pass on the adapter's binder; the pass runs
        // on the adapter's own thread and reports its result to the sync context.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        CountDownLatch finished = new CountDownLatch(1);
        SyncResult[] result = new SyncResult[1];
        // The calling uid is set to the system uid before startSync, so the binder call arrives as
        // if from the system process. The After method resets it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                // The result goes into a one-element array because the anonymous class can only
                // capture effectively final locals. The latch then releases the waiting test
                // thread.
                result[0] = syncResult;
                finished.countDown();
            }
        }, "com.garnoren.rex", account, new Bundle());
        // Ten seconds bounds the wait for the adapter's thread, so a pass that never calls
        // onFinished fails here instead of hanging.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertFalse(result[0].hasError());

        // Upload, the five fetches, and the push registration of a signed-in device not yet registered.
        assertEquals(Arrays.asList(1004, 1005, 1006, 1008, 1007, 1009, 1011), ShadowWorkJobScheduler.queuedJobIds());
        // Token refresh and downloaded-files cleanup go through the job dispatcher.
        List<String> started = new ArrayList<>();
        // Drains the started-service queue in order. getNextStartedService answers null once the
        // queue is empty, which ends the loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
        }
        // assertEquals on lists compares position by position, so the two services must have been
        // started in this order and no others.
        assertEquals(Arrays.asList(".services.tasks.TaskRefreshAccessTokenJobService",
                ".services.tasks.TaskDownloadedFilesCleanupJobService"), started);
    }
}
