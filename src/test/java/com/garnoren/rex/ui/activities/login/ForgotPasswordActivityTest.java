/*
 * Opens the forgot-password screen with an account's address in its intent, checks that the field
 * is prefilled, taps done and waits for the confirmation dialog. It then asks the backend for the
 * temporary password issued to that address and confirms the dialog, after which the screen
 * finishes.
 */
package com.garnoren.rex.ui.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.R;
import com.garnoren.rex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Forgot password: the prefilled address is sent, the stand-in "mails" a temporary password and
 * the screen closes once the confirmation is read.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void sendsTheTemporaryPasswordAndClosesAfterTheConfirmation() {
        Backend.TestAccount account = Backend.newAccount("Robin");
        Backend.start();

        ActivityController<ForgotPasswordActivity> controller = Robolectric.buildActivity(ForgotPasswordActivity.class,
                ForgotPasswordActivity.createIntent(RuntimeEnvironment.getApplication(), account.email)).setup();
        ForgotPasswordActivity activity = controller.get();
        assertEquals(account.email, ((EditText) activity.findViewById(R.id.emailEditText)).getText().toString());

        activity.findViewById(R.id.doneFab).performClick();
        // The dialog appears only after the backend replies, so the test polls for a showing
        // AlertDialog.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // A non-null temporary password shows the backend issued one for this address.
        assertNotNull(Backend.start().temporaryPassword(account.email));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
