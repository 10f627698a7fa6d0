/*
 * Attaches EditAccountEmailActivity to its inflated layout. It resolves each required view by id
 * and assigns it to the activity's public fields. The e-mail field gets two hooks, one for
 * keyboard actions and one for text changes, each delegating to the activity. The save and close
 * buttons forward their clicks through debouncing listeners.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class EditAccountEmailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditAccountEmailActivity target;

  private View emailEditTextView;

  private TextWatcher emailEditTextWatcher;

  private View saveFabView;

  private View closeImageButtonView;

  public EditAccountEmailActivity_ViewBinding(final EditAccountEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves the field and both of its handlers; findRequiredView throws with this
    // description if the id is absent.
    view = Utils.findRequiredView(source, R.id.emailEditText, "field 'emailEditText', method 'onEditorAction', and method 'onEmailEditTextChanged'");
    target.emailEditText = Utils.castView(view, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    emailEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p1, int p2, KeyEvent p3)
      {
        // castParam checks that the sender is an EditText before passing it as the activity's
        // typed parameter, and throws otherwise. The activity's boolean return tells the view
        // whether the action was consumed.
        return target.onEditorAction(Utils.castParam(p1, "onEditorAction", 0, "onEditorAction", 0, EditText.class), p2, p3);
      }
    });
    // Forwards only onTextChanged, with its arguments unchanged; before- and after-change
    // callbacks are empty.
    emailEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
      {
        target.onEmailEditTextChanged(p1, p2, p3, p4);
      }

      @Override
      public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
      {
      }

      @Override
      public void afterTextChanged(Editable p1)
      {
      }
    };
    ((TextView) view).addTextChangedListener(emailEditTextWatcher);
    // No listener is attached here, so the lookup and the type check happen in one call.
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.emailTextInputLayout, "field 'emailTextInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.saveFab, "field 'saveFab' and method 'onSaveButtonClick'");
    target.saveFab = Utils.castView(view, R.id.saveFab, "field 'saveFab'", FloatingActionButton.class);
    saveFabView = view;
    // Repeated taps in quick succession are dropped, so a double tap cannot start two e-mail
    // updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1)
      {
        target.onSaveButtonClick(p1);
      }
    });
    // The close button is never assigned to an activity field; only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.closeImageButton, "method 'onCloseImageButtonClick'");
    closeImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1)
      {
        target.onCloseImageButtonClick(p1);
      }
    });
  }
}
