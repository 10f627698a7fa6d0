/*
 * First login step: asks for an email address and, after local validation, sends it through
 * `AccountsService.deleteEmail`. Success moves to `PasswordLoginActivity` with the same address. A
 * 404 offers to create an account, a 400 marks the field as badly formatted, and other failures
 * show a connectivity error. A user already logged in is sent straight to `MainActivity`. A
 * pending request holds a non-cancelable progress dialog, and `onPause` removes the dialog and
 * cancels the call.
 */
package com.garnoren.rex.ui.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.activities.signup.SignupNameActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;

import java.util.Locale;

import retrofit2.Response;

public class LoginActivity extends BaseActivity implements ApiCallback<Void> {
    private static final String TAG = LoginActivity.class.getSimpleName();

    @BindView(R.id.emailAddressEditText)
    public EditText emailAddressEditText;

    @BindView(R.id.emailTextInputLayout)
    public TextInputLayout emailTextInputLayout;

    private ProgressDialogFragment progressDialog;

    private ApiCall<Void> apiCall;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // `NEW_TASK` together with `CLEAR_TASK` clears the existing task, so login becomes the
        // only activity and Back cannot return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A logged-in user skips this screen: `MainActivity` starts and this activity finishes.
        if (SessionManager.isLoggedIn()) {
            MainActivity.start(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The typed text is saved under "arg_email" and put back by `onRestoreInstanceState`.
        outState.putString("arg_email", emailAddressEditText.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            emailAddressEditText.setText(savedInstanceState.getString("arg_email", null));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen removes the spinner and cancels the pending request.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (apiCall != null) {
            apiCall.cancel();
        }
    }

    @OnClick(R.id.nextFab)
    public void onNextFabClick(View view) {
        // Validation runs on the normalized address, so " Ab " is checked as "ab". The request and
        // later screens receive that same form.
        String emailAddress = getEmailAddress();
        if (TextUtils.isEmpty(emailAddress)) {
            emailAddressEditText.setError(getString(R.string.label_please_enter_your_email_address));
            emailAddressEditText.requestFocus();
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            emailAddressEditText.setError(getString(R.string.label_error_invalid_email_format));
            emailAddressEditText.requestFocus();

            return;
        }

        // The keyboard is hidden only after validation passes, so it stays open while the user
        // fixes an error.
        AppUtils.hideKeyboard(getCurrentFocus(), LoginActivity.this);

        progressDialog = new ProgressDialogFragment();
        // The dialog cannot be dismissed by the user. Only the callbacks or `onPause` remove it,
        // which blocks a second submit.
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        apiCall = AccountsService.deleteEmail(this, emailAddress, this);
    }

    @OnEditorAction(R.id.emailAddressEditText)
    public boolean onEditorAction(EditText editText, int actionId, KeyEvent event) {
        // Accepts the custom `continue_button_id` action, Next, Done, and `IME_NULL` from a
        // hardware Enter key. True is returned for both key down and key up.
        if (actionId == getResources().getInteger(R.integer.continue_button_id) || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            // A hardware Enter reports both its key down and its key up; only the down submits.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                onNextFabClick(editText);
            return true;
        }

        return false;
    }

    private String getEmailAddress() {
        // Lowercasing uses `Locale.ENGLISH`, so the result does not depend on the device language.
        // Trimming runs after lowercasing.
        return emailAddressEditText.getText().toString().toLowerCase(Locale.ENGLISH).trim();
    }

    @Override
    public void onSuccess(Response<Void> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The address is recomputed from the field rather than stored. The non-cancelable dialog
        // keeps the field from being edited while the request is pending. This activity is not
        // finished, so Back from the password screen returns here.
        PasswordLoginActivity.start(this, getEmailAddress());
    }

    @Override
    public void onFailure(SentireApiException exception, Response<Void> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (response != null) {
            // A 404 opens a yes/no dialog. Yes starts signup with the normalized address, and No
            // puts focus back on the field.
            if (response.code() == 404) {
                DialogUtils.showYesNoDialog(this, R.string.label_create_account, R.string.label_email_account_not_found,
                        (di, i) -> onSignupDialogConfirm(di, i),
                        (di, i) -> onNotFoundDialogDismissed(di, i));
            } else if (response.code() == 400) {
                // A 400 is shown as an email format error on the field itself.
                emailAddressEditText.requestFocus();
                emailAddressEditText.setError(getString(R.string.label_error_invalid_email_format));
            } else {
                // Other HTTP statuses are logged and reported to `AppUtils.logException` before
                // the generic error is shown.
                Log.e(TAG, exception.getMessage());

                showConnectivityError();

                AppUtils.logException(exception);
            }
        } else {
            // With no HTTP response, the failure is logged but not passed to
            // `AppUtils.logException`.
            Log.e(TAG, exception.getMessage());

            showConnectivityError();
        }
    }

    private void onSignupDialogConfirm(DialogInterface dialog, int position) {
        SignupNameActivity.start(this, getEmailAddress());
    }

    private void onNotFoundDialogDismissed(DialogInterface dialog, int position) {
        emailAddressEditText.requestFocus();
    }
}
