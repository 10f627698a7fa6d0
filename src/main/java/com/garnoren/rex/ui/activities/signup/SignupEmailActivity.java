/*
 * Collects the signup email, normalises it, and lets the outcome of an AccountsService call decide
 * whether the flow moves on to SignupPasswordActivity. A SignUpRequest arrives under "arg_signup",
 * is held in signupInfo, and survives recreation through the saved-state bundle together with the
 * typed text. Both the Next button and keyboard actions lead to onNextFabClick, which checks the
 * format, writes the email into the request and sends it with AccountsService.deleteEmail. The
 * activity is its own ApiCallback, so onSuccess and onFailure choose the next step; the response
 * body is never read, only the status code.
 */
package com.garnoren.rex.ui.activities.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.models.session.SignUpRequest;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.utils.AppUtils;

import java.util.Locale;

import retrofit2.Response;

public class SignupEmailActivity extends BaseActivity implements ApiCallback<Void> {

    @SuppressWarnings("unused")
    private static final String TAG = SignupEmailActivity.class.getSimpleName();

    @BindView(R.id.emailAddressEditText)
    public EditText emailAddressEditText;

    @BindView(R.id.nextFab)
    public FloatingActionButton nextFab;

    /**
     * Request shared across the signup screens: read in onCreate, replaced on restore, and handed
     * to the password screen once the email is accepted.
     */
    private SignUpRequest signupInfo;

    public static Intent newIntent(Context context, SignUpRequest signupInfo) {
        Bundle args = new Bundle();
        args.putParcelable("arg_signup", signupInfo);

        Intent intent = new Intent(context, SignupEmailActivity.class);
        intent.putExtras(args);

        return intent;
    }

    public static void start(Context context, SignUpRequest signupInfo) {
        context.startActivity(newIntent(context, signupInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a request there is nothing to fill in or pass on, so a missing argument stops
        // creation with an exception.
        signupInfo = (SignUpRequest) getParcelableArg("arg_signup");

        if (signupInfo == null) {
            throw new IllegalArgumentException("No signup info found.");
        }

        emailAddressEditText.setText(signupInfo.getEmail());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("arg_signup", signupInfo);
        // The typed text is saved on its own because it can differ from the request's email, which
        // changes only when Next passes the format check.
        outState.putString("arg_email", emailAddressEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            signupInfo = savedInstanceState.getParcelable("arg_signup");
            // Android calls this after onCreate, so the saved text replaces the email that
            // onCreate pre-filled from the request.
            emailAddressEditText.setText(savedInstanceState.getString("arg_email"));
        }
    }

    @OnClick(R.id.backImageButton)
    public void onBackImageButtonClick(View view) {
        finish();
    }

    @OnEditorAction(R.id.emailAddressEditText)
    public boolean onEditorAction(EditText view, int actionId, KeyEvent keyEvent) {
        // Returning true consumes the action; any other action id falls through to false, so the
        // field keeps its default handling.
        switch(actionId) {
            case R.integer.continue_button_id:
                onNextFabClick(view);
                return true;

            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                // A hardware Enter reports both its key down and its key up; only the down goes on.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    onNextFabClick(view);
                return true;
        }

        return false;
    }

    @OnClick(R.id.nextFab)
    public void onNextFabClick(View view) {
        String email = emailAddressEditText.getText().toString().trim().toLowerCase(Locale.ENGLISH);

        // On a format error the user stays here with the message on the field and focus back in
        // it, and no request is sent.
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailAddressEditText.setError(getString(R.string.label_error_invalid_email_format));
            emailAddressEditText.requestFocus();

            return;
        }

        // Stored before the call so that onFailure can pass a request that already carries the
        // email to the password screen.
        signupInfo.setEmail(email);

        AccountsService.deleteEmail(this, email, this);
    }

    // A successful lookup means an account already uses this email
    @Override
    public void onSuccess(final Response<Void> response) {
        emailAddressEditText.setError(getString(R.string.label_email_account_exist));
        emailAddressEditText.requestFocus();
    }

    @Override
    public void onFailure(SentireApiException exception, final Response<Void> response) {
        // Any status other than 404 counts as an error and is reported; with no response there is
        // no status to check, so only the connectivity message shows.
        if (response != null) {
            // 404 means the email is still free, so signup can go on
            if (response.code() == 404) {
                SignupPasswordActivity.start(this, signupInfo);
            } else {
                showConnectivityError();
                AppUtils.reportException(exception);
            }
        } else {
            showConnectivityError();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signup_email;
    }
}
