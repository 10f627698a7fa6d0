/*
 * Checks the bio editor: typing padded text updates a counter that shows the trimmed length
 * against the configured max_bio_length. Saving sends the trimmed bio to the backend, writes it to
 * the Realm store and closes the screen with OK. The test reads the result in both places after
 * the screen has finished.
 */
package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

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
 * Edit bio: the counter follows the trimmed text against max_bio_length, and the saved bio ends in
 * the backend and the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditAccountBioActivityTest {

    @Test
    public void countsAndSavesTheBio() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);

        EditAccountBioActivity activity = Robolectric.buildActivity(EditAccountBioActivity.class,
                EditAccountBioActivity.createIntent(app)).setup().get();
        EditText bio = activity.findViewById(R.id.bioEditText);
        bio.setText(" Archer of the greenwood ");
        int max = app.getResources().getInteger(R.integer.max_bio_length);
        // The typed text is 25 characters with its two outer spaces. Trimmed it is 23, so the
        // counter reads "23/" followed by the maximum read from the resources.
        assertEquals("23/" + max, ((TextView) activity.findViewById(R.id.bioLimitTextView)).getText().toString());

        activity.findViewById(R.id.saveFab).performClick();
        // Saving waits on the backend, and the screen finishes only after the reply, so the checks
        // below come after this wait.
        Backend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String info = (String) Backend.call("GET", "v1/accounts/info", account.accessToken, null)[1];
        // The backend holds the bio without its outer spaces, so the trimmed text is what is sent.
        assertEquals("Archer of the greenwood", new JsonParser().parse(info).getAsJsonObject().get("bio").getAsString());
        try (Realm realm = Realm.getDefaultInstance()) {
            // The store holds the same trimmed bio as the backend.
            assertEquals("Archer of the greenwood", realm.where(Account.class).equalTo("id", account.id).findFirst().getBio());
        }
    }
}
