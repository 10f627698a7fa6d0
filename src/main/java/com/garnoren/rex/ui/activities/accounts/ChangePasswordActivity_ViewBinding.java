/*
 * Binds a ChangePasswordActivity's views and callbacks. The constructor looks up each required
 * view in source by id and assigns it to the matching field on target. It then attaches listeners
 * that forward editor actions and clicks back to target's own methods. The super call runs first,
 * so the base binding is done before any field here is set.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class ChangePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Receives every field assignment below; the listeners created here call back into this same
   * activity.
   */
  private ChangePasswordActivity target;

  /**
   * Each view that gets a listener is also kept in a field on this binding, alongside target.
   */
  private View viewBackImageButton;

  private View viewConfirmPasswordEditText;

  private View viewDoneFab;

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the quoted field if the id is missing from
    // source or its view has the wrong type.
    target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.newPasswordEditText, "field 'newPasswordEditText'", EditText.class);
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordTextInputLayout, "field 'passwordTextInputLayout'", TextInputLayout.class);
    // The lookup and the cast are split because the same view also needs a listener; the
    // description names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText' and method 'onEditorAction'");
    target.confirmPasswordEditText = Utils.castView(view, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText'", EditText.class);
    viewConfirmPasswordEditText = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The boolean from target.onEditorAction is handed back to the TextView, telling it
        // whether the action was consumed; castParam narrows the TextView to EditText.
        return target.onEditorAction(Utils.castParam(textView,
          "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
      }
    });
    target.confirmPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.confirmPasswordTextInputLayout, "field 'confirmPasswordTextInputLayout'", TextInputLayout.class);
    target.backTextView = Utils.findRequiredViewAsType(source, R.id.backTextView, "field 'backTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    viewBackImageButton = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // reaches onBackImageButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackImageButtonClick(clickedView);
      }
    });
    // doneFab gets no field on target, only the click handler.
    view = Utils.findRequiredView(source, R.id.doneFab, "method 'onDoneFabClick'");
    viewDoneFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoneFabClick(clickedView);
      }
    });
  }
}
