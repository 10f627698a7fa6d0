/*
 * Connects the layout's views to EditAccountSentireIdActivity. Each required view is looked up by
 * id, assigned to the matching public field, and given a listener that forwards to the activity's
 * handler. This covers the editor action and text change of the ID field, the save button and the
 * close button. Both click listeners are debounced, and the found views and the text watcher are
 * kept in fields.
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
import com.garnoren.rex.ui.views.ExtendedTextView;

public class EditAccountSentireIdActivity_ViewBinding extends BaseActivity_ViewBinding
{
    /**
     * Activity whose fields are set and whose handlers the listeners call.
     */
    private EditAccountSentireIdActivity target;

    private View sentireIdEditTextView;
    /**
     * Kept as a field because removeTextChangedListener needs this exact instance.
     */
    private TextWatcher sentireIdEditTextViewTextWatcher;
    private View saveFabView;
    private View closeButtonView;

    /**
     * The superclass binds the base activity's views first; findRequiredView fails with the given
     * description if an id is absent from the layout.
     */
    public EditAccountSentireIdActivity_ViewBinding(final EditAccountSentireIdActivity target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        // The description names every member that uses this view, so a missing id reports all of
        // them.
        view = Utils.findRequiredView(source, R.id.sentireIdEditText, "field 'sentireIdEditText', method 'onEditorAction', and method 'onSentireIdEditTextChanged'");
        target.sentireIdEditText = Utils.castView(view, R.id.sentireIdEditText, "field 'sentireIdEditText'", EditText.class);
        sentireIdEditTextView = view;

        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Casts the TextView to EditText for the handler's signature and passes its
                // boolean back, which decides whether the action is consumed.
                return target.onEditorAction(Utils.castParam(textView, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
            }
        });

        sentireIdEditTextViewTextWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only this callback forwards, matching the TEXT_CHANGED callback in the
                // activity's annotation; the other two watcher methods stay empty.
                target.onSentireIdEditTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        };

        ((TextView) view).addTextChangedListener(sentireIdEditTextViewTextWatcher);

        target.sentireIdTextInputLayout = Utils.findRequiredViewAsType(source, R.id.sentireIdTextInputLayout, "field 'sentireIdTextInputLayout'", TextInputLayout.class);

        view = Utils.findRequiredView(source, R.id.saveFab, "field 'saveFab' and method 'onSaveButtonClick'");
        target.saveFab = Utils.castView(view, R.id.saveFab, "field 'saveFab'", FloatingActionButton.class);
        saveFabView = view;

        // The debouncing listener ignores further clicks until the first has been handled, so a
        // double tap does not send two update requests.
        saveFabView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onSaveButtonClick(v);
            }
        });

        target.validExtendedTextView = Utils.findRequiredViewAsType(source, R.id.validExtendedTextView, "field 'validExtendedTextView'", ExtendedTextView.class);

        // The close button gets no field; it is looked up only to attach its click handler.
        closeButtonView = Utils.findRequiredView(source, R.id.closeImageButton, "method 'onCloseImageButtonClick'");
        closeButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onCloseImageButtonClick(v);
            }
        });
    }
}
