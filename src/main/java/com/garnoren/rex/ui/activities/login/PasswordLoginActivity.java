/*
 * Runs the second step of sign-in: it takes the email passed in the launching intent, collects the
 * password, calls the login endpoint, and on success fetches the account before moving on. A
 * successful login stores the tokens, and then a second call loads the account, which is saved in
 * the session and in the Realm database before sync starts. A 202 login status sends the user to
 * change their password, and the outcome is settled in onActivityResult; other successes go
 * straight to MainActivity. Failures after the tokens are stored log the session out. A
 * non-cancelable progress dialog covers the whole chain until a callback or onPause dismisses it.
 */
package com.garnoren.rex.ui.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.api.models.session.LoginRequest;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.services.sync.SyncAccountUtils;
import com.garnoren.rex.services.tasks.TaskGetAttendingEventJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetFollowedAccountEventsJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetPastEventsJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetRecommendationsJobIntentService;
import com.garnoren.rex.services.tasks.TaskGetSavedEventsJobIntentService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.accounts.ChangePasswordActivity;
import com.garnoren.rex.ui.activities.accounts.EditAccountActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppDataUtils;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;
import com.garnoren.rex.utils.SnackbarHelper;

import io.realm.Realm;

import retrofit2.Response;

public class PasswordLoginActivity extends BaseActivity implements ApiCallback<AuthToken>
{
    private static final String TAG = PasswordLoginActivity.class.getSimpleName();

    /**
     * Key for the email in both the launch extras and the saved instance state; createIntent
     * spells out the same literal, so the two must stay equal.
     */
    private static final String ARG_EMAIL = "arg_email";

    @BindView(R.id.passwordEditText)
    public EditText passwordEditText;
    @BindView(R.id.passwordTextInputLayout)
    public TextInputLayout passwordTextInputLayout;

    private ApiCall<AuthToken> apiCall;
    /**
     * Non-null only while a request chain is running; the callbacks that end the chain, and
     * onPause, dismiss it and set this back to null.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Required: onCreate rejects a null or empty value, and the email is sent as the login
     * identity and passed to the forgot-password screen.
     */
    private String email;

    /**
     * The email travels as an intent extra that onCreate reads back through getStringArg.
     */
    public static Intent createIntent(Context context, String email)
    {
        Bundle bundle = new Bundle();
        bundle.putString("arg_email", email);
        Intent intent = new Intent(context, PasswordLoginActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static void start(Context context, String email)
    {
        context.startActivity(createIntent(context, email));
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_password_login;
    }

    @Override
    protected boolean isSecure()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Get the email from the intent
        this.email = getStringArg(ARG_EMAIL, null);
        // Failing fast here means no login request can ever be built without an identity.
        if (TextUtils.isEmpty(this.email))
        {
            throw new IllegalArgumentException("No email found.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Kept across recreation; onRestoreInstanceState reads it back after onCreate has already
        // read the intent copy.
        outState.putString(ARG_EMAIL, this.email);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            this.email = savedInstanceState.getString(ARG_EMAIL);
        }
    }

    @OnClick(R.id.backImageButton)
    public void onBackImageButtonClick(View view)
    {
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen cancels the pending login request and dismisses the dialog, clearing
        // the field so the callbacks' null checks skip a second dismiss.
        if (this.apiCall != null)
        {
            this.apiCall.cancel();
        }
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**************************************************************************
     * Events
     **************************************************************************/
    @OnEditorAction(R.id.passwordEditText)
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event)
    {
        // Accepts the layout's custom continue action plus Next, Done and the unspecified action
        // that a hardware Enter key reports; any other action returns false so default handling
        // runs.
        if (actionId != getResources().getInteger(R.integer.continue_button_id) && actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL)
        {
            return false;
        }
        // The EditText is passed as the view argument. onNextFabClick does not use it. A hardware
        // Enter reports both its key down and its key up; only the down submits.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            onNextFabClick(v);
        // Returning true consumes the action even on Enter's ignored key-up. For example, Enter
        // yields IME_NULL with ACTION_DOWN, which submits, then IME_NULL with ACTION_UP, which is
        // consumed without submitting.
        return true;
    }

    @OnClick(R.id.forgotPasswordButton)
    public void onForgotPasswordClick(View view)
    {
        ForgotPasswordActivity.start(this, this.email);
    }

    @OnClick(R.id.nextFab)
    public void onNextFabClick(View view)
    {
        // An empty field stops here with an inline error; anything else, even whitespace only, is
        // sent exactly as typed.
        String password = this.passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password))
        {
            this.passwordTextInputLayout.setError(getString(R.string.label_enter_your_password));
            this.passwordEditText.requestFocus();
        }
        else
        {
            LoginRequest request = new LoginRequest(this.email, password);
            AppUtils.hideKeyboard(getCurrentFocus(), this);

            // The user cannot dismiss this dialog, so the screen stays blocked until a callback or
            // onPause removes it.
            this.progressDialog = new ProgressDialogFragment();
            this.progressDialog.setCancelable(false);
            this.progressDialog.show(getSupportFragmentManager(), "progressDialog");

            // This activity is the callback, so the result arrives in onSuccess or onFailure
            // below.
            this.apiCall = AccountsService.login(this, request, this);
        }
    }

