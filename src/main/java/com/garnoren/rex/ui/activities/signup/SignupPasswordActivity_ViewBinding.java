/*
 * Binds the password signup layout to SignupPasswordActivity. Editor actions on the password field
 * call onEditorAction. Clicks on the back and Next buttons call onBackImageButtonClick and
 * onNextFabClick through debounced listeners. passwordTextInputLayout is only assigned, for
 * showing errors. Every lookup is required and fails with the given description when the id is
 * absent from the layout.
 */
package com.garnoren.rex.ui.activities.signup;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class SignupPasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignupPasswordActivity target;

  /**
   * Views that received a listener, kept by this binding alongside the target.
   */
  private View passwordEditTextView;

  private View backImageButtonView;

  private View nextFabView;

  public SignupPasswordActivity_ViewBinding(final SignupPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText' and method 'onEditorAction'");
    target.passwordEditText = Utils.castView(view, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    passwordEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Casts the listener's TextView parameter to EditText so it matches the handler's
        // signature; the handler's boolean result is returned as-is.
        return target.onEditorAction(Utils.castParam(v, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
      }
    });
    // Assigned without a listener; the activity only sets and clears errors on it.
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordTextInputLayout, "field 'passwordTextInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    backImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackImageButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextFab, "method 'onNextFabClick'");
    nextFabView = view;
    // Debouncing stops a quick double tap from opening the finish screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextFabClick(v);
      }
    });
  }
}
