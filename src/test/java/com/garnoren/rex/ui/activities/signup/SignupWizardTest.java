/*
 * Walks the four sign-up screens in order, building each with Screens.follow from the intent the
 * previous one started. setUp starts the backend, initialises Realm and clears any session. The
 * e-mail is given to the first screen and carried forward, so the e-mail step is only tapped
 * through. After sign-up, the test waits for the next started activity and checks the session and
 * the stored Account.
 */
package com.garnoren.rex.ui.activities.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garnoren.rex.R;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.testing.Screens;
import com.garnoren.rex.ui.activities.onboarding.RecommendationLocationsSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/**
 * The sign-up wizard end to end: name, e-mail, password, then sign-up on the last step creates the
 * account, signs in, stores it and opens the locations setup.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupWizardTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The backend starts before Realm and the logout, which both depend on it being up.
        Backend.start();
        Realm.init(app);
        RealmInitializer.initRealm(app);
        // Ensures the wizard runs with no session left by an earlier test.
        SessionManager.logout(app);
    }

    @Test
    public void signsUpAndOpensTheLocationsSetup() {
        // A unique address keeps this sign-up from clashing with an account already on the shared
        // backend.
        String email = Backend.uniqueEmail();

        SignupNameActivity name = Robolectric.buildActivity(SignupNameActivity.class, SignupNameActivity.newIntent(app, email)).setup().get();
        Screens.type(name, R.id.nameEditText, "Charlie");
        Screens.tap(name, R.id.nextFab);

        SignupEmailActivity mail = Screens.follow(name, SignupEmailActivity.class);
        // The e-mail arrives through the intent chain from the first screen, so nothing is typed
        // here.
        Screens.tap(mail, R.id.nextFab);

        SignupPasswordActivity password = Screens.follow(mail, SignupPasswordActivity.class);
        Screens.type(password, R.id.passwordEditText, "charlie-secret");
        Screens.tap(password, R.id.nextFab);

        SignupFinishActivity finish = Screens.follow(password, SignupFinishActivity.class);
        Screens.tap(finish, R.id.signUpButton);

        // Sign-up goes over the network, so this waits for the activity the finish screen starts.
        Intent next = Screens.awaitNextStarted(finish);
        assertEquals(RecommendationLocationsSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals("Charlie", SessionManager.getAccount().getDisplayName());
        try (Realm realm = Realm.getDefaultInstance()) {
            // Looks the account up by the session's id, showing it was stored locally with the
            // e-mail given at the start.
            Account stored = realm.where(Account.class).equalTo("id", SessionManager.getAccountId()).findFirst();
            assertNotNull(stored);
            assertEquals(email, stored.getEmail());
        }
    }
}
