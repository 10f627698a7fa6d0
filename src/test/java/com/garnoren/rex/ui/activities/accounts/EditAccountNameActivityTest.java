/*
 * Checks the name editor: it shows the stored name, and a padded new name is sent trimmed. The
 * trimmed name then appears in the backend, in the Realm store and in the session's cached
 * account, after the screen closes with OK.
 */
package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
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
 * Edit name: the stored name is shown, the new one is sent and ends in the backend, the store and
 * the session, and the editor closes with OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditAccountNameActivityTest {

    @Test
    public void savesTheNewNameEverywhere() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);

        EditAccountNameActivity activity = Robolectric.buildActivity(EditAccountNameActivity.class,
                EditAccountNameActivity.createIntent(app)).setup().get();
        EditText name = activity.findViewById(R.id.nameEditText);
        // Waiting for the stored name to appear keeps the asynchronous fill from replacing the
        // text typed next.
        Backend.await(() -> "Robin".equals(name.getText().toString()));

        // Leading and trailing spaces are typed on purpose. Every check below expects "Robin Hood"
        // without them, so the editor must trim before sending.
        name.setText("  Robin Hood ");
        activity.findViewById(R.id.saveFab).performClick();
        Backend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String info = (String) Backend.call("GET", "v1/accounts/info", account.accessToken, null)[1];
        assertEquals("Robin Hood", new JsonParser().parse(info).getAsJsonObject().get("name").getAsString());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals("Robin Hood", realm.where(Account.class).equalTo("id", account.id).findFirst().getDisplayName());
        }
        // The session's copy of the account must change as well, or other screens reading it would
        // still show the old name.
        assertEquals("Robin Hood", SessionManager.getAccount().getDisplayName());
    }
}
