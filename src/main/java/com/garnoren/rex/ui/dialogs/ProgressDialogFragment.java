/*
 * Progress dialog that shows a Lottie animation with an optional label. The label's string
 * resource id comes from the "text" argument or from saved state, and -1 means no label. The id is
 * written back into saved state so a recreated dialog keeps it, and cancelling the dialog also
 * dismisses it.
 */
package com.garnoren.rex.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.garnoren.rex.R;

/**
 * ProgressDialogFragment
 */

public class ProgressDialogFragment extends DialogFragment {

    /**
     * The sentinel -1 hides the label; any other value is used as a string resource id.
     */
    private int textResId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Gives the window a transparent background and no title bar. The feature is requested
        // before the content view is added.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.dialog_fragment_progressbar, container, false);

        // Read and retrieve parameters
        Bundle extras = getArguments();
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.anim);

        // Arguments take priority over saved state; with neither, the label stays hidden.
        if (extras != null) {

            textResId = extras.getInt("text", -1);

        } else if (savedInstanceState != null) {

            textResId = savedInstanceState.getInt("text", -1);
        }

        TextView textView = view.findViewById(R.id.textView);
        if (textResId == -1) {
            textView.setVisibility(View.GONE);

        } else {
            textView.setText(textResId);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("text", textResId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after onCreateView, so the value read here does not change the label already
            // shown. A missing key yields 0 here, not -1.
            textResId = savedInstanceState.getInt("text");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // dismiss() runs before onDismiss is passed the same dialog.
        dismiss();

        onDismiss(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }
}
