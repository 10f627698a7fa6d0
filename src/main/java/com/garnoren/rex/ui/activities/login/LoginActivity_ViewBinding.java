/*
 * Wires `LoginActivity` to its layout: it binds the email field and the `TextInputLayout` around
 * it, forwards the email field's editor actions to `onEditorAction`, and forwards debounced clicks
 * on `nextFab` to `onNextFabClick`. The base binding is applied first through the `super` call.
 * The listener views are kept as fields of this object.
 */
package com.garnoren.rex.ui.activities.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
    private LoginActivity target;

    private View emailAddressEditTextView;
    private View nextFabView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        super(target, source);

        this.target = target;

        // Looked up once and then cast, so the same view is both the activity's `EditText` field
        // and the editor-action listener target.
        emailAddressEditTextView = Utils.findRequiredView(source, R.id.emailAddressEditText, "field 'emailAddressEditText' and method 'onEditorAction'");
        target.emailAddressEditText = Utils.castView(emailAddressEditTextView, R.id.emailAddressEditText, "field 'emailAddressEditText'", EditText.class);

        ((TextView) emailAddressEditTextView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // `castParam` converts the `TextView` argument to `EditText` for the handler. Its
                // boolean passes through, so returning true consumes the action.
                return target.onEditorAction(Utils.castParam(textView, "onEditorAction", 0, "onEditorAction", 0, EditText.class), i, keyEvent);
            }
        });

        // The email field's `TextInputLayout` container is bound into the activity's
        // `emailTextInputLayout` field.
        target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.emailTextInputLayout, "field 'emailTextInputLayout'", TextInputLayout.class);

        nextFabView = Utils.findRequiredView(source, R.id.nextFab, "method 'onNextFabClick'");
        // Debounced, so a quick double tap on next starts one request.
        nextFabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNextFabClick(view);
            }
        });
    }

}
