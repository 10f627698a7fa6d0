package com.garnoren.rex.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.R;

public class DialogUtils {

    /**
     * Every helper creates a fresh AlertDialog.Builder, so settings never carry over between
     * calls. The OK button uses the platform android.R.string.ok label.
     */
    public static void showErrorDialog(Context context, int title, int message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(title);
        builder.b(message);
        builder.c(R.drawable.ic_error_outline);
        builder.a(android.R.string.ok, clickListener);
        builder.c();
    }

    /**
     * Message and OK button only, with no title or icon.
     */
    public static void showOkDialog(Context context, int message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.b(message);
        builder.a(android.R.string.ok, clickListener);
        builder.c();
    }

    public static void showInfoDialog(Context context, int title, int message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(title);
        builder.b(message);
        builder.c(R.drawable.ic_info_outline);
        builder.a(android.R.string.ok, clickListener);
        builder.c();
    }

    /**
     * Same as showInfoDialog, plus the cancelable flag passed to builder.a(boolean).
     */
    public static void showCancelableInfoDialog(Context context, int title, int message, boolean cancelable, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(title);
        builder.b(message);
        builder.c(R.drawable.ic_info_outline);
        builder.a(cancelable);
        builder.a(android.R.string.ok, clickListener);
        builder.c();
    }

    /**
     * The buttons use the platform android.R.string.yes and no labels, and a(true) is set on every
     * call.
     */
    public static void showYesNoDialog(Context context, int title, int message, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(title);
        builder.b(message);
        builder.a(android.R.string.yes, yesClickListener);
        builder.b(android.R.string.no, noClickListener);
        builder.a(true);
        builder.c();
    }

}
