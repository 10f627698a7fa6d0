/*
 * Provides the form screen that creates a new event or edits a stored one, chosen by an id in the
 * launching intent, where -1 means new. onCreate builds a working Event and loads the tag and
 * category option pairs. setupForm then either shows default times or copies the stored event out
 * of Realm and fills the widgets from it. Each picker and text listener writes into that working
 * event and enables the save button for saved events. On save, validateForm copies the text fields
 * in before EventsService creates or updates the event, and each server success is mirrored into
 * Realm inside a transaction; a picked picture is cropped, then queued for upload by a job
 * service, right away for saved events or only after creation for new ones.
 */
package com.garnoren.rex.ui.activities.events;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.adapters.TagSuggestionAdapter;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.timezone.Timezone;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.api.media.MediaApi;
import com.garnoren.rex.api.timezone.TimezoneApi;
import com.garnoren.rex.permissions.Permissions;
import com.garnoren.rex.services.tasks.TaskQueueFileUploadJobService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.DatePickerFragment;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.ui.dialogs.TimePickerFragment;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.CategoryUtils;
import com.garnoren.rex.utils.DateFormatUtils;
import com.garnoren.rex.utils.DialogUtils;
import com.garnoren.rex.utils.ImageUtils;
import com.garnoren.rex.utils.ListUtils;
import com.garnoren.rex.utils.ResourceUtils;
import com.garnoren.rex.utils.StorageUtils;
import com.garnoren.rex.utils.TagUtils;
import com.garnoren.rex.utils.UriUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

public class CreateEventActivity extends BaseActivity {

    private static final String TAG = CreateEventActivity.class.getSimpleName();

    /**
     * Keys for the intent extra and the saved-state bundle. FIELD_ID is the Realm field name that
     * every Event query in this class filters on.
     */
    private static final String ARG_EVENT_ID = "arg_event_id";
    private static final String ARG_EVENT = "arg_event";
    private static final String ARG_URI = "arg_uri";
    private static final String FIELD_ID = "id";

    /**
     * Request codes are used to route onActivityResult. CROP_IMAGE must equal the request code the
     * cropper uses when started with .start(this) in startPictureCrop. CROP_IMAGE_ERROR is compared
     * with the result code, not the request code.
     */
    public static final int CREATE_EVENT = 138;
    /**
     * Request codes that onActivityResult compares against to route each returned result to its
     * handler.
     */
    private static final int PLACE_PICKER = 133;
    private static final int PICK_IMAGE = 969;
    private static final int CROP_IMAGE = 203;
    private static final int CROP_IMAGE_ERROR = 204;

    /**
     * Values compared with event.getStatus(); they decide which of the save, publish and cancel
     * buttons setupForm shows. STATUS_CANCELLED is only set after the server accepts a cancel.
     */
    private static final int STATUS_DRAFT = 0;
    private static final int STATUS_PUBLISHED = 1;
    private static final int STATUS_CANCELLED = 4;

    @BindView(R.id.backTextView) public TextView backTextView;

    @BindView(R.id.simpleDraweeView) public SimpleDraweeView simpleDraweeView;
    @BindView(R.id.categoryTextView) public TextView categoryTextView;
    @BindView(R.id.tagAutoCompleteTextView) public AutoCompleteTextView tagAutoCompleteTextView;
    @BindView(R.id.tagChipGroup) public ChipGroup tagChipGroup;
    @BindView(R.id.tagLimitTextView) public TextView tagLimitTextView;
    @BindView(R.id.startDateTextView) public TextView startDateTextView;
    @BindView(R.id.endDateTextView) public TextView endDateTextView;
    @BindView(R.id.startTimeTextView) public TextView startTimeTextView;
    @BindView(R.id.endTimeTextView) public TextView endTimeTextView;
    @BindView(R.id.locationAddressTextView) public TextView locationAddressTextView;
    @BindView(R.id.locationNameTextView) public TextView locationNameTextView;

    @BindView(R.id.titleEditText) public EditText titleEditText;
    @BindView(R.id.detailsEditText) public EditText detailsEditText;
    @BindView(R.id.urlEditText) public EditText urlEditText;
    @BindView(R.id.saveButton) public Button saveButton;
    @BindView(R.id.publishButton) public Button publishButton;
    @BindView(R.id.cancelButton) public Button cancelButton;

    /**
     * -1 marks an event not yet on the server. isSavedEvent, enableSaveButton, the text listeners
     * and setupForm all branch on this value.
     */
    private long eventId = -1L;
    /**
     * Working copy that the form edits. For edits it is a detached copy from Realm, so it can be
     * changed outside a transaction, and the stored record changes only after the server confirms.
     */
    private Event event;
    /**
     * First the URI returned by the document picker, then the cropped output file. It becomes null
     * when the crop fails, the file is not an image, or the picture is removed.
     */
    private Uri pictureUri;

    /**
     * Parallel lists: first holds ids and second holds display names at the same index. Every
     * lookup goes from name to index to id, or from id to index to name.
     */
    private Pair<List<Integer>, List<String>> tagOptions;
    private Pair<List<Integer>, List<String>> categoryOptions;

