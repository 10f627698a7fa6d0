/*
 * Shows the signed-in account's profile and routes each edit to a separate screen. onCreate
 * attaches a Realm change listener to the locally stored Account, which fills the fields whenever
 * that object loads or changes. It then fetches the account from the API and writes it into Realm
 * inside a transaction. Edit screens report back through onActivityResult, which refreshes the
 * realm and shows a snackbar. A new photo goes from picker to crop to a queued upload, removal
 * calls MediaApi, and both end with finishOk. Email and password changes first pass through
 * VerifyPasswordActivity.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.api.media.MediaApi;
import com.garnoren.rex.permissions.Permissions;
import com.garnoren.rex.services.tasks.TaskQueueFileUploadJobService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ImageUtils;
import com.garnoren.rex.utils.ListUtils;
import com.garnoren.rex.utils.ResourceUtils;
import com.garnoren.rex.utils.StorageUtils;
import com.garnoren.rex.utils.UriUtils;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import io.realm.RealmObject;

import java.io.File;
import java.util.List;

import retrofit2.Response;

public class EditAccountActivity extends BaseActivity {

    private static final String logTag = "EditAccountActivity";

    /**
     * Request code for the document picker opened by openImagePicker.
     */
    protected static final int CHOOSE_PROFILE_IMAGE_REQUEST_CODE = 868;
    /**
     * Must match the request code CropImage's start(Activity) uses, since onActivityResult
     * recognises the crop result only by this value.
     */
    protected static final int CROP_REQUEST_CODE = 203;
    /**
     * Result code the crop screen returns on failure; onActivityResult then logs the error and
     * drops the chosen image.
     */
    private static final int CROP_ERROR_RESULT_CODE = 204;

    /**
     * Request codes for the four field editors; a RESULT_OK under any of them refreshes the realm
     * and shows the "account updated" snackbar.
     */
    protected static final int EDIT_ACCOUNT_NAME_REQUEST_CODE = 732;
    protected static final int EDIT_USER_NAME_REQUEST_CODE = 733;
    protected static final int EDIT_BIO_REQUEST_CODE = 734;
    protected static final int EDIT_EMAIL_REQUEST_CODE = 735;

    /**
     * Sent to VerifyPasswordActivity; on RESULT_OK, EMAIL_REQUEST_CODE opens the email editor and
     * PASSWORD_REQUEST_CODE opens ChangePasswordActivity.
     */
    private static final int EMAIL_REQUEST_CODE = 153;
    private static final int PASSWORD_REQUEST_CODE = 154;
    /**
     * A RESULT_OK under this code is handled like the field editors: refresh and snackbar.
     */
    public static final int EDIT_PASSWORD_REQUEST_CODE = 171;


    @BindView(R.id.simpleDraweeView)
    public SimpleDraweeView simpleDraweeView;

    @BindView(R.id.changeProfilePhotoImageView)
    public ImageView changeProfilePhotoImageView;

    @BindView(R.id.nameEditText)
    public EditText nameEditText;

    @BindView(R.id.userNameEditText)
    public EditText userNameEditText;

    @BindView(R.id.bioEditText)
    public EditText bioEditText;
    @BindView(R.id.bioLimitTextView)
    public TextView bioLimitTextView;

    @BindView(R.id.emailEditText)
    public EditText emailEditText;

    /**
     * Managed result of findFirstAsync; it is not valid until the async query loads, so each
     * reader checks RealmObject.isValid first.
     */
    private Account accountProfile;
    /**
     * First holds the picked document, then is replaced by the cropped file's uri; a crop error or
     * cancel sets it back to null.
     */
    private Uri selectedImageUri;
    private ProgressDialogFragment progressDialog;

    /**
     * The pending account fetch; it is cancelled before a new one starts and again in onPause.
     */
    private ApiCall<Account> profileRequest;

    public static Intent newIntent(Context context) {
        return new Intent(context, EditAccountActivity.class);
    }

    public static void start(Context context) {
        Intent starter = newIntent(context);
        context.startActivity(starter);
    }

    /**
     * Both loaders use the realm field, so they run only after super.onCreate; the local listener
     * is attached before the network fetch starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocalAccount();
        loadAccount();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_account;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected void addLocalFilters(List<IntentFilter> intentFilters) {
        super.addLocalFilters(intentFilters);
    }

    @Override
    protected void addGlobalFilters(List<IntentFilter> intentFilters) {
        super.addGlobalFilters(intentFilters);
    }

    @Override
    protected void onConnected() {
    }

    @Override
    protected void onDisconnected() {
    }

    /**
     * Dispatches on requestCode first; the edit, verify and password branches also require
     * RESULT_OK, while the picker and crop branches check resultCode themselves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_PROFILE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, data is read without a null check.
                selectedImageUri = data.getData();

                if (selectedImageUri != null) {
                    try {
                        // Only the read and write grant bits are kept from the result flags, the
                        // form takePersistableUriPermission takes; any failure, such as a provider
                        // that offers no persistable grant, is ignored and cropping still goes
                        // ahead.
                        int flags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(selectedImageUri, flags);
                    } catch (Exception ignored) {
                    }
                }

                // Called even when no uri came back; startImageCrop returns early on null.
                startImageCrop();
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // From here on the uri points at the cropped output file, which uploadProfilePhoto
                // sends.
                selectedImageUri = result.getUri();
                uploadProfilePhoto();
            } else if (resultCode == CROP_ERROR_RESULT_CODE) {
                Exception error = result.getError();
                Log.e(logTag, "Cropping event image", error);
                selectedImageUri = null;
            } else {
                // canceled
                selectedImageUri = null;
            }
        } else if (requestCode == EDIT_ACCOUNT_NAME_REQUEST_CODE && resultCode == RESULT_OK) {
            reloadAccount();
            showInfoSnackbar(R.string.label_account_updated, Snackbar.LENGTH_LONG);
        } else if (requestCode == EDIT_USER_NAME_REQUEST_CODE && resultCode == RESULT_OK) {
            reloadAccount();
            showInfoSnackbar(R.string.label_account_updated, Snackbar.LENGTH_LONG);
        } else if (requestCode == EDIT_BIO_REQUEST_CODE && resultCode == RESULT_OK) {
            reloadAccount();
            showInfoSnackbar(R.string.label_account_updated, Snackbar.LENGTH_LONG);
        } else if (requestCode == EDIT_EMAIL_REQUEST_CODE && resultCode == RESULT_OK) {
            reloadAccount();
            showInfoSnackbar(R.string.label_account_updated, Snackbar.LENGTH_LONG);
        } else if (requestCode == EMAIL_REQUEST_CODE && resultCode == RESULT_OK) {
            // Password verified, so the email editor opens; its RESULT_OK comes back under
            // EDIT_EMAIL_REQUEST_CODE.
            EditAccountEmailActivity.start(this);

        } else if (requestCode == PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
            // The verified password travels in the extras under "arg_password" and is passed to
            // ChangePasswordActivity; if there are no extras, nothing happens.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ChangePasswordActivity.start(this,
                        bundle.getString("arg_password"));
            }
        }  else if (requestCode == EDIT_PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
            reloadAccount();
            showInfoSnackbar(R.string.label_account_updated, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Refreshes only a realm that exists and is still open, since Realm rejects calls on a closed
     * instance.
     */
    private void reloadAccount() {
        if (realm != null) {
            if (!realm.isClosed()) {
                realm.refresh();
            }
        }

    }

    /**
     * Crops only image types, to a square file whose extension sets the format. For example "jpg"
     * becomes ".jpg" and JPEG output, while "png" becomes ".png" and PNG output.
     */
    private void startImageCrop() {
        Uri uri = selectedImageUri;
        if (uri == null) return;

        String mimeType = UriUtils.getMimeType(this, uri);
        // With no readable MIME type the user sees an error, and selectedImageUri keeps its value.
        if (TextUtils.isEmpty(mimeType)) {
            showErrorSnackbar(R.string.label_error_unable_read_file, Snackbar.LENGTH_SHORT);
            return;
        }

        if (mimeType.startsWith("image/")) {
            String extension = UriUtils.getFileExtensionWithFallback(this, getContentResolver(), selectedImageUri);
            // Adds a leading dot so the extension can be compared with ".png" and used as a file
            // suffix.
            if (!TextUtils.isEmpty(extension) && !extension.startsWith(".")) {
                extension = "." + extension;
            }

            // With no extension at all, ".jpg" is used, so the output is JPEG.
            if (TextUtils.isEmpty(extension)) {
                extension = ".jpg";
            }

            // The crop screen writes its result into this temp file; its uri comes back in the
            // CROP_REQUEST_CODE result.
            File inputImageFile = StorageUtils.createTempFile(this, extension);
            // Fixes a 1:1 aspect ratio with quality 85 compression; the result comes back to
            // onActivityResult under CropImage's request code.
            CropImage
                    .activity(selectedImageUri)
                    .setOutputUri(Uri.fromFile(inputImageFile))
                    .setBorderCornerThickness(8.0F)
                    .setBorderCornerLength(8.0F)
                    .setCropMenuCropButtonTitle(getString(R.string.label_done))
                    .setGuidelinesThickness(3.0F)
                    .setOutputCompressFormat(".png".equals(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                    .setOutputCompressQuality(85)
                    .setBorderCornerColor(ResourceUtils.getColor(this, R.color.appColor))
                    .setAspectRatio(1, 1)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setBackgroundColor(Color.argb(0x77, 0, 0, 0))
                    .start(this);
        } else {
            // Types outside image/ are rejected and the stored uri is cleared.
            selectedImageUri = null;
            showErrorSnackbar(R.string.label_error_unable_read_file, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Queues the cropped file for a background upload under the current account id and closes with
     * finishOk right away, without waiting for the upload.
     */
    private void uploadProfilePhoto() {
        if (selectedImageUri == null) return;

        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        TaskQueueFileUploadJobService.enqueueUpload(this, SessionManager.getAccountId(), 0, selectedImageUri);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        finishOk();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the account fetch when the screen leaves the foreground; onCreate is the only
        // place it is started.
        if (profileRequest != null) profileRequest.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountProfile != null) {
            // Removes the listener added in loadLocalAccount so populateFields is not called on a
            // destroyed activity's views.
            RealmObject.removeAllChangeListeners(accountProfile);
        }
    }

    @OnClick(R.id.backImageButton)
    public void onBackImageButtonClick(View view) {
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the Permissions helper can complete requests it started, such as the one in
        // requestStoragePermission.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * On success the body is upserted into Realm, which fires the accountProfile listener and
     * repopulates the fields. A null media list on the managed copy is replaced with an empty one.
     * Any exception inside the transaction is logged and swallowed, so the transaction still
     * commits. The session is then updated with the raw response body, which is not the managed
     * copy.
     */
    private void loadAccount() {
        if (profileRequest != null) profileRequest.cancel();
        profileRequest = AccountsService.getAccountInfo(this,
                new ApiCallback<Account>() {
                    @Override
                    public void onSuccess(Response<Account> response) {
                        realm.executeTransaction(transactionRealm -> {
                            try {
                                if (response.body() != null) {
                                    Account account = transactionRealm.copyToRealmOrUpdate(response.body());
                                    if (account.getMedia() == null) {
                                        account.setMedia(ListUtils.newRealmList());
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e(logTag, ex.getMessage());
                                AppUtils.logException(ex);
                            }
                        });
                        SessionManager.setAccount(response.body());
                        SessionManager.saveSession(EditAccountActivity.this);
                    }

                    @Override
                    public void onFailure(SentireApiException e, Response<Account> response) {
                        // The API error is logged only when a response exists and logging is
                        // enabled; the connectivity error is shown for every failure.
                        if (response != null && AppUtils.isLoggingEnabled(EditAccountActivity.this)) {
                            logApiError(logTag, response, e);
                        }
                        showConnectivityError();
                    }
                });
    }

    private void loadLocalAccount() {
        // findFirstAsync returns at once with an object that stays invalid until the query
        // finishes; the listener below receives it when it loads and after each later change.
        accountProfile = realm.where(Account.class)
                .equalTo("id", SessionManager.getAccountId())
                .findFirstAsync();
        RealmObject.addChangeListener(accountProfile, account -> {
            populateFields(account);
        });
    }


    /**
     * Skips an account that is not yet loaded or no longer valid, leaving the fields as they are.
     */
    private void populateFields(Account account) {
        if (RealmObject.isValid(account)) {

            ImageUtils.loadImage(account.getMedia(),
                    simpleDraweeView, 1, 0);
            nameEditText.setText(account.getDisplayName());
            userNameEditText.setText(account.getSentireId());
            bioEditText.setText(account.getBio());
            emailEditText.setText(account.getEmail());

        }

    }

    /**
     * Three views route here. With no media, whether null or an empty list, the picker opens
     * directly once storage permission is held. With media, or when RealmObject.isValid fails, the new/remove
     * menu is shown instead.
     */
    @OnClick({R.id.simpleDraweeView, R.id.changeProfilePhotoImageView, R.id.changePhotoButton})
    public void onProfilePictureClick(View view) {

        if (RealmObject.isValid(accountProfile)) {
            if (accountProfile.getMedia() == null) {
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openImagePicker();
                } else {
                    requestStoragePermission();
                }
            } else if (accountProfile.getMedia().size() == 0) {
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openImagePicker();
                } else {
                    requestStoragePermission();
                }
            } else {
                showPhotoMenu(view);
            }
        } else {
            showPhotoMenu(view);
        }
    }


    /**
     * The rationale string is supplied with the request, and the picker opens once the permission
     * is granted.
     */
    private void requestStoragePermission() {
        Permissions.forActivity(this)
                .permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .rationale(getString(R.string.label_storage_permanent_denial_directions))
                .onAllGranted(() -> openImagePicker())
                .request();
    }

    private void openImagePicker() {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        startActivityForResult(Intent.createChooser(intent, null),
                CHOOSE_PROFILE_IMAGE_REQUEST_CODE);
    }

    private void showPhotoMenu(View anchorView) {
        // The menu is anchored to whichever of the three photo views was tapped.
        PopupMenu popupMenu = new PopupMenu(anchorView.getContext(), anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_profile_photo, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            return handlePhotoMenuItem(menuItem);
        });

        popupMenu.show();
    }

    /**
     * Always returns true, so the click counts as handled even when RealmObject.isValid fails or the id matches
     * no case.
     */
    private boolean handlePhotoMenuItem(MenuItem item) {
        if (RealmObject.isValid(accountProfile)) {
            // "New photo" takes the same permission-then-picker path as onProfilePictureClick;
            // "remove" deletes the photo on the server.
            switch (item.getItemId()) {
                case R.id.action_new_photo:
                    if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openImagePicker();
                    } else {
                        requestStoragePermission();
                    }
                    break;
                case R.id.action_remove:
                    deleteProfilePhoto();
                    break;
            }
        }
        return true;
    }

    /**
     * Shows the trimmed length against max_bio_length. For example, "  hi  " counts as 2, so the
     * label gets 2 and the configured maximum.
     */
    @OnTextChanged(R.id.bioEditText)
    public void onBioEditTextChanged(CharSequence source, int start, int before, int count) {
        String sourceText = source.toString().trim();
        String limitText = String.format(getString(R.string.label_string_limit),
                sourceText.length(),
                getResources().getInteger(R.integer.max_bio_length));
        bioLimitTextView.setText(limitText);
    }

    /**
     * Each profile field opens its own editor instead of being edited in place.
     */
    @OnClick(R.id.nameEditText)
    public void onNameEditTextClick(View view) {
        EditAccountNameActivity.start(this);
    }

    @OnClick(R.id.userNameEditText)
    public void onUserNameEditTextClick(View view) {
        EditAccountSentireIdActivity.start(this);
    }

    @OnClick(R.id.bioEditText)
    public void onBioEditTextClick(View view) {
        EditAccountBioActivity.start(this);
    }

    @OnClick(R.id.emailEditText)
    public void onEmailEditTextClick(View view) {
        // Email changes require the password first; the RESULT_OK under EMAIL_REQUEST_CODE then
        // opens the email editor.
        VerifyPasswordActivity.start(this, false, EMAIL_REQUEST_CODE);
    }

    @OnClick(R.id.passwordEditText)
    public void onPasswordEditTextClick(View view) {
        // Same verification, with true instead of false; the verified password is then handed to
        // ChangePasswordActivity.
        VerifyPasswordActivity.start(this, true, PASSWORD_REQUEST_CODE);
    }

    /**
     * The non-cancelable progress dialog is dismissed in both callbacks. Success closes the screen
     * with finishOk, and failure keeps it open with a connectivity error.
     */
    private void deleteProfilePhoto() {
           progressDialog = new ProgressDialogFragment();
           progressDialog.setCancelable(false);
           progressDialog.show(getSupportFragmentManager(), "progressDialog");

           MediaApi.deleteProfile(this, new ApiCallback<Void>() {
               @Override
               public void onSuccess(Response<Void> response) {
                   if (progressDialog != null) {
                       progressDialog.dismiss();
                       progressDialog = null;
                   }
                   finishOk();
               }

               @Override
               public void onFailure(SentireApiException e, Response<Void> response) {
                   if (progressDialog != null) {
                       progressDialog.dismiss();
                       progressDialog = null;
                   }
                   showConnectivityError();
               }
           });
       }

}
