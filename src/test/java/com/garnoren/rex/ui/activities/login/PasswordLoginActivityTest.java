/*
 * Drives the password-login screen under Robolectric against the shared Backend helper. Each test
 * gets a fresh account and a signed-out app from setUp. It then types into the screen and taps
 * next through the Screens helpers. One test checks that a wrong password keeps the user on the
 * screen with the invalid-credentials snackbar. The other gets a temporary password from the
 * backend, signs in with it, completes the change-password screen that login starts for a result,
 * and hands that result back by hand. It then expects the main screen and a live session.
 */
package com.garnoren.rex.ui.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garnoren.rex.R;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.testing.Screens;
import com.garnoren.rex.ui.activities.accounts.ChangePasswordActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;

/**
 * The password step: a wrong password shows its error; signing in with the temporary password of
 * "forgot password" (answered 202) goes through the change-password screen to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

    /**
     * Application context shared by setUp, open and the assertions that read string resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The backend is started before Realm and session work, since logout and every test call
        // reach it.
        Backend.start();
        // Realm.init must run before any Realm use, including RealmInitializer and the logout
        // below.
        Realm.init(app);
        RealmInitializer.initRealm(app);
        // Clears any session a previous test left, so each test starts signed out.
        SessionManager.logout(app);
    }

    /**
     * Uses the screen's own createIntent so the e-mail extra is set as the app sets it. setup()
     * runs create, start and resume, so the views exist before typing.
     */
    private PasswordLoginActivity open(String email) {
        return Robolectric.buildActivity(PasswordLoginActivity.class, PasswordLoginActivity.createIntent(app, email)).setup().get();
    }

    @Test
    public void wrongPasswordShowsItsError() {
        Backend.TestAccount account = Backend.newAccount("Sam");

        PasswordLoginActivity screen = open(account.email);
        // Appending "x" makes the password differ from the real one while the account stays valid,
        // so the failure is about the credentials alone.
        Screens.type(screen, R.id.passwordEditText, account.password + "x");
        Screens.tap(screen, R.id.nextFab);

        assertEquals(app.getString(R.string.label_invalid_sign_in_credentials), Screens.awaitSnackbarText(screen));
        // No session was stored, and the screen stayed open for another try.
        assertFalse(SessionManager.isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void temporaryPasswordLeadsThroughChangePassword() {
        Backend.TestAccount account = Backend.newAccount("Jo");
        // Asks the backend to issue a temporary password for this account. The response is not
        // checked; the next line reads what the backend holds.
        Backend.call("POST", "v1/accounts/forgot_password", null, "{\"email\":\"" + account.email + "\"}");
        // Backend.start() is called again to reach the running backend and read the temporary
        // password it issued for this e-mail.
        String temporary = Backend.start().temporaryPassword(account.email);

        PasswordLoginActivity screen = open(account.email);
        Screens.type(screen, R.id.passwordEditText, temporary);
        Screens.tap(screen, R.id.nextFab);

        // Sign-in answers asynchronously, so this polls. peek leaves the intent queued, and the
        // next line takes it off the queue.
        Backend.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The login screen must start the change-password screen with request code 171. The same
        // intent is later used to deliver the result back.
        assertEquals(171, forResult.requestCode);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, forResult.intent).setup().get();
        Screens.type(change, R.id.newPasswordEditText, "brand-new-secret");
        Screens.type(change, R.id.confirmPasswordEditText, "brand-new-secret");
        Screens.tap(change, R.id.doneFab);
        // The change screen finishes only after the backend accepts the new password.
        Backend.await(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Element 0 of the call result is the HTTP status. A 200 for the new password shows the
        // change reached the backend.
        assertEquals(200, Backend.call("POST", "v1/accounts/login", null,
                "{\"email\":\"" + account.email + "\",\"password\":\"brand-new-secret\"}")[0]);

        // Robolectric does not route the result by itself, so RESULT_OK is delivered by hand. From
        // that, login must finish signing in and start the main screen.
        shadowOf(screen).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());
        Intent next = Screens.awaitNextStarted(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.isLoggedIn());
    }
}
