package com.garnoren.rex.utils;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garnoren.rex.R;

/**
 * Helper class for creating (and styling) Snackbars.
 */
public final class SnackbarHelper {

    /**
     * Convenience method to show a snackbar message in the "error" style.
     */
    public static void showError(final View view, final String text, final int duration) {
        applyErrorStyle(view, createSnackbar(view, text, duration));
    }

    /**
     * Convenience method to show a snackbar message in the "error" style.
     */
    public static void showError(final View view, @StringRes final int stringResId, final int duration) {
        applyErrorStyle(view, createPrimarySnackbar(view, stringResId, duration));
    }

    /**
     * Convenience method to show a short-duration snackbar message in the "error" style.
     */
    public static void showError(final View view, @StringRes final int stringResId) {
        applyErrorStyle(view, createPrimarySnackbar(view, stringResId, Snackbar.LENGTH_SHORT));
    }

    /**
     * Convenience method to show a snackbar message in the "success" style.
     */
    public static void showSuccess(final View view, @StringRes final int stringResId, final int duration) {
        applySuccessStyle(view, createPrimarySnackbar(view, stringResId, duration));
    }


    /**
     * Convenience method to show a snackbar message in the "info" style.
     */
    public static void showInfo(final View view, final int stringResId, final int duration) {
        createPrimarySnackbar(view, stringResId, duration).show();
    }

    private static void applyErrorStyle(final View view, final Snackbar snackbar) {
        final View bar = snackbar.getView();
        bar.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorError));
        final TextView text = (TextView) bar.findViewById(R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.white));
        }
        snackbar.show();
    }

    private static void applySuccessStyle(final View view, final Snackbar snackbar) {
        final View bar = snackbar.getView();
        bar.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorSuccessGreen));
        final TextView text = (TextView) bar.findViewById(R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.white));
        }
        snackbar.show();
    }

    private static Snackbar createPrimarySnackbar(final View view, @StringRes final int stringResId,
                                                  final int duration) {
        final Snackbar snackbar = Snackbar.make(view, stringResId, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        return snackbar;
    }

    private static Snackbar createSnackbar(final View view, final String text, final int duration) {
        return Snackbar.make(view, text, duration);
    }
}
