/*
 * Fills AccountActivity's fields from its inflated layout after the base binding has run, looking
 * up each view by id and checking its type. The follow, settings and back views get debouncing
 * click listeners that call the matching activity methods. The back button gets only a click
 * listener and is never stored in an activity field. The target and the three clickable views are
 * kept in fields of this binding.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;
import com.garnoren.rex.ui.views.ExtendedButton;

public class AccountActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AccountActivity target;

  private View followButtonView;

  private View settingsButtonView;

  private View backButtonView;

  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup fails with a message naming the field when the id is missing from the
    // layout or the view has another type.
    target.backTextView = Utils.findRequiredViewAsType(source, R.id.backTextView, "field 'backTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.accountActionsRelativeLayout = Utils.findRequiredViewAsType(source, R.id.accountActionsRelativeLayout, "field 'accountActionsRelativeLayout'", RelativeLayout.class);
    View view;
    // Looking the view up once and then casting it lets the same view serve both the field and its
    // click listener.
    view = Utils.findRequiredView(source, R.id.followButton, "field 'followButton' and method 'onFollowButtonClick'");
    target.followButton = Utils.castView(view, R.id.followButton, "field 'followButton'", Button.class);
    followButtonView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // calls onFollowButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountSettingsButton, "field 'accountSettingsButton' and method 'onAccountSettingsButtonClick'");
    target.accountSettingsButton = Utils.castView(view, R.id.accountSettingsButton, "field 'accountSettingsButton'", ExtendedButton.class);
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountSettingsButtonClick(p0);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackImageButtonClick(p0);
      }
    });
  }
}
