/*
 * Checks two behaviours of the verify-password screen. On an account locked by earlier failed
 * attempts, the correct password is still refused: the backend's lock message is shown in a
 * snackbar and the screen stays open. A hardware Enter, sent as a key down and then a key up,
 * leads to one verification only and leaves no progress dialog behind. Snackbar texts are recorded
 * right after the screen is built, before any input.
 */
package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.KeyEvent;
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
        // Five wrong passwords are sent straight to the backend, so the account is locked before
        // the screen ever opens.
        for (int i = 0; i < 5; i++) {
            Backend.call("POST", "v1/accounts/verify_password", account.accessToken, "{\"password\":\"wrong\"}");
        }

        VerifyPasswordActivity activity = Robolectric.buildActivity(VerifyPasswordActivity.class,
                VerifyPasswordActivity.createIntent(app, true)).setup().get();
        List<String> shown = Screens.recordSnackbarTexts(activity);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(account.password);
        activity.findViewById(R.id.nextFab).performClick();
        Backend.await(() -> !shown.isEmpty());

        // The snackbar must carry the backend's message, formatted here with "15 minutes" into
        // label_account_locked_retry.
        assertEquals(app.getString(R.string.label_account_locked_retry, "15 minutes"), shown.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void enterOnAHardwareKeyboardVerifiesOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.signIn(app, account);

        VerifyPasswordActivity activity = Robolectric.buildActivity(VerifyPasswordActivity.class,
                VerifyPasswordActivity.createIntent(app, true)).setup().get();
        List<String> shown = Screens.recordSnackbarTexts(activity);
        EditText password = activity.findViewById(R.id.passwordEditText);
        // A wrong password makes the reply a snackbar, which gives the test something to count.
        password.setText("not-" + account.password);
        // Enter reports its key down and then its key up.
        password.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Backend.await(() -> !shown.isEmpty());
        // Half a second more lets a second verification, if the key up started one, show its own
        // snackbar before the count is checked.
        long until = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() >= until);

        // One answer, and no progress dialog left blocking the screen.
        assertEquals(1, shown.size());
        // The progress dialog is looked up by its "progressDialog" tag. Finding none means it was
        // dismissed after the only reply.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progressDialog"));
    }
}
