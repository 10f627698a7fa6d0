/*
 * Binds the views of the email signup layout to SignupEmailActivity and routes their events to its
 * handlers. The email field's editor actions go to onEditorAction, Next clicks go to
 * onNextFabClick, and back clicks go to onBackImageButtonClick. Each id is looked up with
 * findRequiredView, which fails with the given description if the layout lacks it.
 */
package com.garnoren.rex.ui.activities.signup;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class SignupEmailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignupEmailActivity target;

  /**
   * Views that received a listener, kept by this binding alongside the target.
   */
  private View emailAddressView;

  private View nextFabView;

  private View backImageButtonView;

  public SignupEmailActivity_ViewBinding(final SignupEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.emailAddressEditText, "field 'emailAddressEditText' and method 'onEditorAction'");
    target.emailAddressEditText = Utils.castView(view, R.id.emailAddressEditText, "field 'emailAddressEditText'", EditText.class);
    emailAddressView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The listener's TextView parameter is cast to EditText to match the handler's signature.
        return target.onEditorAction(Utils.castParam(v, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextFab, "field 'nextFab' and method 'onNextFabClick'");
    target.nextFab = Utils.castView(view, R.id.nextFab, "field 'nextFab'", FloatingActionButton.class);
    nextFabView = view;
    // DebouncingOnClickListener ignores a click that follows too quickly on another, so a double
    // tap does not run onNextFabClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextFabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    backImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackImageButtonClick(v);
      }
    });
  }
}
