package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;

import com.garnoren.rex.R;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.testing.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Verify password on a locked account: the message the backend sends in its error body is shown
 * in the snackbar, and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerifyPasswordActivityTest {

    @Test
    public void showsTheLockMessageFromTheBackend() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);
        for (int i = 0; i < 5; i++) {
            Backend.call("POST", "v1/accounts/verify_password", account.accessToken, "{\"password\":\"wrong\"}");
        }

        VerifyPasswordActivity activity = Robolectric.buildActivity(VerifyPasswordActivity.class,
                VerifyPasswordActivity.createIntent(app, true)).setup().get();
        List<String> shown = Screens.recordSnackbarTexts(activity);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(account.password);
        activity.findViewById(R.id.nextFab).performClick();
        Backend.await(() -> !shown.isEmpty());

        assertEquals(app.getString(R.string.label_account_locked_retry, "15 minutes"), shown.get(0));
        assertFalse(activity.isFinishing());
    }
}
