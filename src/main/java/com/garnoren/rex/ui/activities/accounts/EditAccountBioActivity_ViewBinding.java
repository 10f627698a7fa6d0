/*
 * Attaches EditAccountBioActivity to its inflated layout. It looks up each required view by id and
 * assigns it to the activity's public fields. It also routes the text field's changes, the save
 * button and the close button to the matching activity methods. This all happens in one pass
 * inside the constructor.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class EditAccountBioActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditAccountBioActivity target;

  private View bioEditTextView;

  private TextWatcher bioEditTextWatcher;

  private View saveFabView;

  private View closeImageButtonView;

  public EditAccountBioActivity_ViewBinding(final EditAccountBioActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws with this description when the layout lacks the id, so a missing
    // view fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.bioEditText, "field 'bioEditText' and method 'onBioEditTextChanged'");
    target.bioEditText = Utils.castView(view, R.id.bioEditText, "field 'bioEditText'", EditText.class);
    bioEditTextView = view;
    // Only onTextChanged is forwarded, with its four arguments passed straight through; the other
    // two callbacks do nothing.
    bioEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
      {
        target.onBioEditTextChanged(p1, p2, p3, p4);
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
    ((TextView) view).addTextChangedListener(bioEditTextWatcher);
    // findRequiredViewAsType combines the lookup and the type check in one call, because these
    // views get no listener.
    target.bioTextInputLayout = Utils.findRequiredViewAsType(source, R.id.bioTextInputLayout, "field 'bioTextInputLayout'", TextInputLayout.class);
    target.bioLimitTextView = Utils.findRequiredViewAsType(source, R.id.bioLimitTextView, "field 'bioLimitTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.saveFab, "field 'saveFab' and method 'onSaveButtonClick'");
    target.saveFab = Utils.castView(view, R.id.saveFab, "field 'saveFab'", FloatingActionButton.class);
    saveFabView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not call onSaveButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1)
      {
        target.onSaveButtonClick(p1);
      }
    });
    // The close button is not stored on the activity; only its click is forwarded to
    // onCloseImageButtonClick.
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
