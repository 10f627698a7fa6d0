/*
 * Binds the finish signup layout to SignupFinishActivity. detailsTextView is assigned directly,
 * while the back and sign-up buttons get click listeners that call onBackImageButtonClick and
 * onSignupButtonClick. Lookups use the required-view helpers, which fail with the given
 * description if an id is absent.
 */
package com.garnoren.rex.ui.activities.signup;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class SignupFinishActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignupFinishActivity target;

  private View backImageButtonView;

  private View signUpButtonView;

  public SignupFinishActivity_ViewBinding(final SignupFinishActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.detailsTextView = Utils.findRequiredViewAsType(source, R.id.detailsTextView, "field 'detailsTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    backImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackImageButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpButton, "method 'onSignupButtonClick'");
    signUpButtonView = view;
    // Debouncing keeps a rapid double tap from starting two signUp chains.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignupButtonClick(v);
      }
    });
  }
}
