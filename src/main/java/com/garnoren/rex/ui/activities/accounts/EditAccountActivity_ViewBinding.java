/*
 * Binds an EditAccountActivity's views and callbacks. The constructor looks up each view in source
 * by id, assigns the fields, and sets listeners that forward to the activity's handlers. Three
 * views, simpleDraweeView, changeProfilePhotoImageView and changePhotoButton, all call
 * onProfilePictureClick. bioEditText gets both a click listener and a text watcher.
 * backImageButton, changePhotoButton and passwordEditText are looked up only for their listeners
 * and get no field on target.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class EditAccountActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditAccountActivity target;

  private View viewSimpleDraweeView;

  private View viewChangeProfilePhotoImageView;

  private View viewNameEditText;

  private View viewUserNameEditText;

  private View viewBioEditText;

  /**
   * The watcher attached to bioEditText, held alongside the views that carry listeners.
   */
  private TextWatcher bioEditTextWatcher;

  private View viewEmailEditText;

  private View viewBackImageButton;

  private View viewChangePhotoButton;

  private View viewPasswordEditText;

  public EditAccountActivity_ViewBinding(final EditAccountActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description names both the field and the click method; it appears in the error if the id
    // is absent from source.
    view = Utils.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView' and method 'onProfilePictureClick'");
    target.simpleDraweeView = Utils.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'", SimpleDraweeView.class);
    viewSimpleDraweeView = view;
    // Debouncing drops rapid repeat taps, so one tap opens at most one picker or menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onProfilePictureClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeProfilePhotoImageView, "field 'changeProfilePhotoImageView' and method 'onProfilePictureClick'");
    target.changeProfilePhotoImageView = Utils.castView(view, R.id.changeProfilePhotoImageView, "field 'changeProfilePhotoImageView'", ImageView.class);
    viewChangeProfilePhotoImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onProfilePictureClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.nameEditText, "field 'nameEditText' and method 'onNameEditTextClick'");
    target.nameEditText = Utils.castView(view, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    viewNameEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNameEditTextClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.userNameEditText, "field 'userNameEditText' and method 'onUserNameEditTextClick'");
    target.userNameEditText = Utils.castView(view, R.id.userNameEditText, "field 'userNameEditText'", EditText.class);
    viewUserNameEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUserNameEditTextClick(clickedView);
      }
    });
    // bioEditText is bound three ways: field, click handler that opens the bio editor, and
    // text-change handler that updates the counter.
    view = Utils.findRequiredView(source, R.id.bioEditText, "field 'bioEditText', method 'onBioEditTextClick', and method 'onBioEditTextChanged'");
    target.bioEditText = Utils.castView(view, R.id.bioEditText, "field 'bioEditText'", EditText.class);
    viewBioEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBioEditTextClick(clickedView);
      }
    });
    // Only onTextChanged is forwarded, so onBioEditTextChanged runs on every edit, including each
    // setText from populateFields.
    bioEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onBioEditTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(bioEditTextWatcher);
    // Plain field binding with no listener; onBioEditTextChanged writes the counter text here.
    target.bioLimitTextView = Utils.findRequiredViewAsType(source, R.id.bioLimitTextView, "field 'bioLimitTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.emailEditText, "field 'emailEditText' and method 'onEmailEditTextClick'");
    target.emailEditText = Utils.castView(view, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    viewEmailEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmailEditTextClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    viewBackImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackImageButtonClick(clickedView);
      }
    });
    // No field on target; this button only shares the profile picture handler.
    view = Utils.findRequiredView(source, R.id.changePhotoButton, "method 'onProfilePictureClick'");
    viewChangePhotoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onProfilePictureClick(clickedView);
      }
    });
    // passwordEditText has no field on target; it serves only as a click target that starts
    // password verification.
    view = Utils.findRequiredView(source, R.id.passwordEditText, "method 'onPasswordEditTextClick'");
    viewPasswordEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPasswordEditTextClick(clickedView);
      }
    });
  }
}
