package com.garnoren.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.NotificationManager;

import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Process start: the notification channels exist, and a stored session asks for a sync and the
 * push registration.
 */
@RunWith(RobolectricTestRunner.class)

public class SentireApplicationTest {

    @Test
    public void createsTheNotificationChannels() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        // "Updates" has default importance and shows no badge, while "Recommendations" and
        // "Reminders" have high importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("Updates").getImportance());
        assertFalse(manager.getNotificationChannel("Updates").canShowBadge());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("Recommendations").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("Reminders").getImportance());
    }

    @Test
    public void storedSessionRequestsSyncAndPushRegistration() {
        SentireApplication app = (SentireApplication) RuntimeEnvironment.getApplication();
        Backend.signIn(app, Backend.newAccount("Lee"));
        // Jobs recorded before this point are dropped, so the check for job id 1011 only sees what
        // the following onCreate queued.
        ShadowWorkJobScheduler.clear();

        // The next process start finds the saved session.
        app.onCreate();

        assertTrue(SessionManager.isLoggedIn());
        // The sync status is looked up by account name "Sentire", account type "com.garnoren" and
        // authority "com.garnoren.rex". Any request count above zero passes.
        assertTrue(ShadowContentResolver.getStatus(new Account("Sentire", "com.garnoren"), "com.garnoren.rex").syncRequests > 0);
        // RegistrationJobIntentService's job id.
        assertTrue(ShadowWorkJobScheduler.queuedJobIds().contains(1011));
    }
}
