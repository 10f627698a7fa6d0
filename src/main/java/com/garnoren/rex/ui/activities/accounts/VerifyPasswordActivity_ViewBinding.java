/*
 * Connects the layout's views to VerifyPasswordActivity. Each required view is found by id and
 * assigned to the activity's field, and listeners forward to its handlers. The password field's
 * editor action goes to onEditorAction, the next button's debounced click to onNextFabClick, and
 * the back image button's click to onBackImageButtonClick. The found views are kept in fields.
 */
package com.garnoren.rex.ui.activities.accounts;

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

public class VerifyPasswordActivity_ViewBinding extends BaseActivity_ViewBinding
{
    /**
     * Activity whose fields are set and whose handlers the listeners call.
     */
    private VerifyPasswordActivity target;

    private View passwordEditTextView;
    private View nextFabView;
    private View backButtonView;

    /**
     * The superclass binds the base activity's views first; findRequiredView fails with the given
     * description if an id is absent from the layout.
     */
    public VerifyPasswordActivity_ViewBinding(final VerifyPasswordActivity target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText' and method 'onEditorAction'");
        target.passwordEditText = Utils.castView(view, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
        passwordEditTextView = view;

        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Casts the TextView to EditText for the handler's signature and returns its
                // boolean, which decides whether the action is consumed.
                return target.onEditorAction(Utils.castParam(textView, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
            }
        });

        target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordTextInputLayout, "field 'passwordTextInputLayout'", TextInputLayout.class);

        view = Utils.findRequiredView(source, R.id.nextFab, "field 'nextFab' and method 'onNextFabClick'");
        target.nextFab = Utils.castView(view, R.id.nextFab, "field 'nextFab'", FloatingActionButton.class);
        nextFabView = view;

        // The debouncing listener ignores further clicks until the first has been handled, so a
        // double tap does not send two verify requests.
        nextFabView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onNextFabClick(v);
            }
        });

        target.backTextView = Utils.findRequiredViewAsType(source, R.id.backTextView, "field 'backTextView'", TextView.class);

        // The back button gets no field; it is looked up only to attach its click handler.
        backButtonView = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
        backButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onBackImageButtonClick(v);
            }
        });
    }
}
