/*
 * Connects an AccountInfoViewHolder to its layout: it looks up four required views by id, assigns
 * them to the holder's public fields, and routes clicks on both the photo and the change-photo
 * icon to onProfilePictureClick. unbind reverses this, nulling the holder's fields and clearing
 * both click listeners.
 */
package com.garnoren.rex.ui.activities.accounts.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;

public class AccountInfoViewHolder_ViewBinding implements Unbinder {
  private AccountInfoViewHolder target;

  /**
   * The two clickable views are kept here so unbind can still clear their listeners after the
   * holder's fields are nulled.
   */
  private View viewSimpleDraweeView;

  private View viewChangeProfilePhoto;

  public AccountInfoViewHolder_ViewBinding(final AccountInfoViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView' and method 'onProfilePictureClick'");
    target.simpleDraweeView = Utils.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'", SimpleDraweeView.class);
    viewSimpleDraweeView = view;
    // DebouncingOnClickListener filters rapid repeat taps before calling doClick with the tapped
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfilePictureClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeProfilePhotoImageView, "field 'changeProfilePhotoImageView' and method 'onProfilePictureClick'");
    target.changeProfilePhotoImageView = Utils.castView(view, R.id.changeProfilePhotoImageView, "field 'changeProfilePhotoImageView'", ImageView.class);
    viewChangeProfilePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfilePictureClick(v);
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.bioTextView = Utils.findRequiredViewAsType(source, R.id.bioTextView, "field 'bioTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountInfoViewHolder target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleDraweeView = null;
    target.changeProfilePhotoImageView = null;
    target.nameTextView = null;
    target.bioTextView = null;

    viewSimpleDraweeView.setOnClickListener(null);
    viewSimpleDraweeView = null;
    viewChangeProfilePhoto.setOnClickListener(null);
    viewChangeProfilePhoto = null;
  }
}
