/*
 * Lets the signed-in user change their Sentire ID. The account is loaded from Realm without
 * blocking, and a change listener fills the text field from it. The first time the trimmed text
 * differs from the stored value, the save button appears. From then on, each text change cancels
 * the previous check request and starts a new one, whose outcome sets the valid or invalid label.
 * Saving sends the trimmed text through AccountsService.updateSentireId with this activity as the
 * callback. On success the value is written to the Realm account and the session account and the
 * activity finishes OK; on failure it shows a field error or a connectivity error.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.account.UserIdRequest;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.ui.views.ExtendedTextView;
import com.garnoren.rex.utils.ResourceUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import retrofit2.Response;

public class EditAccountSentireIdActivity extends BaseActivity implements ApiCallback<Void>
{
    /**
     * Passed to logApiError so failures from this screen are tagged with the class name.
     */
    private static final String tag = EditAccountSentireIdActivity.class.getSimpleName();

    @BindView(R.id.sentireIdEditText) public EditText sentireIdEditText;
    @BindView(R.id.sentireIdTextInputLayout) public TextInputLayout sentireIdTextInputLayout;
    @BindView(R.id.saveFab) public FloatingActionButton saveFab;
    @BindView(R.id.validExtendedTextView) public ExtendedTextView validExtendedTextView;
    private ProgressDialogFragment progressDialog;

    /**
     * Latest check request started by the text handler; it is cancelled before a new one starts
     * and again in onPause.
     */
    private ApiCall<Void> validationCall;

    /**
     * Live Realm result from findFirstAsync; the text handler checks RealmObject.isValid on it
     * before reading the stored ID.
     */
    private Account account;
    /**
     * Latches to true on the first real edit and is never reset, so the save button stays shown
     * even if the text goes back to the stored value.
     */
    private boolean edited = false;

    /**
     * Carries no extras; the account to edit comes from SessionManager.getAccountId() in
     * loadAccount.
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, EditAccountSentireIdActivity.class);
    }

    public static void start(final Activity activity)
    {
        // Uses EditAccountActivity.EDIT_USER_NAME_REQUEST_CODE as the request code, so the
        // caller's onActivityResult sees that code for this screen.
        activity.startActivityForResult(createIntent(activity), EditAccountActivity.EDIT_USER_NAME_REQUEST_CODE);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_edit_account_sentire_id;
    }

    @Override
    protected boolean usesRealm()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hidden until onSentireIdEditTextChanged detects a real edit.
        saveFab.hide();
        loadAccount();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the pending check when the screen leaves the foreground; a new one starts only on
        // the next text change.
        if (validationCall != null)
            validationCall.cancel();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Detaches the listener added in loadAccount, whose lambda holds a reference to this
        // activity.
        if(account != null)
            RealmObject.removeAllChangeListeners(account);
    }

    /**
     * Called once from onCreate; the query returns at once and the listener delivers the loaded
     * account.
     */
    private void loadAccount()
    {
        // get the account from the database
        account = realm.where(Account.class).equalTo("id", SessionManager.getAccountId()).findFirstAsync();

        // Runs once the account is loaded and on each change to it, and rewrites the text field,
        // which fires the text-changed handler again.
        RealmObject.addChangeListener(account, (updatedAccount) -> showAccount(updatedAccount));
    }

    /**
     * The setText here fires onSentireIdEditTextChanged, but the text then equals the stored ID,
     * so loading alone leaves edited false and the save button hidden.
     */
    private void showAccount(final Account acc)
    {
        // skip if the account is no longer valid
        if (!RealmObject.isValid(acc))
            return;

        sentireIdEditText.setText(acc.getSentireId());
    }

    @OnClick
    public void onCloseImageButtonClick(View v)
    {
        finishCanceled();
    }

    @Override
    public void onBackPressed()
    {
        finishCanceled();
    }

    /**
     * Example with a stored ID of "abc": typing "abc " trims to "abc", so nothing happens; typing
     * "abcd" sets edited, shows the save button and starts a check for "abcd".
     */
    @OnTextChanged(value = R.id.sentireIdEditText, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onSentireIdEditTextChanged(CharSequence s, int start, int count, int after)
    {
        // Trimming keeps leading or trailing spaces from counting as an edit or being sent for
        // checking.
        final String sentireId = s.toString().trim();

        // once the sentire id differs from the saved one, show the save fab
        if(!edited && RealmObject.isValid(account) && !sentireId.equals(account.getSentireId()))
        {
            edited = true;
            saveFab.show();
            saveFab.setEnabled(true);
        }

        // if we're not in edited state, leave
        if (!edited)
            return;

        // cancel previous validation request!
        if (validationCall != null)
            validationCall.cancel();

        // if no sentireId, then invalid sentireId
        if (TextUtils.isEmpty(sentireId))
        {
            // Empty text is marked invalid locally, with no request; any earlier request was
            // already cancelled above.
            final Drawable startDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_thumb_down_error);
            validExtendedTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, startDrawable, null);
            validExtendedTextView.setText(R.string.label_invalid_sentire_id);
            validExtendedTextView.setTextColor(ResourceUtils.getColor(this, R.color.colorError));
        }
        else
            validationCall = AccountsService.deleteSentireId(this, sentireId, new ApiCallback<Void>()
            {
                // Any success response from the AccountsService.deleteSentireId request for the
                // typed ID marks the label valid.
                @Override
                public void onSuccess(Response<Void> response)
                {
                    final Drawable startDrawable = AppCompatResources.getDrawable(EditAccountSentireIdActivity.this, R.drawable.ic_thumb_up_success);
                    validExtendedTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, startDrawable, null);
                    validExtendedTextView.setText(R.string.label_valid_sentire_id);
                    validExtendedTextView.setTextColor(ResourceUtils.getColor(EditAccountSentireIdActivity.this, R.color.colorSuccessGreen));
                }

                // Only 400 and 403 mark the label invalid; other failures, including a null
                // response, leave the label as it was.
                @Override
                public void onFailure(SentireApiException ex, Response<Void> response)
                {
                    // if a bad sentireId, then change the valid message
                    if (response != null && (response.code() == 403 || response.code() == 400))
                    {
                        final Drawable startDrawable = AppCompatResources.getDrawable(EditAccountSentireIdActivity.this, R.drawable.ic_thumb_down_error);
                        validExtendedTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, startDrawable, null);
                        validExtendedTextView.setText(R.string.label_invalid_sentire_id);
                        validExtendedTextView.setTextColor(ResourceUtils.getColor(EditAccountSentireIdActivity.this, R.color.colorError));
                    }
                }
            });
    }

    /**
     * Treats the custom continue action, Next, Done and IME_NULL (a hardware Enter) as a save
     * request.
     */
    @OnEditorAction({R.id.sentireIdEditText})
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event)
    {
        final boolean valid = actionId == getResources().getInteger(R.integer.continue_button_id)
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL;

        // A hardware Enter reports both its key down and its key up; only the down saves.
        if (valid && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
            onSaveButtonClick(v);

        // Returns true for the accepted actions even on a key up that did not save, so the key up
        // is consumed as well.
        return valid;
    }

    /**
     * Empty text after trimming shows a field error and refocuses the field; otherwise a progress
     * dialog covers the update request.
     */
    @OnClick
    public void onSaveButtonClick(final View v)
    {
        // Clears any error from the previous attempt before validating again.
        sentireIdTextInputLayout.setError(null);

        final String sentireId = sentireIdEditText.getText().toString().trim();

        if (TextUtils.isEmpty(sentireId))
        {
            sentireIdTextInputLayout.setError(getString(R.string.label_enter_sentire_id));
            sentireIdEditText.requestFocus();
            return;
        }

        progressDialog = new ProgressDialogFragment();
        // Not cancelable, so the user cannot dismiss it while waiting; onSuccess or onFailure
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        // This activity is the callback, so the response lands in onSuccess or onFailure below.
        AccountsService.updateSentireId(this, new UserIdRequest(sentireId), this);
    }

    /**
     * Reads the field text again, trimmed, rather than keeping the value sent in
     * onSaveButtonClick.
     */
    @Override
    public void onSuccess(Response<Void> response)
    {
        // save the account sentire id
        realm.executeTransaction(new Realm.Transaction()
        {
            @Override
            public void execute(final Realm realm)
            {
                // Realm objects may only be changed inside a write transaction, hence
                // executeTransaction.
                account.setSentireId(sentireIdEditText.getText().toString().trim());
            }
        });

        // save the signed in account sentire id
        if (SessionManager.getAccount() != null)
            SessionManager.getAccount().setSentireId(sentireIdEditText.getText().toString().trim());

        if (progressDialog != null)
        {
            progressDialog.dismiss();
            // Nulled after dismissing so neither callback dismisses the same dialog twice.
            progressDialog = null;
        }

        finishOk();
    }

    /**
     * A 403 marks the field as an invalid ID and refocuses it; any other failure, including a null
     * response, shows a connectivity error.
     */
    @Override
    public void onFailure(SentireApiException ex, Response<Void> response)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (response != null && response.code() == 403)
        {
            sentireIdTextInputLayout.setError(getString(R.string.label_invalid_sentire_id));
            sentireIdEditText.requestFocus();
        }
        else
            showConnectivityError();

        // Runs for every failure, whichever message was shown.
        logApiError(tag, response, ex);
    }
}
