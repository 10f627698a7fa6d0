/*
 * Requests a password reset for an email address. The address comes pre-filled from the
 * "arg_email" extra, is checked locally (non-empty, matches the email pattern), and is sent
 * through `AccountsService.forgotPassword`. The `progressDialog` and `apiCall` fields tie the flow
 * together: submit sets both, the `ApiCallback` methods dismiss the dialog, and `onPause` cancels
 * the call and dismisses the dialog. Success shows an info dialog whose button closes the screen.
 * Failure maps HTTP status codes to snackbar messages.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.models.session.account.EmailChange;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;

import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements ApiCallback<Void> {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    @BindView(R.id.backTextView)
    public TextView backTextView;

    @BindView(R.id.emailEditText)
    public EditText emailEditText;

    /**
     * Non-null only while a request is pending. Every path that dismisses it also nulls it, so a
     * later path does not dismiss it twice.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Handle of the last request, kept so `onPause` can cancel it.
     */
    private ApiCall<Void> apiCall;

    /**
     * The email is stored under "arg_email", the same key `onCreate` reads and the save/restore
     * methods use.
     */
    public static Intent createIntent(Context context, String email) {
        Bundle args = new Bundle();

        args.putString("arg_email", email);

        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtras(args);

        return intent;
    }

    public static void start(Context context, String email) {
        context.startActivity(createIntent(context, email));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra, the default is null, and `setText(null)` leaves the field empty.
        String email = getStringArg("arg_email", null);

        emailEditText.setText(email);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the typed text, not the original extra, so edits survive recreation.
        outState.putString("arg_email", emailEditText.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            emailEditText.setText(savedInstanceState.getString("arg_email", null));
        }
    }

    @OnClick(R.id.backImageButton)
    public void onBackImageButtonClick(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen cancels the pending request and removes the dialog, so no spinner is
        // left over a paused screen.
        if (apiCall != null) {
            apiCall.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @OnEditorAction(R.id.emailEditText)
    public boolean onEditorAction(EditText editText, int actionId, KeyEvent event) {
        // Accepts the app's custom `continue_button_id` action, Next, Done, and `IME_NULL`, which
        // is what a hardware Enter key reports.
        if (actionId == getResources().getInteger(R.integer.continue_button_id) || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            // A hardware Enter reports both its key down and its key up; only the down submits.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                onDoneFabClick(editText);
            // True is returned for both key down and key up, so neither half of an Enter press
            // falls through to other handling.
            return true;
        }

        return false;
    }

    @OnClick(R.id.doneFab)
    public void onDoneFabClick(View view) {
        // The keyboard is hidden before validation, so it is closed even when an error is shown.
        AppUtils.hideKeyboard(getCurrentFocus(), ForgotPasswordActivity.this);

        // Only surrounding spaces are removed. Letter case is sent as typed.
        String emailAddress = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(emailAddress)) {
            emailEditText.setError(getString(R.string.label_please_enter_your_email_address));
            emailEditText.requestFocus();
            return;
        }

        // A blank entry fails at the check above, so this test only sees non-empty text. For
        // example, "ab" fails here and gets the format error.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            emailEditText.setError(getString(R.string.label_error_invalid_email_format));
            emailEditText.requestFocus();

            return;
        }

        progressDialog = new ProgressDialogFragment();
        // The dialog cannot be dismissed by the user. Only the callbacks or `onPause` remove it,
        // which prevents a second submit while one is pending.
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        // The activity is both the context and the callback that receives `onSuccess` or
        // `onFailure`.
        apiCall = AccountsService.forgotPassword(this, new EmailChange(emailAddress), this);
    }

    @Override
    public void onSuccess(Response<Void> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Pressing the dialog's button runs `onSuccessDialogDismissed`, which finishes the
        // activity.
        DialogUtils.showInfoDialog(this, R.string.label_forgot_password, R.string.label_forgot_password_success, (di, i) -> {
            onSuccessDialogDismissed(di, i);
        });
    }

    private void onSuccessDialogDismissed(DialogInterface dialog, int position) {
        finish();
    }

    @Override
    public void onFailure(SentireApiException exception, Response<Void> response) {
        // The message is logged for every failure, including those with no HTTP response.
        Log.e(TAG, exception.getMessage());

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null response means no HTTP reply arrived, so it is reported as a connectivity
        // problem. Only server replies go to `AppUtils.logException`.
        if (response != null) {
            AppUtils.logException(exception);

            // 400, 404 and 403 each get their own message and return focus to the email field. Any
            // other status falls back to the connectivity error.
            if (response.code() == 400) {
                showErrorSnackbar(R.string.label_invalid_credentials, -1);

                emailEditText.requestFocus();
            } else if (response.code() == 404) {
                showErrorSnackbar(R.string.label_account_not_found, -1);

                emailEditText.requestFocus();
            } else if (response.code() == 403) {
                showErrorSnackbar(R.string.label_account_banned, -1);

                emailEditText.requestFocus();
            } else {
                showConnectivityError();
            }
        } else {
            showConnectivityError();
        }
    }
}