    /**************************************************************************
     * Login Response
     **************************************************************************/
    @Override
    public void onSuccess(Response<AuthToken> response)
    {
        // Tokens are stored first, and the HTTP status is handed on because a 202 here routes to
        // the password change; the progress dialog stays up through the next request.
        SessionManager.updateTokens(this, response.body());
        handleLoginSuccess(response.code());
    }

    @Override
    public void onFailure(SentireApiException exc, Response<AuthToken> response)
    {
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        AppUtils.hideKeyboardFrom(findViewById(R.id.coordinatorLayout), this);

        // A null response means no HTTP reply arrived at all, so the only fitting message is a
        // connectivity one.
        if (response == null)
        {
            showConnectivityError();
        }
        else
        {
            if (response.code() == 401)
            {
                showErrorSnackbar(R.string.label_invalid_sign_in_credentials, Snackbar.LENGTH_SHORT);
                this.passwordEditText.requestFocus();
            }
            else if (response.code() == 403)
            {
                String message;
                // The 403 reason comes from the HTTP status message. Exactly "Banned" gives the
                // banned text, and any other reason is formatted into the locked-account message.
                if ("Banned".equals(response.message()))
                {
                    message = getString(R.string.label_account_banned);
                }
                else
                {
                    message = String.format(getString(R.string.label_account_locked_retry), response.message());
                }
                SnackbarHelper.showError(findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
                this.passwordEditText.requestFocus();
            }
            else if (response.code() == 404)
            {
                showErrorSnackbar(R.string.label_account_not_found, Snackbar.LENGTH_SHORT);
                this.passwordEditText.requestFocus();
            }
            else
            {
                // Other statuses, such as 500, are logged and shown as a connectivity problem.
                logApiError(TAG, response, exc);
                showConnectivityError();
            }
        }
    }

    //Handles the login success
    private void handleLoginSuccess(int statusCode)
    {
        //Get the Account Info
        AccountsService.getAccountInfo(this, new ApiCallback<Account>()
        {
            // This is the second stage of login: the account request runs after the tokens are
            // stored, and statusCode, captured from the login response, picks the next screen once
            // the account is saved.
            @Override
            public void onSuccess(Response<Account> response)
            {
                if (PasswordLoginActivity.this.progressDialog != null)
                {
                    PasswordLoginActivity.this.progressDialog.dismiss();
                    PasswordLoginActivity.this.progressDialog = null;
                }
                // The session is set in memory and saved before the database write; if that write
                // fails, the catch below logs the session out again.
                SessionManager.setAccount(response.body());

                //Save the session information
                SessionManager.saveSession(PasswordLoginActivity.this);

                //Save the Account information to the Database
                try (Realm realm = Realm.getDefaultInstance())
                {
                    // The account is inserted or replaced in one transaction; try-with-resources
                    // closes the Realm instance whether or not this throws.
                    realm.beginTransaction();
                    realm.insertOrUpdate(response.body());
                    realm.commitTransaction();
                }
                catch (Exception exc)
                {
                    Log.e(TAG, String.valueOf(exc.getMessage()));
                    AppUtils.logException(exc);
                    // Logging out undoes the session saved above, so the app is not left signed in
                    // without a stored account; the dialog then offers to wipe the app's data.
                    SessionManager.logout(PasswordLoginActivity.this);
                    showErrorSnackbar(R.string.label_error_internet_message, Snackbar.LENGTH_SHORT);

                    //Display app closing dialog
                    DialogUtils.showCancelableInfoDialog(PasswordLoginActivity.this, R.string.label_error, R.string.label_close_app_error, false, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                // clearApplicationUserData erases the app's data and ends its
                                // process; any exception it throws is swallowed so the dialog
                                // still closes.
                                AppDataUtils.getActivityManager(PasswordLoginActivity.this).clearApplicationUserData();
                            }
                            catch (Exception ignored)
                            {

                            }
                            dialog.dismiss();
                        }
                    });
                    // Returning skips sync and navigation, leaving the user on this screen.
                    return;
                }

                //Kick-off the sync adapter
                SyncAccountUtils.requestSync(PasswordLoginActivity.this);

                //Account needs to change password
                if (statusCode == 202)
                {
                    //Launch the change password page
                    ChangePasswordActivity.start(PasswordLoginActivity.this, PasswordLoginActivity.this.passwordEditText.getText().toString());
                }
                else
                {
                    //Start background sync
                    startBackgroundSync();

                    //Continue to the main activity
                    MainActivity.start(PasswordLoginActivity.this);
                    finish();
                }
            }

            @Override
            public void onFailure(SentireApiException exc, Response<Account> response)
            {
                // The account load failed after the tokens were stored, so the session is logged
                // out rather than left half set up.
                if (PasswordLoginActivity.this.progressDialog != null)
                {
                    PasswordLoginActivity.this.progressDialog.dismiss();
                    PasswordLoginActivity.this.progressDialog = null;
                }
                logApiError(TAG, response, exc);
                SessionManager.logout(PasswordLoginActivity.this);
                showConnectivityError();
            }
        });
    }

    /**
     * Starts the background task services
     */
    private void startBackgroundSync()
    {
        // Enqueues the five background fetches; called both on the direct success path and after a
        // successful password change.
        TaskGetRecommendationsJobIntentService.enqueueRecommendations(PasswordLoginActivity.this);
        TaskGetAttendingEventJobIntentService.start(PasswordLoginActivity.this);
        TaskGetSavedEventsJobIntentService.enqueueSavedEvents(PasswordLoginActivity.this);
        TaskGetFollowedAccountEventsJobIntentService.start(PasswordLoginActivity.this);
        TaskGetPastEventsJobIntentService.start(PasswordLoginActivity.this);
    }

    /**************************************************************************
     * Overrides
     **************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the password-change request code is handled here; other codes get only the
        // superclass handling.
        super.onActivityResult(requestCode, resultCode, data);
        //Result of the change password page
        if (requestCode == EditAccountActivity.EDIT_PASSWORD_REQUEST_CODE)
        {
            // Success completes login the same way as a non-202 response. Any other result,
            // including leaving with Back, logs out the tokens stored at login and closes this
            // screen.
            if (resultCode == RESULT_OK)
            {
                //Password changed successfully
                //Start background sync
                startBackgroundSync();

                MainActivity.start(PasswordLoginActivity.this);
                finish();
            }
            else
            {
                //Password didn't change or user did not change password
                SessionManager.logout(this);
                finish();
            }
        }
    }
}
