/*
 * Drives sign-in through its real screens with the Screens helpers, which type into fields by id,
 * tap buttons and follow the activity each screen starts. Setup starts the backend, initialises
 * Realm and logs out, so each test begins signed out with a configured default Realm. One test
 * checks the session and the stored account after a password sign-in; the other checks that an
 * address the backend does not know leads to the sign-up name step.
 */
package com.garnoren.rex.ui.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.R;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.SignUpRequest;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.testing.Screens;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.activities.signup.SignupNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * Sign-in from the e-mail screen: a known address goes on to the password and the main screen, an
 * unknown one is offered sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Backend.start();
        Realm.init(app);
        RealmInitializer.initRealm(app);
        // Logging out before each test means isLoggedIn can only turn true through this test's own
        // sign-in.
        SessionManager.logout(app);
    }

    @Test
    public void knownEmailSignsInStoresTheSessionAndOpensTheMainScreen() {
        Backend.TestAccount account = Backend.newAccount("Alex");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The address is typed in upper case, yet the sign-in succeeds and the stored account
        // keeps the original address, so case does not matter to the lookup.
        Screens.type(login, R.id.emailAddressEditText, account.email.toUpperCase());
        Screens.tap(login, R.id.nextFab);

        PasswordLoginActivity password = Screens.follow(login, PasswordLoginActivity.class);
        Screens.type(password, R.id.passwordEditText, account.password);
        Screens.tap(password, R.id.nextFab);

        // The sign-in request finishes asynchronously, so this waits for the password screen to
        // start its next activity.
        Intent next = Screens.awaitNextStarted(password);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(password.isFinishing());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals(account.id, SessionManager.getAccountId());
        try (Realm realm = Realm.getDefaultInstance()) {
            Account stored = realm.where(Account.class).equalTo("id", account.id).findFirst();
            assertNotNull(stored);
            assertEquals(account.email, stored.getEmail());
        }
    }

    @Test
    public void unknownEmailOffersSignUp() {
        String email = Backend.uniqueEmail();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.emailAddressEditText, email);
        Screens.tap(login, R.id.nextFab);

        // The sign-up offer is a dialog shown after the backend answers; its positive button
        // accepts it.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The name step starts from the address typed on the e-mail screen.
        SignupNameActivity name = Screens.follow(login, SignupNameActivity.class);
        // The name step gets the sign-up request as a parcelable extra under arg_signup.
        SignUpRequest request = name.getIntent().getParcelableExtra("arg_signup");
        assertEquals(email, request.getEmail());
    }
}
