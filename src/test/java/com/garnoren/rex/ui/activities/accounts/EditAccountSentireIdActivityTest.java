/*
 * Checks the user-name editor against the backend. A name another account already holds is marked
 * invalid while typing, and saving it sets an error on the input layout and leaves the screen
 * open. A free name is marked valid, saved, and then found both on the backend and in the Realm
 * store. The second account's taken name is set through the backend before the screen opens.
 */
package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.testing.Backend;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Edit user name: a name another account holds is marked while typing and refused on save; a free
 * one is marked, saved through PUT v1/accounts/sentireid and stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditAccountSentireIdActivityTest {

    @Test
    public void refusesATakenNameAndSavesAFreeOne() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount other = Backend.newAccount("Marian");
        // Building names from account ids keeps them unique on the shared backend across runs.
        String taken = "marian" + other.id;
        // Sets the other account's user name directly on the backend, so this exact name is taken
        // before the screen opens.
        Backend.call("PUT", "v1/accounts/sentireid", other.accessToken, "{\"sentire_id\":\"" + taken + "\"}");
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);
        String current = "robin" + account.id + "now";
        try (Realm realm = Realm.getDefaultInstance()) {
            // The current name is written only into the local store. The "now" suffix keeps it
            // different from the free name saved later.
            realm.executeTransaction(r -> r.where(Account.class).equalTo("id", account.id).findFirst().setSentireId(current));
        }

        EditAccountSentireIdActivity activity = Robolectric.buildActivity(EditAccountSentireIdActivity.class,
                EditAccountSentireIdActivity.createIntent(app)).setup().get();
        EditText sentireId = activity.findViewById(R.id.sentireIdEditText);
        // The name the account has now is shown first.
        Backend.await(() -> current.equals(sentireId.getText().toString()));
        TextView valid = activity.findViewById(R.id.validExtendedTextView);
        String invalidText = app.getString(R.string.label_invalid_sentire_id);

        sentireId.setText(taken);
        // The validity label changes only after a check completes, so the test polls instead of
        // reading it right after setText.
        Backend.await(() -> invalidText.equals(valid.getText().toString()));
        activity.findViewById(R.id.saveFab).performClick();
        TextInputLayout layout = activity.findViewById(R.id.sentireIdTextInputLayout);
        // Saving a taken name produces an error on the input layout, which appears asynchronously.
        Backend.await(() -> layout.getError() != null);
        assertEquals(invalidText, layout.getError().toString());
        // A refused save must leave the screen open so the user can pick another name.
        assertFalse(activity.isFinishing());

        // The free name is the current one without its suffix. Because it carries this account's
        // id, no other account holds it.
        String free = "robin" + account.id;
        sentireId.setText(free);
        // The label must read valid before saving, so the save uses a name the backend has already
        // accepted as free.
        Backend.await(() -> app.getString(R.string.label_valid_sentire_id).equals(valid.getText().toString()));
        activity.findViewById(R.id.saveFab).performClick();
        Backend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String info = (String) Backend.call("GET", "v1/accounts/info", account.accessToken, null)[1];
        // The backend reports the saved name under sentire_id, which shows the PUT reached it.
        assertEquals(free, new JsonParser().parse(info).getAsJsonObject().get("sentire_id").getAsString());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(free, realm.where(Account.class).equalTo("id", account.id).findFirst().getSentireId());
        }
    }
}