    /**
     * Non-null only while a request is running. Every callback dismisses it and sets it to null,
     * and onSaveInstanceState does the same.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * No extras, so onCreate reads the default id of -1 and the screen opens in create mode.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CreateEventActivity.class);
    }

    public static Intent createIntentForEvent(Context context, long eventId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_EVENT_ID, eventId);

        Intent intent = new Intent(context, CreateEventActivity.class);
        // Intent.filterEquals ignores extras, so putting the id in the action keeps intents for
        // different events from comparing equal.
        intent.setAction(String.valueOf(eventId));
        intent.putExtras(bundle);
        return intent;
    }

    public static void startForEvent(Activity activity, long eventId) {
        // Started for a result under CREATE_EVENT, so the caller receives whatever result this
        // screen finishes with.
        activity.startActivityForResult(createIntentForEvent(activity, eventId), CREATE_EVENT);
    }

    public static void startCreate(Fragment fragment) {
        // A fragment that is not attached has no context, and the launch is then skipped without
        // any error.
        if (fragment.getContext() != null) {
            fragment.startActivityForResult(createIntent(fragment.getContext()), CREATE_EVENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so the layout from getLayoutResId must
        // already be set and bound by the base class here.
        super.onCreate(savedInstanceState);

        // Falls back to -1 when the intent carries no id, which selects create mode.
        eventId = getLongArg(ARG_EVENT_ID, -1L);

        // A fresh event is built even for an edit. setupForm replaces it with the Realm copy when
        // the id is found, and this initial one only survives in create mode.
        event = new Event();
        event.setEventId(eventId);
        event.setAccountId(SessionManager.getAccountId());
        // Loaded before setupForm, which needs tagOptions for the suggestion adapter and
        // categoryOptions for the category label.
        tagOptions = TagUtils.getTagOptions(this);
        categoryOptions = CategoryUtils.getSortedCategories(this);

        titleEditText.requestFocus();
        setupForm();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always goes through the same discard check as the close
        // button.
        confirmDiscard();
    }

    /**
     * Uses the save button's enabled state as the "has edits" flag for saved events. If nothing
     * enabled it since load, the screen exits without asking. New events always ask, because their
     * fields cannot be compared with a stored record.
     */
    private void confirmDiscard() {
        if (isSavedEvent()) {
            if (saveButton.isEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateEventActivity.this);
                builder.setMessage(R.string.label_discard_edit_event_msg);
                builder.setPositiveButton(R.string.label_keep_editing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.label_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardAndExit();
                    }
                });
                // Being cancelable lets back or a tap outside close the dialog, which behaves like
                // "keep editing".
                builder.setCancelable(true);
                builder.show();
            } else {
                discardAndExit();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(CreateEventActivity.this);
            builder.setMessage(R.string.label_discard_new_event_msg);
            builder.setPositiveButton(R.string.label_keep_editing, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.label_discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    discardAndExit();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Nothing local was persisted while editing, so dropping the working copy is all a discard
     * needs.
     */
    private void discardAndExit() {
        finishCanceled();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A DialogFragment dismissed after state is saved makes a fragment transaction that
        // throws. Dismissing it now and nulling the field makes later callbacks skip their own
        // dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The event is stored as a Parcelable together with the picture URI and the id, and
        // onRestoreInstanceState reads them back.
        outState.putParcelable(ARG_URI, pictureUri);
        outState.putParcelable(ARG_EVENT, event);
        outState.putLong(ARG_EVENT_ID, eventId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both pairs are set in onCreate, so these reloads only run if a loader there returned
        // null.
        if (categoryOptions == null) {
            categoryOptions = CategoryUtils.getSortedCategories(this);
        }
        if (tagOptions == null) {
            tagOptions = TagUtils.getTagOptions(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the saved copy overwrites the event that setupForm loaded or
        // built. Text fields restore their own text through the view hierarchy state.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            event = savedInstanceState.getParcelable(ARG_EVENT);
            pictureUri = savedInstanceState.getParcelable(ARG_URI);
            eventId = savedInstanceState.getLong(ARG_EVENT_ID, -1L);
        }
    }

    private void requestStoragePermission() {
        final CreateEventActivity activity = this;
        // The picker opens only after every listed permission is granted. Results come back
        // through onRequestPermissionsResult below.
        Permissions.forActivity(this).permissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
            )
            .rationale(getString(R.string.label_storage_permanent_denial_directions))
            .onAllGranted(() -> activity.openImagePicker())
            .request();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the Permissions helper so that its pending onAllGranted callback
        // can run.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{ "image/png", "image/jpeg" });
        startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing by request code: a picked image goes to the crop, a place fills the location and
        // triggers a time zone lookup, and a crop result starts the upload or clears the URI.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the returned intent is assumed non-null here.
                pictureUri = data.getData();

                if (pictureUri != null) {
                    try {
                        // takePersistableUriPermission only accepts the read and write grant bits,
                        // so everything else is masked off. Example: returned flags 0x41 (read
                        // plus persistable) become 0x01, read only.
                        int takeFlags = data.getFlags();
                        takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver()
                                .takePersistableUriPermission(pictureUri, takeFlags);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                // Runs even when taking the lasting grant failed; startPictureCrop returns at once
                // if the URI is null.
                startPictureCrop();
            }
        } else if (requestCode == PLACE_PICKER) {
            if (resultCode == RESULT_OK) {
                // Only ADDRESS, LAT_LNG and NAME were requested in launchPlacePicker, so only
                // those fields are read.
                Place place = Autocomplete.getPlaceFromIntent(data);

                event.setAddress(place.getAddress());
                event.setLocationName(place.getName());
                // Without coordinates, the previous latitude and longitude stay, and the time zone
                // lookup below uses those.
                if (place.getLatLng() != null) {
                    event.setLatitude(AppUtils.roundCoordinate(place.getLatLng().latitude).doubleValue());
                    event.setLongitude(AppUtils.roundCoordinate(place.getLatLng().longitude).doubleValue());
                }

                locationAddressTextView.setText(place.getAddress());
                locationNameTextView.setText(place.getName());
                if (locationAddressTextView.getVisibility() != View.VISIBLE) {
                    locationAddressTextView.setVisibility(View.VISIBLE);
                }
                // The lookup is asynchronous; the dates are shifted only when it returns with a
                // different zone.
                updateEventTimeZone();

                // Clears errors that validateForm set, so a fixed location no longer shows as
                // invalid.
                locationAddressTextView.setError(null);
                locationNameTextView.setError(null);
                enableSaveButton();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e(TAG, status.getStatusMessage());
            }
        } else if (requestCode == CROP_IMAGE) {
            // Read before the result code is checked, because both the success branch and the
            // error branch need it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Now points at the temp file written by the cropper, not at the picked document.
                pictureUri = result.getUri();
                uploadPicture();
            } else if (resultCode == CROP_IMAGE_ERROR) {
                Exception error = result.getError();
                Log.e(TAG, "Cropping event image", error);
                pictureUri = null;
            } else {
                pictureUri = null;
            }
        }
    }

    /**
     * Keeps the wall-clock times when the zone changes. The stored UTC instant is viewed in the
     * old zone, its fields are kept under the new zone by withZoneRetainFields, and the result is
     * converted back to UTC. Example: 18:00 in America/New_York in winter is stored as 23:00 UTC;
     * with Europe/London it stays 18:00 and is stored as 18:00 UTC.
     */
    private void updateEventTimeZone() {
        TimezoneApi.lookupTimezone(CreateEventActivity.this,
            event.getLatitude(),
            event.getLongitude(),
            new ApiCallback<Timezone>() {
                @Override
                public void onSuccess(final Response<Timezone> response) {
                    // A null body leaves both the zone and the dates untouched.
                    if (response.body() != null) {
                        String oldTimeZone = event.getTimeZone();
                        event.setTimeZone(response.body().getTimezoneId());
                        // When the zone id is the same, the instants are left alone.
                        if (!oldTimeZone.equals(event.getTimeZone())) {
                            DateTime startDate = new DateTime(event.getStartDate(), DateTimeZone.UTC);
                            startDate = DateFormatUtils.withZone(DateFormatUtils.withZone(startDate, oldTimeZone)
                                .withZoneRetainFields(DateTimeZone.forID(event.getTimeZone())), DateTimeZone.UTC.getID());
                            event.setStartDate(startDate.toDate());

                            DateTime endDate = new DateTime(event.getEndDate(), DateTimeZone.UTC);
                            endDate = DateFormatUtils.withZone(DateFormatUtils.withZone(endDate, oldTimeZone)
                                .withZoneRetainFields(DateTimeZone.forID(event.getTimeZone())), DateTimeZone.UTC.getID());
                            event.setEndDate(endDate.toDate());
                        }
                    }
                }

                @Override
                public void onFailure(
                    final SentireApiException e, final Response<Timezone> response
                ) {
                    // On failure only a log is written; the zone and dates keep their earlier
                    // values.
                    logApiError(TAG, response, e);
                }
            }
        );
    }

    private void enableSaveButton() {
        // Only saved events use the button as a change flag. For new events its state is left as
        // it is.
        if (eventId != -1 && !saveButton.isEnabled()) {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Checks the MIME type, picks an output extension, and launches the cropper, which writes to a
     * temp file. A non-image clears the URI and shows an error.
     */
    private void startPictureCrop() {
        if (pictureUri == null) {
            return;
        }

        String mimeType = UriUtils.getMimeType(this, pictureUri);
        // An empty type means the content could not be read, so nothing is launched.
        if (TextUtils.isEmpty(mimeType)) {
            showErrorSnackbar(R.string.label_error_unable_read_file, BaseTransientBottomBar.LENGTH_SHORT);
            return;
        }
        if (mimeType.startsWith("image/")) {
            String extension = UriUtils.getFileExtensionWithFallback(
                this, getContentResolver(), pictureUri
            );
            // Adds a leading dot and falls back when there is no extension. Example: "png" becomes
            // ".png" and PNG output; a missing extension becomes ".jpg" and JPEG output.
            if (!TextUtils.isEmpty(extension)) {
                if (!extension.startsWith(".")) {
                    extension = "." + extension;
                }
            }
            if (TextUtils.isEmpty(extension)) {
                extension = ".jpg";
            }
            // The temp file keeps the chosen extension, and the cropper writes its output there.
            File file = StorageUtils.createTempFile(this, extension);

            CropImage.activity(pictureUri)
                .setOutputUri(Uri.fromFile(file))
                .setBorderCornerThickness(8.0F)
                .setBorderCornerLength(8.0F)
                .setCropMenuCropButtonTitle(getString(R.string.label_done))
                .setGuidelinesThickness(3.0F)
                .setOutputCompressFormat(".png".equals(extension) ?
                    Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG
                )
                .setOutputCompressQuality(85)
                .setBorderCornerColor(ResourceUtils.getColor(this, R.color.appColor))
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setBackgroundColor(Color.argb(119, 0, 0, 0))
                .start(this);
        } else {
            pictureUri = null;
            showErrorSnackbar(R.string.label_error_unable_read_file, BaseTransientBottomBar.LENGTH_LONG);
        }
    }

    /**
     * Shows the preview in both modes. A new event has no server id yet, so its URI is kept until
     * createEvent queues the upload.
     */
    private void uploadPicture() {
        if (pictureUri == null) {
            return;
        }
        simpleDraweeView.setImageURI(pictureUri);

        if (!isSavedEvent()) {
            return;
        }

        // Saved events queue the upload under their existing id right away.
        TaskQueueFileUploadJobService.enqueueUpload(
            CreateEventActivity.this, eventId, 1, pictureUri
        );
        showInfoSnackbar(R.string.label_picture_updated, BaseTransientBottomBar.LENGTH_LONG);
    }

    @OnClick(R.id.simpleDraweeView)
    public void onEventPictureClick(View view) {
        // Saved events decide by their stored media list, and new events by the locally picked
        // URI. With nothing there the picker opens; otherwise the replace/remove menu is shown.
        if (isSavedEvent()) {
            if (event.getMedia() == null || event.getMedia().size() == 0) {
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openImagePicker();
                } else {
                    requestStoragePermission();
                }
            } else {
                showPhotoMenu(view);
            }
        } else {
            if (pictureUri == null) {
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openImagePicker();
                } else {
                    requestStoragePermission();
                }
            } else {
                showPhotoMenu(view);
            }
        }
    }

    private void showPhotoMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_event_photo, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onPhotoMenuItemSelected(item));
        popup.show();
    }

    /**
     * Returns true for every item, which marks the click as handled.
     */
    private boolean onPhotoMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_photo:
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openImagePicker();
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.action_remove:
                removePicture();
                break;
        }
        return true;
    }

    /**
     * For a saved event, the preview is cleared before the server answers and the media is deleted
     * on the server. Only after success is media removed from the working copy and from Realm. A
     * new event only drops the local URI and preview.
     */
    private void removePicture() {
        if (isSavedEvent()) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager(), "progressDialog");

            pictureUri = null;
            simpleDraweeView.setImageURI(Uri.EMPTY);

            MediaApi.deleteEvent(this, eventId, new ApiCallback<Void>() {
                @Override
                public void onSuccess(final Response<Void> response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Remove media entity
                    event.setMedia(ListUtils.emptyList());
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm transactionRealm) {
                                Event event = transactionRealm
                                    .where(Event.class)
                                    .equalTo(FIELD_ID, eventId)
                                    .findFirst();
                                if (RealmObject.isValid(event)) {
                                    // deleteAllFromRealm deletes the media objects themselves, not
                                    // just the links from the event, before the list is reset.
                                    event.getMedia().deleteAllFromRealm();
                                    event.setMedia(ListUtils.emptyList());
                                }
                            }
                        });
                    } catch (Exception e) {
                        // The server deletion has already succeeded at this point, so a local
                        // write failure is only logged.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            Log.e(TAG, e.getMessage());
                            AppUtils.logMessage(Log.ERROR, TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(final SentireApiException e, final Response<Void> response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    showConnectivityError();
                }
        });
        } else {
            pictureUri = null;
            simpleDraweeView.setImageURI(Uri.EMPTY);
        }
    }

    private boolean isSavedEvent() {
        // A live Realm object counts as saved while it still exists. A detached or new event falls
        // back to the id check.
        if (RealmObject.isManaged(event)) {
            return RealmObject.isValid(event);
        }
        return eventId != -1L;
    }

    @OnClick(R.id.startDateLayout)
    public void onStartDateLayoutClick(View view) {
        // The picker opens on the current start shown in the event's zone, with now as the minimum
        // date.
        DatePickerFragment.newInstance(
                DateFormatUtils.dateInZone(event.getStartDate(), event.getTimeZone()),
                DateTime.now(DateTimeZone.UTC),
                new DatePickerFragment.OnDateChosenListener() {
                    @Override
                    public void onDateSelected(DateTime date) {
                        // Keeps the old time of day and takes only the new day. Example: an old
                        // start at 14:30:00 and a newly picked day give that day at 14:30:00 in
                        // the event's zone.
                        DateTime oldStartDate = DateFormatUtils.withZone(
                            new DateTime(event.getStartDate(), DateTimeZone.UTC),
                            event.getTimeZone()
                        );
                        // The picker's fields are reinterpreted in the event's zone, so the device
                        // zone cannot shift the chosen day.
                        DateTime newDateInZone = date.withZoneRetainFields(DateTimeZone.forID(event.getTimeZone()));
                        MutableDateTime startDate = new MutableDateTime(newDateInZone);
                        startDate.setMinuteOfHour(oldStartDate.getMinuteOfHour());
                        startDate.setHourOfDay(oldStartDate.getHourOfDay());
                        startDate.setSecondOfMinute(oldStartDate.getSecondOfMinute());
                        // Stored back as a UTC instant; the label uses the zoned value.
                        event.setStartDate(startDate.toDateTime().withZone(DateTimeZone.UTC).toDate());

                        showStartDate(startDate.toDateTime());
                        enableSaveButton();
                    }
                })
                .show(getSupportFragmentManager(), "startDatePicker");
    }

    @OnClick(R.id.startTimeTextView)
    public void onStartTimeTextViewClick(View view) {
        // Mirror of the date picker: takes hour, minute and second from the picker, and year,
        // month and day from the current start.
        TimePickerFragment.newInstance(
                DateFormatUtils.dateInZone(event.getStartDate(), event.getTimeZone()),
                new TimePickerFragment.OnTimeChosenListener() {
                    @Override
                    public void onTimeSelected(DateTime time) {
                        DateTime oldStartDate = DateFormatUtils.withZone(
                            new DateTime(event.getStartDate(), DateTimeZone.UTC),
                            event.getTimeZone()
                        );
                        DateTime newTimeInZone = time.withZoneRetainFields(DateTimeZone.forID(event.getTimeZone()));
                        MutableDateTime startDate = new MutableDateTime(newTimeInZone);
                        startDate.setYear(oldStartDate.getYear());
                        startDate.setMonthOfYear(oldStartDate.getMonthOfYear());
                        startDate.setDayOfMonth(oldStartDate.getDayOfMonth());
                        event.setStartDate(startDate.toDateTime().withZone(DateTimeZone.UTC).toDate());

                        showStartTime(startDate.toDateTime());
                        enableSaveButton();
                    }
                })
                .show(getSupportFragmentManager(), "startTimePicker");
    }

    @OnClick(R.id.endDateLayout)
    public void onEndDateLayoutClick(View view) {
        // Same as the start date picker but for the end. Nothing here checks the order of start
        // and end; validateForm does that.
        DatePickerFragment.newInstance(
                DateFormatUtils.dateInZone(event.getEndDate(), event.getTimeZone()),
                DateTime.now(DateTimeZone.UTC),
                new DatePickerFragment.OnDateChosenListener() {
                    @Override
                    public void onDateSelected(DateTime date) {
                        DateTime oldEndDate = DateFormatUtils.withZone(
                            new DateTime(event.getEndDate(), DateTimeZone.UTC),
                            event.getTimeZone()
                        );
                        DateTime newDateInZone = date.withZoneRetainFields(DateTimeZone.forID(event.getTimeZone()));
                        MutableDateTime endDate = new MutableDateTime(newDateInZone);
                        endDate.setMinuteOfHour(oldEndDate.getMinuteOfHour());
                        endDate.setHourOfDay(oldEndDate.getHourOfDay());
                        endDate.setSecondOfMinute(oldEndDate.getSecondOfMinute());
                        event.setEndDate(endDate.toDateTime().withZone(DateTimeZone.UTC).toDate());

                        showEndDate(endDate.toDateTime());
                        enableSaveButton();
                    }
                })
                .show(getSupportFragmentManager(), "endDatePicker");
    }

    @OnClick(R.id.endTimeTextView)
    public void onEndTimeTextViewClick(View view) {
        // Mirror of the start time handler, applied to the end date.
        TimePickerFragment.newInstance(
                DateFormatUtils.dateInZone(event.getEndDate(), event.getTimeZone()),
                new TimePickerFragment.OnTimeChosenListener() {
                    @Override
                    public void onTimeSelected(DateTime time) {
                        DateTime endStartDate = DateFormatUtils.withZone(
                            new DateTime(event.getEndDate(), DateTimeZone.UTC),
                            event.getTimeZone()
                        );
                        DateTime newTimeInZone = time.withZoneRetainFields(DateTimeZone.forID(event.getTimeZone()));
                        MutableDateTime endDate = new MutableDateTime(newTimeInZone);
                        endDate.setYear(endStartDate.getYear());
                        endDate.setMonthOfYear(endStartDate.getMonthOfYear());
                        endDate.setDayOfMonth(endStartDate.getDayOfMonth());
                        event.setEndDate(endDate.toDateTime().withZone(DateTimeZone.UTC).toDate());

                        showEndTime(endDate.toDateTime());
                        enableSaveButton();
                    }
                })
                .show(getSupportFragmentManager(), "endTimePicker");
    }

    @OnClick({
        R.id.locationImageView,
        R.id.locationNameTextView,
        R.id.locationAddressTextView
    })
    public void onLocationInnerRelativeLayoutClick(View view) {
        launchPlacePicker();
    }

    /**
     * Opens the Places autocomplete overlay. Its result comes back under PLACE_PICKER, and any
     * exception while building or launching it is only logged.
     */
    private void launchPlacePicker() {
        try {
            List<Place.Field> fields = Arrays.asList(
                    Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.NAME);
            startActivityForResult(
                new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields)
                    .build(this),
                PLACE_PICKER
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @OnClick({
        R.id.categoryTextView,
        R.id.categoryLayoutButton,
        R.id.categoryLayout,
        R.id.categoryImageView
    })
    public void onCategoryInnerRelativeLayoutClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog items are the display names. The index chosen maps to the id at the same position
        // in categoryOptions.first.
        CharSequence[] items = new CharSequence[categoryOptions.second.size()];
        for (int i = 0; i < categoryOptions.second.size(); i++) {
            items[i] = categoryOptions.second.get(i);
        }
        builder.setTitle(R.string.label_select_category).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        categoryTextView.setText(categoryOptions.second.get(which));
                        event.setCategory(categoryOptions.first.get(which));

                        categoryTextView.setError(null);
                        enableSaveButton();
                    }
                });
        builder.show();
    }

    @OnTextChanged(value = R.id.detailsEditText, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onDetailsTextChanged(CharSequence text, int start, int before, int count) {
        // Once enabled, the button stays enabled even if the text is changed back. The setText
        // calls in setupForm fire this listener too, but matching text leaves the button disabled.
        if (eventId != -1 && !saveButton.isEnabled()) {
            if (!text.toString().equals(event.getDetails())) {
                saveButton.setEnabled(true);
            }
        }
    }

    @OnTextChanged(value = R.id.titleEditText, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTitleTextChanged(CharSequence text, int start, int before, int count) {
        if (eventId != -1 && !saveButton.isEnabled()) {
            if (!text.toString().equals(event.getTitle())) {
                saveButton.setEnabled(true);
            }
        }

        // Clears the error set by validateForm as soon as the user types.
        if (!TextUtils.isEmpty(titleEditText.getError())) {
            titleEditText.setError(null);
        }
    }

    @OnTextChanged(value = R.id.urlEditText, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onUrlTextChanged(CharSequence text, int start, int before, int count) {
        // Same change check as the title; the error is cleared as soon as the user types.
        if (eventId != -1 && !saveButton.isEnabled()) {
            if (!text.toString().equals(event.getUrl())) {
                saveButton.setEnabled(true);
            }
        }

        if (!TextUtils.isEmpty(urlEditText.getError())) {
            urlEditText.setError(null);
        }
    }

    private void setupForm() {
        // The limit of 6 shown here matches the check in validateForm.
        String tagLimitMsg = String.format(getString(R.string.label_tag_limit), 6);
        tagLimitTextView.setText(tagLimitMsg);

        TagSuggestionAdapter arrayAdapter = new TagSuggestionAdapter(
                this, android.R.layout.simple_list_item_1, tagOptions.second);
        tagAutoCompleteTextView.setAdapter(arrayAdapter);
        tagAutoCompleteTextView.setOnItemClickListener(createTagClickListener());

        // New events only get their labels set, to now plus 30 minutes and now plus 2 hours in the
        // device zone; the event's own dates are not set here.
        if (eventId == -1) {
            showStartDate(DateTime.now().plusMinutes(30));
            showEndDate(DateTime.now().plusHours(2));
            showStartTime(DateTime.now().plusMinutes(30));
            showEndTime(DateTime.now().plusHours(2));
        } else {
            Event found = realm.where(Event.class)
                    .equalTo(FIELD_ID, eventId)
                    .findFirst();
            if (RealmObject.isValid(found)) {
                // Detached copy, so edits do not need a Realm transaction and do not touch the
                // stored record.
                event = realm.copyFromRealm(found);

                backTextView.setText(R.string.label_edit_event);
                // Disabled before the fields are filled, so only a real edit enables it.
                saveButton.setEnabled(false);

                // A draft shows Publish. A published event shows Cancel only while its end is
                // still in the future. Any other status, such as cancelled, hides Save.
                if (event.getStatus() == STATUS_DRAFT) {
                    publishButton.setVisibility(View.VISIBLE);
                } else if (event.getStatus() == STATUS_PUBLISHED) {
                    DateTime endDate = new DateTime(event.getEndDate(), DateTimeZone.UTC);
                    if (DateTime.now(DateTimeZone.UTC).getMillis() < endDate.getMillis()) {
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    saveButton.setVisibility(View.GONE);
                }
                tagLimitTextView.setVisibility(View.VISIBLE);

                // Times are shown in the event's own zone, not the device zone.
                showStartDate(DateFormatUtils.dateInZone(event.getStartDate(), event.getTimeZone()));
                showEndDate(DateFormatUtils.dateInZone(event.getEndDate(), event.getTimeZone()));
                showStartTime(DateFormatUtils.dateInZone(event.getStartDate(), event.getTimeZone()));
                showEndTime(DateFormatUtils.dateInZone(event.getEndDate(), event.getTimeZone()));
                titleEditText.setText(event.getTitle());
                detailsEditText.setText(event.getDetails());

                locationAddressTextView.setText(event.getAddress());
                locationAddressTextView.setVisibility(View.VISIBLE);
                locationNameTextView.setText(event.getLocationName());
                urlEditText.setText(event.getUrl());

                // A category id that is not in the options leaves the label unchanged.
                int index = categoryOptions.first.indexOf(event.getCategory());
                if (index != -1) {
                    categoryTextView.setText(categoryOptions.second.get(index));
                }

                if (event.getTags() != null && event.getTags().size() > 0) {
                    for (Integer tagId : event.getTags()) {
                        // Tag ids missing from the options get no chip but stay in
                        // event.getTags(), so they still count toward the limit.
                        int idx = tagOptions.first.indexOf(tagId);
                        if (idx != -1) {
                            addTagChip(tagOptions.second.get(idx));
                        }
                    }
                }

                ImageUtils.loadImage(
                    event.getMedia(), simpleDraweeView,
                    R.drawable.ic_event,
                    2, 1
                );
            } else {
                Log.e(TAG, "Event does not exist");
                AppUtils.logMessage(Log.ERROR, TAG, "Event does not exist");
                // If the stored event is gone, the screen closes as cancelled instead of editing a
                // blank form.
                finishCanceled();
            }
        }
    }

    /**
     * Maps the picked name to its id. A duplicate only clears the input; a new tag is added to the
     * event and shown as a chip. No cap is enforced here; validateForm rejects more than 6.
     */
    private AdapterView.OnItemClickListener createTagClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id
            ) {
                String name = (String)parent.getItemAtPosition(position);
                int index = tagOptions.second.indexOf(name);
                if (index != -1) {
                    Integer tagId = tagOptions.first.get(index);

                    // Modifies the event's own tag list, which is assumed to be non-null.
                    RealmList<Integer> tags = event.getTags();
                    if (!tags.contains(tagId)) {
                        tags.add(tagId);
                        addTagChip(name);
                    } else {
                        tagAutoCompleteTextView.setText(null);
                    }
                }

                if (tagLimitTextView.getVisibility() != View.VISIBLE) {
                    tagLimitTextView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(tagAutoCompleteTextView.getError())) {
                    tagAutoCompleteTextView.setError(null);
                }

                enableSaveButton();
            }
        };
    }

    /**
     * The close icon removes both the chip and the matching id from the event. Adding a chip
     * clears the input for the next tag.
     */
    private void addTagChip(final String tag) {
        Chip chip = (Chip) LayoutInflater.from(this).inflate(
                R.layout.view_event_tag_chip_layout, null);
        chip.setText(tag);
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagChipGroup.removeView(view);

                int index = tagOptions.second.indexOf(tag);
                if (index != -1) {
                    Integer tagId = tagOptions.first.get(index);
                    // remove is called with an Integer object, so it removes by value, not by
                    // position.
                    event.getTags().remove(tagId);
                }
                enableSaveButton();
            }
        });
        tagChipGroup.addView(chip);
        tagAutoCompleteTextView.setText(null);
    }

    private void showStartDate(DateTime date) {
        // The medium date and short time formats use the default locale; the fields come from the
        // zone of the DateTime passed in.
        DateTimeFormatter bf = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());
        startDateTextView.setText(date.toString(bf));
    }

    private void showEndDate(DateTime date) {
        DateTimeFormatter bf = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());
        endDateTextView.setText(date.toString(bf));
    }

    private void showStartTime(DateTime date) {
        DateTimeFormatter bf = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
        startTimeTextView.setText(date.toString(bf));
    }

    private void showEndTime(DateTime date) {
        DateTimeFormatter bf = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
        endTimeTextView.setText(date.toString(bf));
    }

    @OnClick(R.id.closeImageButton)
    public void onCloseImageButtonClick(View view) {
        // Same discard check as the back button.
        confirmDiscard();
    }

    @OnClick(R.id.cancelButton)
    public void onCancelButtonClick(View view) {
        // Only a saved, published event can be cancelled; other states do nothing. After success,
        // the working copy and the Realm record are both marked cancelled.
        if (isSavedEvent()) {
            if (event.getStatus() == STATUS_PUBLISHED) {
                progressDialog = new ProgressDialogFragment();
                progressDialog.setCancelable(false);
                progressDialog.show(getSupportFragmentManager(), "progressDialog");

                EventsService.cancelEvent(this, eventId, new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(final Response<Void> response) {
                        event.setStatus(STATUS_CANCELLED);
                        try {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm transactionRealm) {
                                    Event event = transactionRealm
                                        .where(Event.class)
                                        .equalTo(FIELD_ID, eventId)
                                        .findFirst();
                                    if (RealmObject.isValid(event)) {
                                        event.setStatus(STATUS_CANCELLED);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // A local write failure is only logged when it has a message; the
                            // server cancel has already succeeded.
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                Log.e(TAG, e.getMessage());
                                AppUtils.logException(e);
                            }
                        }

                        // A cancelled event can no longer be saved or cancelled again.
                        cancelButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        showInfoSnackbar(
                            R.string.label_event_cancelled,
                            BaseTransientBottomBar.LENGTH_LONG
                        );
                    }

                    @Override
                    public void onFailure(
                            final SentireApiException e, final Response<Void> response
                    ) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // The API error is logged only when there is a response and the network is
                        // up. The connectivity message is shown for every failure.
                        if (response != null && AppUtils
                                .isNetworkAvailable(CreateEventActivity.this)) {
                            logApiError(TAG, response, e);
                        }
                        showConnectivityError();
                    }
                });
            }
        }
    }

    @OnClick(R.id.publishButton)
    public void onPublishButtonClick(View view) {
        // Only drafts are published. After success, Publish is swapped for Cancel, and the local
        // copy and Realm are both updated.
        if (isSavedEvent()) {
            if (event.getStatus() == STATUS_DRAFT) {
                progressDialog = new ProgressDialogFragment();
                progressDialog.setCancelable(false);
                progressDialog.show(getSupportFragmentManager(), "progressDialog");

                EventsService.publishEvent(this, eventId, new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(final Response<Void> response) {
                        event.setStatus(STATUS_PUBLISHED);
                        try {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm transactionRealm) {
                                    Event event = transactionRealm
                                        .where(Event.class)
                                        .equalTo(FIELD_ID, eventId)
                                        .findFirst();
                                    if (RealmObject.isValid(event)) {
                                        event.setStatus(STATUS_PUBLISHED);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                Log.e(TAG, e.getMessage());
                                AppUtils.logException(e);
                            }
                        }

                        publishButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        showInfoSnackbar(
                            R.string.label_event_published,
                            BaseTransientBottomBar.LENGTH_LONG
                        );
                    }

                    @Override
                    public void onFailure(
                        final SentireApiException e, final Response<Void> response
                    ) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (response != null && AppUtils
                                .isNetworkAvailable(CreateEventActivity.this)) {
                            logApiError(TAG, response, e);
                        }
                        showConnectivityError();
                    }
                });
            }
        }
    }

    @OnClick(R.id.saveButton)
    public void onSaveButtonClick(View view) {
        // Validation also writes the URL, details and title into the event, so it must run before
        // either request.
        if (!validateForm()) {
            return;
        }
        // Saved events are updated directly. New events first ask whether to publish or save as a
        // draft, set that status, then create.
        if (isSavedEvent()) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager(), "progressDialog");
            updateEvent();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.label_save_new_event_msg);
            builder.setPositiveButton(R.string.label_publish, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    progressDialog = new ProgressDialogFragment();
                    progressDialog.setCancelable(false);
                    progressDialog.show(getSupportFragmentManager(), "progressDialog");
                    event.setStatus(STATUS_PUBLISHED);
                    createEvent();
                }
            });
            builder.setNegativeButton(R.string.label_save_as_draft, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    progressDialog = new ProgressDialogFragment();
                    progressDialog.setCancelable(false);
                    progressDialog.show(getSupportFragmentManager(), "progressDialog");
                    event.setStatus(STATUS_DRAFT);
                    createEvent();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Replaces the working copy with the server's version, writes it to Realm and finishes with
     * OK. It finishes the same way if the body is null.
     */
    private void updateEvent() {
        EventsService.updateEvent(CreateEventActivity.this, this.event,
                new ApiCallback<Event>() {
            @Override
            public void onSuccess(final Response<Event> response) {
                if (response.body() != null) {
                    event = response.body();
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm transactionRealm) {
                                transactionRealm.insertOrUpdate(event);
                            }
                        });
                    } catch (Exception e) {
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            Log.e(TAG, e.getMessage());
                            AppUtils.logException(e);
                        }
                    }
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                finishOk();
            }

            @Override
            public void onFailure(
                final SentireApiException e, final Response<Event> response
            ) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (response != null && AppUtils
                        .isNetworkAvailable(CreateEventActivity.this)) {
                    logApiError(TAG, response, e);

                    // Only 403 gets its own message; 500 and every other code show the
                    // connectivity error.
                    if (response.code() == 500) {
                        showConnectivityError();
                    } else if (response.code() == 403) {
                        showErrorSnackbar(R.string.label_error_update_not_allowed, BaseTransientBottomBar.LENGTH_LONG);
                    } else {
                        showConnectivityError();
                    }
                } else {
                    showConnectivityError();
                }
            }
        });
    }

    /**
     * After creation the server's copy replaces the working event, so its id is used both for the
     * queued upload and for the event screen that opens.
     */
    private void createEvent() {
        EventsService.createEvent(CreateEventActivity.this, this.event,
                new ApiCallback<Event>() {
            @Override
            public void onSuccess(final Response<Event> response) {
                if (response.body() != null) {
                    event = response.body();
                    if (pictureUri != null) {
                        // The upload carries a file name cut to at most 100 characters.
                        TaskQueueFileUploadJobService
                            .enqueueUpload(
                                CreateEventActivity.this,
                                event.getEventId(), 1, pictureUri,
                                UriUtils.getTruncatedFileName(
                                    getContentResolver(), pictureUri, 100)
                            );
                    }
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm transactionRealm) {
                                transactionRealm.insertOrUpdate(event);
                            }
                        });
                    } catch (Exception e) {
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            Log.e(TAG, e.getMessage());
                            AppUtils.logException(e);
                        }
                    }
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Opens the new event's screen and finishes this one, instead of returning a
                // result.
                EventActivity.start(CreateEventActivity.this, event.getEventId());
                finish();
            }

            @Override
            public void onFailure(
                final SentireApiException e, final Response<Event> response
            ) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (response != null && AppUtils
                        .isNetworkAvailable(CreateEventActivity.this)) {
                    logApiError(TAG, response, e);
                }
                showConnectivityError();
            }
        });
    }

    /**
     * Runs every check, not just until the first failure, so all errors show at once. The title is
     * checked last, so its focus request wins when several fields fail.
     */
    private boolean validateForm() {
        boolean valid = true;

        // Between 1 and 6 tags are accepted.
        if (event.getTags().size() == 0) {
            tagAutoCompleteTextView.setError(getString(R.string.label_error_select_event_tags));
            tagAutoCompleteTextView.requestFocus();
            valid = false;
        } else if (event.getTags().size() > 6) {
            String tagLimitMsg = String.format(getString(R.string.label_tag_limit), 6);
            tagAutoCompleteTextView.setError(tagLimitMsg);
            tagAutoCompleteTextView.requestFocus();
            valid = false;
        }

        // The category must be one of the option ids; an unset or unknown id fails.
        if (!categoryOptions.first.contains(event.getCategory())) {
            categoryTextView.setError(getString(R.string.label_select_category));
            valid = false;
        }

        event.setUrl(this.urlEditText.getText().toString().trim());
        // An empty URL is allowed; any other value must match Patterns.WEB_URL after trimming.
        if (!TextUtils.isEmpty(event.getUrl())) {
            if (!Patterns.WEB_URL.matcher(event.getUrl()).matches()) {
                urlEditText.setError(getString(R.string.label_error_invalid_website));
                urlEditText.requestFocus();
                valid = false;
            }
        }

        if (TextUtils.isEmpty(event.getLocationName())) {
            locationNameTextView.setError(getString(R.string.label_add_location));
            valid = false;
        }

        event.setDetails(this.detailsEditText.getText().toString().trim());

        DateTime startDate = new DateTime(event.getStartDate(), DateTimeZone.UTC);
        DateTime endDate = new DateTime(event.getEndDate(), DateTimeZone.UTC);
        // Saved events only need start not after end. Published ones must also start and end in
        // the future, while drafts may keep past dates. The else-if chains show at most one date
        // dialog per save.
        if (isSavedEvent()) {
            if (startDate.getMillis() > endDate.getMillis()) {
                DialogUtils.showOkDialog(
                    this,
                    R.string.label_error_start_date_before_end,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                );
                valid = false;
            } else if (event.getStatus() == STATUS_PUBLISHED) {
                if (startDate.getMillis() < DateTime.now(DateTimeZone.UTC).getMillis()) {
                    DialogUtils.showOkDialog(
                        this,
                        R.string.label_error_start_date_before_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                    );
                    valid = false;
                } else if (endDate.getMillis() < DateTime.now(DateTimeZone.UTC).getMillis()) {
                    DialogUtils.showOkDialog(
                        this,
                        R.string.label_error_end_date_before_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                    );
                    valid = false;
                }
            }
        } else {
            // New events check start against now first. Example: a start 10 minutes ago shows only
            // the start-before-now dialog, even if the end is also wrong.
            if (startDate.getMillis() < DateTime.now(DateTimeZone.UTC).getMillis()) {
                DialogUtils.showOkDialog(
                    this,
                    R.string.label_error_start_date_before_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                );
                valid = false;
            } else if (startDate.getMillis() > endDate.getMillis()) {
                DialogUtils.showOkDialog(
                    this,
                    R.string.label_error_start_date_before_end,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                );
                valid = false;
            } else if (endDate.getMillis() < DateTime.now(DateTimeZone.UTC).getMillis()) {
                DialogUtils.showOkDialog(
                    this,
                    R.string.label_error_end_date_before_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                );
                valid = false;
            }
        }

        // Trimmed first, so a title of only spaces fails.
        event.setTitle(this.titleEditText.getText().toString().trim());
        if (TextUtils.isEmpty(event.getTitle())) {
            titleEditText.setError(getString(R.string.label_enter_title));
            titleEditText.requestFocus();
            valid = false;
        }
        return valid;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_create_event;
    }

    @Override
    protected boolean usesRealm() {
        // True because this activity reads and writes Event records through the inherited realm
        // field.
        return true;
    }
}
