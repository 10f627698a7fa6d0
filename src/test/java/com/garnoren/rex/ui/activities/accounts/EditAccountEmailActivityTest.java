/*
 * Checks that the e-mail editor shows the account's current address and then saves a new one. The
 * screen closes with OK, and the new address then works for a backend login and is held in the
 * Realm store.
 */
package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.testing.Backend;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Edit e-mail: the new address ends in the backend (it signs in with it) and in the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditAccountEmailActivityTest {

    @Test
    public void savesTheNewAddress() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);
        // A unique address keeps the change from colliding with an address another account already
        // uses on the shared backend.
        String next = Backend.uniqueEmail();

        EditAccountEmailActivity activity = Robolectric.buildActivity(EditAccountEmailActivity.class,
                EditAccountEmailActivity.createIntent(app)).setup().get();
        EditText email = activity.findViewById(R.id.emailEditText);
        // The field is filled asynchronously. Waiting for the current address first means that
        // fill cannot overwrite the new text afterwards.
        Backend.await(() -> account.email.equals(email.getText().toString()));

        email.setText(next);
        activity.findViewById(R.id.saveFab).performClick();
        Backend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The login uses the new address with the old password. A 200 shows the backend itself now
        // holds the new address.
        Object[] login = Backend.call("POST", "v1/accounts/login", null,
                "{\"email\":\"" + next + "\",\"password\":\"" + account.password + "\"}");
        assertEquals(200, login[0]);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(next, realm.where(Account.class).equalTo("id", account.id).findFirst().getEmail());
        }
    }
}
