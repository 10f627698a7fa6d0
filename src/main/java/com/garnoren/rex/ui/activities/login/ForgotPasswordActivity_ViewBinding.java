/*
 * Wires `ForgotPasswordActivity` to its layout: it binds `backTextView` and `emailEditText`,
 * forwards the email field's editor actions, and forwards clicks on the back button and the done
 * button. The `super` call binds whatever `BaseActivity_ViewBinding` handles before the fields
 * here are filled. The three listener views are kept as fields of this object.
 */
package com.garnoren.rex.ui.activities.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class ForgotPasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ForgotPasswordActivity target;

    private View emailEditTextView;
    private View backImageButtonView;
    private View doneFabView;

    public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
        super(target, source);

        // This subclass keeps its own typed reference to the activity, separate from the base
        // binding's.
        this.target = target;

        target.backTextView = Utils.findRequiredViewAsType(source, R.id.backTextView, "field 'backTextView'", TextView.class);

        // The view is looked up once and then cast. The same instance is needed both as the
        // `EditText` field and as the listener target.
        emailEditTextView = Utils.findRequiredView(source, R.id.emailEditText, "field 'emailEditText' and method 'onEditorAction'");
        target.emailEditText = Utils.castView(emailEditTextView, R.id.emailEditText, "field 'emailEditText'", EditText.class);

        ((TextView) emailEditTextView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // `castParam` turns the listener's `TextView` argument into the `EditText` that
                // the handler declares. The handler's boolean is returned unchanged, so its true
                // consumes the action.
                return target.onEditorAction(Utils.castParam(textView, "onEditorAction", 0, "onEditorAction", 0, EditText.class), i, keyEvent);
            }
        });

        backImageButtonView = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
        // Debounced, so a fast double tap on back calls `finish()` once.
        backImageButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackImageButtonClick(view);
            }
        });

        doneFabView = Utils.findRequiredView(source, R.id.doneFab, "method 'onDoneFabClick'");
        // Debounced, so a double tap on done does not start two reset requests.
        doneFabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDoneFabClick(view);
            }
        });
    }

}
