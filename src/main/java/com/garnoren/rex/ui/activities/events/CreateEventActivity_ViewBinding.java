/*
 * Wires the CreateEventActivity layout to the activity: after the base binding runs, it looks up
 * each required view by id, stores the ones the activity keeps as fields, and attaches click
 * listeners and text watchers that forward to the activity's handler methods. Clicks pass the
 * tapped view through a debouncing listener; the watchers forward only onTextChanged with its four
 * arguments. The event photo and the change-photo icon share onEventPictureClick, and six views
 * are bound for clicks alone with no field on the activity. Each view that received a listener,
 * and each watcher, is also kept in a field of this class.
 */
package com.garnoren.rex.ui.activities.events;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class CreateEventActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CreateEventActivity target;

  /**
   * One field per view that gets a listener in the constructor, including views the activity
   * itself holds no field for.
   */
  private View viewSaveButton;

  private View viewCancelButton;

  private View viewPublishButton;

  private View viewTitleEditText;

  /**
   * Watchers are kept as instances because TextView.removeTextChangedListener needs the same
   * object that was added.
   */
  private TextWatcher titleTextWatcher;

  private View viewSimpleDraweeView;

  private View viewUrlEditText;

  private TextWatcher urlTextWatcher;

  private View viewStartTimeTextView;

  private View viewEndTimeTextView;

  private View viewDetailsEditText;

  private TextWatcher detailsTextWatcher;

  private View viewChangeEventPhoto;

  private View viewStartDateLayout;

  private View viewEndDateLayout;

  private View viewLocationInnerLayout;

  private View viewCategoryInnerLayout;

  private View viewCloseImageButton;

  public CreateEventActivity_ViewBinding(final CreateEventActivity target, View source) {
    // The base binding runs first on the same source view, so fields declared for the base
    // activity are set before these.
    super(target, source);

    this.target = target;

    View view;
    // Bound as a field only; no listener is attached to it here.
    target.backTextView = Utils.findRequiredViewAsType(source, R.id.backTextView, "field 'backTextView'", TextView.class);
    // findRequiredView fails when the id is missing from the layout; the description string names
    // the field and handler for that error message.
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveButtonClick'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    viewSaveButton = view;
    // Taps reach onSaveButtonClick with the tapped view through a listener that filters rapid
    // repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onCancelButtonClick'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Button.class);
    viewCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.publishButton, "field 'publishButton' and method 'onPublishButtonClick'");
    target.publishButton = Utils.castView(view, R.id.publishButton, "field 'publishButton'", Button.class);
    viewPublishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPublishButtonClick(v);
      }
    });
    // Each edit reaches onTitleTextChanged with onTextChanged's arguments unchanged; the before
    // and after callbacks are left empty.
    view = Utils.findRequiredView(source, R.id.titleEditText, "field 'titleEditText' and method 'onTitleTextChanged'");
    target.titleEditText = Utils.castView(view, R.id.titleEditText, "field 'titleEditText'", EditText.class);
    viewTitleEditText = view;
    titleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTitleTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(titleTextWatcher);
    // Taps on the photo and on changeEventPhotoImageView further down both reach
    // onEventPictureClick.
    view = Utils.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView' and method 'onEventPictureClick'");
    target.simpleDraweeView = Utils.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'", SimpleDraweeView.class);
    viewSimpleDraweeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEventPictureClick(v);
      }
    });
    // The location and category text views are fields only; clicks for location and category are
    // wired on locationInnerRelativeLayout and categoryInnerRelativeLayout further down.
    target.locationNameTextView = Utils.findRequiredViewAsType(source, R.id.locationNameTextView, "field 'locationNameTextView'", TextView.class);
    target.locationAddressTextView = Utils.findRequiredViewAsType(source, R.id.locationAddressTextView, "field 'locationAddressTextView'", TextView.class);
    // Same watcher pattern as the title: only onTextChanged forwards, here to onUrlTextChanged.
    view = Utils.findRequiredView(source, R.id.urlEditText, "field 'urlEditText' and method 'onUrlTextChanged'");
    target.urlEditText = Utils.castView(view, R.id.urlEditText, "field 'urlEditText'", EditText.class);
    viewUrlEditText = view;
    urlTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onUrlTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(urlTextWatcher);
    target.categoryTextView = Utils.findRequiredViewAsType(source, R.id.categoryTextView, "field 'categoryTextView'", TextView.class);
    // The date text views get no listener; date clicks are wired on startDateRelativeLayout and
    // endDateRelativeLayout below, while the time text views take their own clicks.
    target.endDateTextView = Utils.findRequiredViewAsType(source, R.id.endDateTextView, "field 'endDateTextView'", TextView.class);
    target.startDateTextView = Utils.findRequiredViewAsType(source, R.id.startDateTextView, "field 'startDateTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startTimeTextView, "field 'startTimeTextView' and method 'onStartTimeTextViewClick'");
    target.startTimeTextView = Utils.castView(view, R.id.startTimeTextView, "field 'startTimeTextView'", TextView.class);
    viewStartTimeTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTimeTextViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.endTimeTextView, "field 'endTimeTextView' and method 'onEndTimeTextViewClick'");
    target.endTimeTextView = Utils.castView(view, R.id.endTimeTextView, "field 'endTimeTextView'", TextView.class);
    viewEndTimeTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndTimeTextViewClick(v);
      }
    });
    // The tag chip group, tag input and tag limit text get fields only; no listener is attached to
    // them in this class.
    target.tagChipGroup = Utils.findRequiredViewAsType(source, R.id.tagChipGroup, "field 'tagChipGroup'", ChipGroup.class);
    target.tagAutoCompleteTextView = Utils.findRequiredViewAsType(source, R.id.tagAutoCompleteTextView, "field 'tagAutoCompleteTextView'", AutoCompleteTextView.class);
    // Details edits reach onDetailsTextChanged the same way as title and URL edits.
    view = Utils.findRequiredView(source, R.id.detailsEditText, "field 'detailsEditText' and method 'onDetailsTextChanged'");
    target.detailsEditText = Utils.castView(view, R.id.detailsEditText, "field 'detailsEditText'", EditText.class);
    viewDetailsEditText = view;
    detailsTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDetailsTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(detailsTextWatcher);
    target.tagLimitTextView = Utils.findRequiredViewAsType(source, R.id.tagLimitTextView, "field 'tagLimitTextView'", TextView.class);
    // Bound for its click only: the activity has no field for this view, and it shares
    // onEventPictureClick with simpleDraweeView.
    view = Utils.findRequiredView(source, R.id.changeEventPhotoImageView, "method 'onEventPictureClick'");
    viewChangeEventPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEventPictureClick(v);
      }
    });
    // From here on each view is bound for its click alone, with no matching field on the activity.
    view = Utils.findRequiredView(source, R.id.startDateRelativeLayout, "method 'onStartDateLayoutClick'");
    viewStartDateLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartDateLayoutClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.endDateRelativeLayout, "method 'onEndDateLayoutClick'");
    viewEndDateLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndDateLayoutClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.locationInnerRelativeLayout, "method 'onLocationInnerRelativeLayoutClick'");
    viewLocationInnerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationInnerRelativeLayoutClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.categoryInnerRelativeLayout, "method 'onCategoryInnerRelativeLayoutClick'");
    viewCategoryInnerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCategoryInnerRelativeLayoutClick(v);
      }
    });
    // The close button is click-only like the layouts above; its view is kept in
    // viewCloseImageButton.
    view = Utils.findRequiredView(source, R.id.closeImageButton, "method 'onCloseImageButtonClick'");
    viewCloseImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseImageButtonClick(v);
      }
    });
  }
}
