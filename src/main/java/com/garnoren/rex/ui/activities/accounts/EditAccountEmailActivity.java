/*
 * Lets the signed-in user change their account e-mail and save it to the server. An asynchronous
 * Realm query loads the session's account, and a change listener copies its e-mail into the field.
 * The first edit that differs from the stored value reveals the save button. A tap on that button
 * or a keyboard action validates the format and sends the trimmed address through AccountsService.
 * On success the address is written into Realm and the session's cached account before finishing.
 * A 400 or 403 response marks the field as invalid; any other failure shows a connectivity error.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.app.Activity;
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
import butterknife.OnTextChanged;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.account.EmailUpdate;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;

import io.realm.Realm;
import io.realm.RealmObject;

import retrofit2.Response;

public class EditAccountEmailActivity extends BaseActivity implements ApiCallback<Void> {

    private static final String TAG = EditAccountEmailActivity.class.getSimpleName();

    @BindView(R.id.emailTextInputLayout)
    public TextInputLayout emailTextInputLayout;

    @BindView(R.id.emailEditText)
    public EditText emailEditText;

    @BindView(R.id.saveFab)
    public FloatingActionButton saveFab;

    private ProgressDialogFragment progressDialog;

    /**
     * Set once by the first real edit and never cleared, so the save button stays visible
     * afterward.
     */
    private boolean hasChanged = false;

    /**
     * Loaded asynchronously by findFirstAsync and read only after RealmObject.isValid passes.
     */
    private Account account;

    public static Intent createIntent(Context context) {
        return new Intent(context, EditAccountEmailActivity.class);
    }

    public static void start(Activity activity) {
        // request code for the e-mail editor
        activity.startActivityForResult(createIntent(activity), EditAccountActivity.EDIT_EMAIL_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveFab.hide();
        onConnectivityChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes populateEmail so no Realm notification reaches this activity's views after it is
        // destroyed.
        if (account != null) {
            RealmObject.removeAllChangeListeners(account);
        }
    }

    private void onConnectivityChanged() {
        // The lookup does not block; populateEmail runs when the row loads and on later changes to
        // it.
        account = realm.where(Account.class)
                .equalTo("id", SessionManager.getAccountId())
                .findFirstAsync();

        RealmObject.addChangeListener(account, this::populateEmail);
    }

    private void populateEmail(Account account) {
        if (RealmObject.isValid(account)) {
            emailEditText.setText(account.getEmail());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_account_email;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @OnClick
    public void onCloseImageButtonClick(View sender) {
        finishCanceled();
    }

    @Override
    public void onBackPressed() {
        finishCanceled();
    }

    @OnTextChanged
    public void onEmailEditTextChanged(CharSequence sequence, int start, int before, int count) {
        // Compares trimmed input with the stored e-mail, so adding spaces at either end does not
        // count as a change.
        if (!hasChanged && RealmObject.isValid(account) && !sequence.toString().trim().equals(account.getEmail())) {
            hasChanged = true;
            saveFab.show();
            saveFab.setEnabled(true);
        }
    }

    @OnEditorAction({R.id.emailEditText})
    public boolean onEditorAction(EditText sender, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case R.integer.continue_button_id:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_UNSPECIFIED:
                // A hardware Enter reports both its key down and its key up; only the down saves.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    onSaveButtonClick(sender);
                // Returning true consumes the action, including the key-up that does not save, so
                // the default handling for that action is skipped.
                return true;
            default:
                // Any other action is left to the view's default handling.
                return false;
        }
    }

    @OnClick
    public void onSaveButtonClick(View sender) {
        String email = emailEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailTextInputLayout.setError(getString(R.string.label_error_invalid_email_format));
            emailEditText.requestFocus();
            return;
        }

        // Shown only after validation passes and cannot be cancelled; both callbacks dismiss it.
        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        AccountsService.updateEmail(this, new EmailUpdate(email), this);
    }

    @Override
    public void onSuccess(Response<Void> response) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Writes through the object held from the async query instead of re-querying
                // inside the transaction.
                account.setEmail(emailEditText.getText().toString().trim());
            }
        });

        // Mirrors the new address into the session's cached account, if there is one.
        if (SessionManager.getAccount() != null) {
            SessionManager.getAccount().setEmail(emailEditText.getText().toString().trim());
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        EditAccountEmailActivity.this.finishOk();
    }

    @Override
    public void onError(SentireApiException exception, Response<Void> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A 400 or 403 from the server is shown as an invalid e-mail on the field itself; every
        // other status, and a null response, gets the connectivity message.
        if (response != null && (response.code() == 403 || response.code() == 400)) {
            emailTextInputLayout.setError(getString(R.string.label_error_invalid_email));
            emailEditText.requestFocus();
        } else {
            showConnectivityError();
        }

        logApiError(TAG, response, exception);
    }
}
