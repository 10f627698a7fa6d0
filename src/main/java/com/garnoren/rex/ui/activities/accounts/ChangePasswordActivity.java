/*
 * Lets the signed-in user set a new password, given the current one by the screen that launches
 * it. The caller starts it for a result with EditAccountActivity's request code, and the current
 * password travels in the intent extras and, together with the two typed fields, in saved state.
 * Submitting from the done button or from the confirmation field's keyboard action checks that
 * both entries match and pass AppUtils.isValidPassword. It then sends the old and new passwords
 * through AccountsService with this activity as the callback. Success finishes with an OK result,
 * back finishes as canceled, and failures show an error and keep the screen open.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.models.session.account.PasswordChange;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;

import java.util.Objects;

import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity
        implements ApiCallback<Void> {
    private static final String TAG3 = ChangePasswordActivity.class.getSimpleName();

    @BindView(R.id.passwordTextInputLayout) public TextInputLayout passwordTextInputLayout;
    @BindView(R.id.newPasswordEditText) public EditText newPasswordEditText;
    @BindView(R.id.confirmPasswordTextInputLayout) public TextInputLayout confirmPasswordTextInputLayout;
    @BindView(R.id.confirmPasswordEditText) public EditText confirmPasswordEditText;
    @BindView(R.id.backTextView) public TextView backTextView;

    private String currentPassword;

    private ProgressDialogFragment progressDialog;

    public static Intent newIntent(
            Context context, String currentPassword) {
        Bundle args = new Bundle();
        args.putString("arg_current_password", currentPassword);
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Started for a result, so the caller receives finishOk or finishCanceled under
     * EDIT_PASSWORD_REQUEST_CODE.
     */
    public static void start(Activity context, String currentPassword) {
        context.startActivityForResult(
                newIntent(context, currentPassword), EditAccountActivity.EDIT_PASSWORD_REQUEST_CODE);
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override protected boolean isSecure() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setText(R.string.label_change_password);
        // A missing or empty current password is rejected, because the change request sends it
        // along with the new one.
        currentPassword = getStringArg("arg_current_password", null);

        if (TextUtils.isEmpty(currentPassword)) {
            throw new IllegalArgumentException(
                    "No current password found.");
        }
    }

    /**
     * Saves the current password and both typed fields so a recreated screen keeps them;
     * onRestoreInstanceState puts them back into the fields.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("arg_current_password", currentPassword);
        outState.putString(
                "arg_new_password",
                newPasswordEditText.getText().toString());
        outState.putString(
                "arg_confirm_new_password",
                confirmPasswordEditText.getText().toString());
    }

    @Override protected void onRestoreInstanceState(
            final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            currentPassword = savedInstanceState.getString(
                    "arg_current_password", null);
            newPasswordEditText.setText(
                    savedInstanceState.getString("arg_new_password", null));
            confirmPasswordEditText.setText(savedInstanceState.getString(
                    "arg_confirm_new_password", null));
        }
    }

    @OnClick(R.id.backImageButton) public void onBackImageButtonClick(View v) {
        finishCanceled();
    }

    /**
     * System back also finishes as canceled, so the caller gets the same result as from the back
     * button.
     */
    @Override public void onBackPressed() {
        finishCanceled();
    }

    @OnEditorAction(R.id.confirmPasswordEditText)
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event) {
        // Accepts the app's continue action id, Next, Done and IME_NULL, which a hardware Enter
        // sends. Returning true consumes the action, and any other action is left to default
        // handling.
        if (actionId == getResources().getInteger(R.integer.continue_button_id) ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_NULL) {
            // A hardware Enter reports both its key down and its key up; only the down submits.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                onDoneFabClick(v);
            return true;
        }
        return false;
    }

    @OnClick(R.id.doneFab) public void onDoneFabClick(View v) {
        AppUtils.hideKeyboard(getCurrentFocus(), this);

        // Clears the previous error so only the current problem shows. The mismatch check runs
        // first, so 'abc123' and 'abc124' report a mismatch even if each is valid on its own.
        confirmPasswordTextInputLayout.setError(null);

        String password = newPasswordEditText.getText().toString();

        String confirmPassword = confirmPasswordEditText.getText().toString();

        if (!Objects.equals(password, confirmPassword)) {
            confirmPasswordTextInputLayout.setError(
                    getString(R.string.label_error_non_matching_password));
            return;
        }
        // Only reached when both fields match, so checking the confirmation is the same as
        // checking the new password; the error text is formatted with 6.
        if (!AppUtils.isValidPassword(confirmPassword)) {
            confirmPasswordTextInputLayout.setError(
                    String.format(
                            getString(
                                    R.string.label_error_invalid_password_length),
                            6));

            return;
        }

        changePassword(password);
    }

    private void changePassword(String newPassword) {
        // The dialog cannot be cancelled, so it stays up until onSuccess or onFailure dismisses it
        // and clears the field.
        this.progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(
                getSupportFragmentManager(), "progressDialog");

        AccountsService.updatePassword(
                this, new PasswordChange(currentPassword,
                        newPassword), this);
    }

    @Override public void onSuccess(final Response<Void> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The dialog is dismissed before the screen finishes with an OK result.
        ChangePasswordActivity.this.finishOk();
    }

    @Override
    public void onFailure(SentireApiException exception, Response<Void> response) {
        AppUtils.logException(exception);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        Log.e(TAG3, "Change Password error", exception);

        // No response, or any code other than 404, shows the connectivity error; a 404 shows the
        // account-not-found snackbar instead.
        if (response == null) {
            this.showConnectivityError();
        } else if (response.code() == 404) {
            this.showErrorSnackbar(
                    R.string.label_account_not_found, -1);
        } else {
            this.showConnectivityError();
        }
    }
}
