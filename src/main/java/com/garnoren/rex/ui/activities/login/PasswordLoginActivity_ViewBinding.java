/*
 * Connects PasswordLoginActivity to its layout. It looks up each required view in source, assigns
 * the two fields, and installs listeners that forward editor actions and clicks to the activity's
 * annotated methods. The base binding is built first, and the views it finds are kept as fields
 * next to the target.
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

public class PasswordLoginActivity_ViewBinding extends BaseActivity_ViewBinding
{

    private PasswordLoginActivity target;

    private View passwordEditTextView;

    private View backImageButtonView;

    private View forgotPasswordButtonView;

    private View nextFabView;

    public PasswordLoginActivity_ViewBinding(PasswordLoginActivity target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView fails with an error naming the field and method if the id is missing
        // from the layout, so a renamed id breaks at bind time rather than later.
        view = Utils.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText' and method 'onEditorAction'");
        target.passwordEditText = Utils.castView(view, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
        this.passwordEditTextView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // The TextView from the framework is cast to EditText to match the activity's
                // signature, and the returned boolean decides whether the action is consumed.
                return target.onEditorAction(Utils.castParam(textView, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
            }

        });
        target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordTextInputLayout, "field 'passwordTextInputLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
        this.backImageButtonView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap runs the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {

            @Override
            public void doClick(View clickedView)
            {
                target.onBackImageButtonClick(clickedView);
            }

        });
        view = Utils.findRequiredView(source, R.id.forgotPasswordButton, "method 'onForgotPasswordClick'");
        this.forgotPasswordButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {

            @Override
            public void doClick(View clickedView)
            {
                target.onForgotPasswordClick(clickedView);
            }

        });
        view = Utils.findRequiredView(source, R.id.nextFab, "method 'onNextFabClick'");
        this.nextFabView = view;
        // Debouncing here keeps a double tap on the next button from starting two login requests
        // and two progress dialogs.
        view.setOnClickListener(new DebouncingOnClickListener()
        {

            @Override
            public void doClick(View clickedView)
            {
                target.onNextFabClick(clickedView);
            }

        });
    }
}
