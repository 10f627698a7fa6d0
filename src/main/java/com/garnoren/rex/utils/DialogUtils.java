/*
 * Shows AlertDialogs whose title and message come from string resource ids, with an OK button or,
 * in the yes/no variant, yes and no buttons. Each method builds a fresh dialog, wires the caller's
 * listeners to its buttons and shows it at once without returning it, so the caller hears back
 * only through those listeners.
 */
package com.garnoren.rex.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.R;

public class DialogUtils {

    /**
     * The error outline icon is the only difference from showInfoDialog.
     */
    public static void showErrorDialog(Context context, int title, int message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_error_outline);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        // A null clickListener still yields an OK button that just closes the dialog.
        builder.show();
    }

    /**
     * No title or icon is set, only the message and the OK button.
     */
    public static void showOkDialog(Context context, int message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.show();
    }

    /**
     * Uses the info outline icon; cancelability stays at the builder default.
     */
    public static void showInfoDialog(Context context, int title, int message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_info_outline);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.show();
    }

    /**
     * Same as showInfoDialog, plus the cancelable flag passed to builder.setCancelable(boolean).
     */
    public static void showCancelableInfoDialog(Context context, int title, int message, boolean cancelable, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_info_outline);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.show();
    }

    /**
     * The buttons use the platform android.R.string.yes and no labels, and setCancelable(true) is set on every
     * call.
     */
    public static void showYesNoDialog(Context context, int title, int message, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, yesClickListener);
        builder.setNegativeButton(android.R.string.no, noClickListener);
        builder.setCancelable(true);
        builder.show();
    }

}
