/*
 * Asks the user to re-enter their password and checks it with AccountsService.verifyPassword. The
 * caller launches it for a result, and a boolean extra decides what a successful check returns.
 * Either the typed password comes back in the result extras under ARG_PASSWORD, or the screen
 * finishes with a plain OK. An empty field is rejected before any request, and a non-cancelable
 * progress dialog covers the request. On a 403 failure it tries to read a lockout message from the
 * error body and shows it in a snackbar; other failures show a connectivity error. The back key
 * and the back image button both finish as canceled.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.GsonProvider;
import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.models.session.account.PasswordUpdate;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.models.session.ApiResponse;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.SnackbarHelper;

import retrofit2.Response;

public class VerifyPasswordActivity extends BaseActivity implements ApiCallback<Void>
{
    private static final String tag = VerifyPasswordActivity.class.getSimpleName();

    /**
     * Key used both for the launch intent extra and for the saved instance state.
     */
    public static final String ARG_RETURN_PASSWORD = "arg_return_password";
    /**
     * Key under which the verified password is placed in the result extras.
     */
    public static final String ARG_PASSWORD = "arg_password";

    @BindView(R.id.backTextView) public TextView backTextView;
    @BindView(R.id.passwordEditText) public EditText passwordEditText;
    @BindView(R.id.passwordTextInputLayout) public TextInputLayout passwordTextInputLayout;
    @BindView(R.id.nextFab) public FloatingActionButton nextFab;
    private ProgressDialogFragment progressDialog;

    // whether the verified password is returned to the caller
    boolean returnPassword = false;

    @Override
    protected boolean isSecure()
    {
        return true;
    }

    public static Intent createIntent(Context context, boolean returnPassword)
    {
        // Wraps the flag in a Bundle and adds it as the intent's extras, where onCreate reads it
        // back with getBooleanArg.
        final Bundle args = new Bundle();
        args.putBoolean(ARG_RETURN_PASSWORD, returnPassword);

        final Intent i = new Intent(context, VerifyPasswordActivity.class);
        i.putExtras(args);
        return i;
    }

    public static void start(final Activity activity, final boolean returnPassword, final int requestCode)
    {
        activity.startActivityForResult(createIntent(activity, returnPassword), requestCode);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_verify_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Defaults to false, so a launch without the extra finishes with a plain OK and no
        // password.
        returnPassword = getBooleanArg(ARG_RETURN_PASSWORD, false);

        backTextView.setVisibility(View.VISIBLE);
        backTextView.setText(R.string.label_verify_password);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // dismiss the progress dialog
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // save the activity arguments
        if (outState != null)
        {
            outState.putBoolean(ARG_RETURN_PASSWORD, returnPassword);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate, so the saved flag replaces the one read from the launch arguments.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            // restore activity arguments
            returnPassword = savedInstanceState.getBoolean(ARG_RETURN_PASSWORD, false);
        }
    }

    @Override
    public void onBackPressed()
    {
        finishCanceled();
    }

    @OnClick
    public void onBackImageButtonClick(View v)
    {
        finishCanceled();
    }

    @OnEditorAction({R.id.passwordEditText})
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event)
    {
        // Treats the custom continue action, Next, Done and IME_NULL (a hardware Enter) as a
        // submit.
        final boolean valid = actionId == getResources().getInteger(R.integer.continue_button_id)
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL;

        // A hardware Enter reports both its key down and its key up; only the down submits.
        if (valid && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
            onNextFabClick(v);

        // Returns true for the accepted actions even on a key up that did not submit, so that
        // event is consumed too.
        return valid;
    }

    @OnClick
    public void onNextFabClick(View v)
    {
        passwordTextInputLayout.setError(null);

        // Not trimmed, unlike other fields: a password of "  " is not empty and is sent as typed.
        final String password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(password))
        {
            passwordTextInputLayout.setError(getString(R.string.label_enter_your_password));
            passwordEditText.requestFocus();
            return;
        }


        // Not cancelable, so the user waits for onSuccess or onFailure, which both dismiss it.
        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        // verify the password with the api
        AccountsService.verifyPassword(this, new PasswordUpdate(password), this);
    }

    @Override
    public void onSuccess(Response<Void> response)
    {
        // dismiss the progress dialog
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // if we should return the password, then finish with the password
        if (returnPassword)
        {
            final Bundle extras = new Bundle();
            // Reads the field again, so the caller receives the text currently in the field.
            extras.putString(ARG_PASSWORD, passwordEditText.getText().toString());
            finishWithExtras(extras);
        }
        else
            finishOk();
    }

    @Override
    public void onFailure(SentireApiException ex, Response<Void> response)
    {
        // dismiss the progress dialog
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A 403 tries to show a lockout message; any failure to read or parse the body falls
        // through to a connectivity error.
        if (response != null && response.code() == 403)
        {
            try
            {
                // attempt to read the account lockout error
                if(response.errorBody() != null)
                {
                    // extract the error content from the response
                    final String errorJson = response.errorBody().string();

                    // parse the error content json into a api response
                    final ApiResponse apiResponse = GsonProvider.getGson().fromJson(errorJson, ApiResponse.class);

                    // if successfully parsed
                    if(apiResponse != null)
                    {
                        // build the locked account message
                        final String message = String.format(getString(R.string.label_account_locked_retry), apiResponse.getMessage());

                        // display the locked account error message
                        final View coordinatorLayout = findViewById(R.id.coordinatorLayout);
                        SnackbarHelper.showError(coordinatorLayout, message, 0);

                        // Returning here skips the connectivity error and the logging below, so a
                        // lockout shows only the snackbar.
                        return;
                    }
                }

                // if here, log the error for analytics and display a connectivity error
                logApiError(tag, response, ex);
            }
            catch (Exception e)
            {
                // if here, log the error for analytics and display a connectivity error
                logApiError(tag, response, ex);
            }

            // Shown after either the plain fallthrough or a caught exception.
            showConnectivityError();
        }
        // any other error
        else
        {
            // Any response other than 403, including a null response, shows a connectivity error.
            showConnectivityError();

            // if not unauthorized, then log the error for analytics
            if (response == null || response.code() != 401)
                logApiError(tag, response, ex);
        }
    }
}
