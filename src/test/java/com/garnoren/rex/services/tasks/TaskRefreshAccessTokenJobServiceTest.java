/*
 * Checks the token refresh job in two cases: an access token near its end is renewed, and a
 * refresh token past its end signs the account out. daysPass moves the device clock, through the
 * joda-time offset, and the backend's clock by the same number of seconds. runRefresh schedules
 * the job and runs its service while recording local broadcasts. restore puts both clocks back and
 * logs out after each test.
 */
package com.garnoren.rex.services.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.testing.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class TaskRefreshAccessTokenJobServiceTest {

    /**
     * Holds the actions of the refreshed and signed-out broadcasts, in arrival order. It is filled
     * by the receiver registered in runRefresh.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * The number of seconds both clocks were moved, kept so restore can move the backend back by
     * the same amount. It stays zero if a test never calls daysPass.
     */
    private long movedSeconds;

    @After
    public void restore() {
        DateTimeUtils.setCurrentMillisSystem();
        Backend.start().advanceTime(-movedSeconds);
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    /** Days pass on the device and on the backend alike (tokens last 14 and 90 days there). */
    private void daysPass(int days) {
        // The long literal keeps the product from overflowing. For example, 12 days give 1,036,800
        // seconds, which is an offset of 1,036,800,000 ms.
        movedSeconds = days * 24 * 3600L;
        DateTimeUtils.setCurrentMillisOffset(movedSeconds * 1000L);
        Backend.start().advanceTime(movedSeconds);
    }

    /** The dispatcher starts the job's service, as the sync pass schedules it. */
    private void runRefresh() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("com.garnoren.rex.AccessTokenRefreshed");
        filter.addAction("com.garnoren.rex.AccountSignedOut");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        // Scheduling through the dispatcher starts a service intent on the application. That
        // intent is taken back, and the service is created and started with it.
        TaskRefreshAccessTokenJobService.scheduleTokenRefresh(new FirebaseJobDispatcher(new GooglePlayDriver(app)));
        Robolectric.buildService(TaskRefreshAccessTokenJobService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Waits until the first broadcast arrives; the tests then expect exactly one.
        Backend.await(() -> !broadcasts.isEmpty());
    }

    @Test
    public void accessTokenNearExpiryIsRenewed() {
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.newAccount("Ann"));
        // After twelve days the access token is close to its end, while the refresh token is still
        // good.
        daysPass(12);
        String before = SessionManager.getAccessToken();

        runRefresh();

        assertEquals(Arrays.asList("com.garnoren.rex.AccessTokenRefreshed"), broadcasts);
        assertNotEquals(before, SessionManager.getAccessToken());
        // The renewed token is good on the backend.
        assertEquals(200, Backend.call("GET", "v1/accounts/info", SessionManager.getAccessToken(), null)[0]);
    }

    @Test
    public void deadRefreshTokenSignsOut() {
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.newAccount("Bo"));
        // Ninety-one days outlast the refresh token, so renewal is refused. The job must then
        // clear the login state, the refresh token and the stored Account rows.
        daysPass(91);

        runRefresh();

        assertEquals(Arrays.asList("com.garnoren.rex.AccountSignedOut"), broadcasts);
        assertFalse(SessionManager.isLoggedIn());
        assertNull(SessionManager.getRefreshToken());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(Account.class).findAll().isEmpty());
        }
    }
}
