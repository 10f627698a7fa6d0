/*
 * Binds the name signup layout to SignupNameActivity. The name field gets an editor-action
 * listener that calls onEditorAction. The back and Next buttons get debounced click listeners that
 * call onBackImageButtonClick and onNextFabClick. The text input layout is only assigned. Each
 * lookup fails with the given description if the id is missing from the layout.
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

public class SignupNameActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignupNameActivity target;

  /**
   * Views that received a listener, kept by this binding alongside the target.
   */
  private View nameEditTextView;

  private View backImageButtonView;

  private View nextFabView;

  public SignupNameActivity_ViewBinding(final SignupNameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.nameEditText, "field 'nameEditText' and method 'onEditorAction'");
    target.nameEditText = Utils.castView(view, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    nameEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Casts the listener's TextView parameter to EditText so it matches the handler's
        // signature; the handler's boolean result is returned as-is.
        return target.onEditorAction(Utils.castParam(v, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
      }
    });
    // The input layout gets no listener; the activity only uses it to show errors.
    target.nameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.nameTextInputLayout, "field 'nameTextInputLayout'", TextInputLayout.class);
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
    // Debouncing stops a quick double tap from opening the email screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextFabClick(v);
      }
    });
  }
}
