/*
 * Lets the signed-in user edit their account bio and save it to the server. onCreate hides the
 * save button and starts an asynchronous Realm lookup of the account whose id SessionManager
 * holds. A change listener fills the text field once that lookup loads. Typing shows the save
 * button at the first real change and refreshes a length counter. Saving sends the trimmed text
 * through AccountsService with this activity as callback. On success the text is written into
 * Realm and the session's cached account before the activity finishes; on failure a connectivity
 * error is shown.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.account.BioUpdate;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;

import io.realm.Realm;
import io.realm.RealmObject;

import retrofit2.Response;

public class EditAccountBioActivity extends BaseActivity implements ApiCallback<Void> {

    private static final String TAG = EditAccountBioActivity.class.getSimpleName();

    @BindView(R.id.bioTextInputLayout)
    public TextInputLayout bioTextInputLayout;

    @BindView(R.id.bioLimitTextView)
    public TextView bioLimitTextView;

    @BindView(R.id.bioEditText)
    public EditText bioEditText;

    @BindView(R.id.saveFab)
    public FloatingActionButton saveFab;

    private ProgressDialogFragment progressDialog;

    /**
     * One-way flag: once the first edit shows the save button it stays true, so putting the old
     * text back does not hide the button again.
     */
    private boolean hasChanged = false;

    /**
     * Result of findFirstAsync, filled in later; each read of it below is guarded by
     * RealmObject.isValid.
     */
    private Account account;

    public static Intent createIntent(Context context) {
        return new Intent(context, EditAccountBioActivity.class);
    }

    public static void start(Activity activity) {
        // request code for the bio editor
        activity.startActivityForResult(createIntent(activity), EditAccountActivity.EDIT_BIO_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays hidden until onBioEditTextChanged sees a real edit.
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

        // Detaches populateBio so a later Realm notification does not write into this destroyed
        // activity's views; the null check covers a query that never ran.
        if (account != null) {
            RealmObject.removeAllChangeListeners(account);
        }
    }

    private void onConnectivityChanged() {
        // The query does not block; the listener fires when the row loads and again on each later
        // change to it.
        account = realm.where(Account.class)
                .equalTo("id", SessionManager.getAccountId())
                .findFirstAsync();

        RealmObject.addChangeListener(account, this::populateBio);
    }

    /**
     * The setText call fires onBioEditTextChanged. Because the loaded text equals the stored bio,
     * the save button stays hidden unless the stored value has surrounding spaces.
     */
    private void populateBio(Account account) {
        if (RealmObject.isValid(account)) {
            bioEditText.setText(account.getBio());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_account_bio;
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
    public void onBioEditTextChanged(CharSequence sequence, int start, int before, int count) {
        // Trimmed, so "hi " and "hi" count as the same bio, and spaces at either end are not
        // counted toward the limit.
        String bio = sequence.toString().trim();

        if (!hasChanged && RealmObject.isValid(account) && !bio.equals(account.getBio())) {
            hasChanged = true;
            saveFab.show();
            saveFab.setEnabled(true);
        }

        String limitFormat = getString(R.string.label_string_limit);
        // Passes the trimmed length and the configured maximum into the label format; a bio with
        // 12 visible characters passes 12 and max_bio_length.
        String limit = String.format(limitFormat, bio.length(), getResources().getInteger(R.integer.max_bio_length));
        bioLimitTextView.setText(limit);
    }

    @OnClick
    public void onSaveButtonClick(View sender) {
        // Not cancelable, so it stays up while the request is in flight; onSuccess and onError
        // dismiss it.
        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        String bio = bioEditText.getText().toString().trim();

        // There is no client-side check, so an empty bio is sent as is.
        AccountsService.updateBio(this, new BioUpdate(bio), this);
    }

    @Override
    public void onSuccess(Response<Void> response) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Re-reads the account on the transaction's realm with a blocking findFirst; if no
                // valid row matches, the stored copy is left unchanged.
                Account updatableAccount = realm.where(Account.class)
                        .equalTo("id", SessionManager.getAccountId())
                        .findFirst();

                if (RealmObject.isValid(updatableAccount)) {
                    updatableAccount.setBio(bioEditText.getText().toString().trim());
                }
            }
        });

        if (SessionManager.getAccount() != null) {
            SessionManager.getAccount().setBio(bioEditText.getText().toString().trim());
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Finishes only after both the Realm row and the session copy hold the new bio.
        EditAccountBioActivity.this.finishOk();
    }

    @Override
    public void onError(SentireApiException exception, Response<Void> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Every failure gets the same connectivity message, whatever its status code.
        showConnectivityError();
        logApiError(TAG, response, exception);
    }
}
