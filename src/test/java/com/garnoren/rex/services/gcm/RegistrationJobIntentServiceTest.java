/*
 * Checks that a new messaging token reaches the registration job and that the job stores the
 * outcome in the registered flag. Each test signs in a fresh backend account, hands a token to
 * MessagingService, and runs the queued work through ShadowWorkJobScheduler. setUp empties that
 * scheduler's queue first, so the queued-id check in newToken sees only this test's job, and
 * signOut logs the session out after each test.
 */
package com.garnoren.rex.services.gcm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.testing.Backend;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkJobScheduler.class)
public class RegistrationJobIntentServiceTest {

    @Before
    public void setUp() {
        ShadowWorkJobScheduler.clear();
    }

    @After
    public void signOut() {
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    /** Firebase hands the service a new token; the registration job runs. */
    private static void newToken(String token) throws Exception {
        // Builds and creates the service under Robolectric and calls onNewToken directly. The call
        // must leave exactly one job queued, with the id listed, before that job's work is run.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);
        assertEquals(Arrays.asList(1011), ShadowWorkJobScheduler.queuedJobIds());
        ShadowWorkJobScheduler.runWork(RegistrationJobIntentService.class);
    }

    @Test
    public void newTokenIsRegisteredOnTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.signIn(app, Backend.newAccount("Reg"));

        newToken("device-token-1");

        // The job answers from the backend on another thread, so await idles the main looper until
        // the flag turns true. The false default keeps an unset flag from passing.
        Backend.await(() -> AppPreferences.getGcmRegistered(app, false));
    }

    @Test
    public void refusedRegistrationLeavesTheFlagFalse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Gone");
        Backend.signIn(app, account);
        // Setting the flag true first means only the job's handling of the refusal can turn it
        // false. The true default in the final check keeps an unset flag from passing.
        AppPreferences.setGcmRegistered(app, true);
        // The session was signed out on the backend: the registration is refused.
        Backend.call("POST", "v1/accounts/logout", account.accessToken, null);

        newToken("device-token-2");

        Backend.await(() -> !AppPreferences.getGcmRegistered(app, true));
    }
}
