/*
 * Static helpers shared across the app for logging, connectivity, keyboard, links, calendar
 * intents, coordinate rounding and ids. Several methods are aliases that delegate to one base
 * method, so changing the base method changes all of them. Outside apps are started through
 * startOutside, which adds the new-task flag when needed and logs a missing handler instead of
 * throwing.
 */
package com.garnoren.rex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.exceptions.SentireApiException;

import java.io.IOException;
import java.util.UUID;

import retrofit2.Response;

/**
 * Static helpers shared by the screens and services: logging, connectivity, keyboard, links,
 * calendar and ids.
 */
public final class AppUtils {

    private static final String logTag = "AppUtils";

    private AppUtils() {
    }

    /**
     * An empty or null tag falls back to the class's own tag, and a null message is written as the
     * text null.
     */
    public static void log(int priority, String tag, String message) {
        Log.println(priority, TextUtils.isEmpty(tag) ? logTag : tag, String.valueOf(message));
    }

    public static void logMessage(int priority, String tag, String message) {
        log(priority, tag, message);
    }

    public static void logException(Exception e) {
        Log.w(logTag, e.getMessage(), e);
    }

    /**
     * Unexpected failures; with no crash reporter here they go to the error log.
     */
    public static void reportException(Exception e) {
        Log.e(logTag, e.getMessage(), e);
    }

    /**
     * Logs an API failure with the answer's status and error body, when there is an answer.
     */
    public static void logApiError(String tag, Response<?> response, SentireApiException exception) {
        // Starts from the exception's message, or the text null when there is no exception or no
        // message; with a 404 answer that has a body, the line reads as message (404) body.
        StringBuilder message = new StringBuilder(String.valueOf(exception == null ? null : exception.getMessage()));
        if (response != null) {
            message.append(" (").append(response.code()).append(')');
            try {
                // string() reads and closes the body, so call this only when nothing else still
                // needs the error body.
                if (response.errorBody() != null) {
                    message.append(' ').append(response.errorBody().string());
                }
            } catch (IOException | IllegalStateException e) {
                // The body was read already.
            }
        }
        log(Log.ERROR, tag, message.toString());
    }

    /**
     * This is true by default, since a tag's default level is INFO. Setting the log level for the
     * class tag to WARN or higher turns it off.
     */
    public static boolean isLoggingEnabled(Context context) {
        return Log.isLoggable(logTag, Log.INFO);
    }

    /**
     * Returns false when the service is missing or there is no active network. A connected network
     * counts even if it cannot reach the internet.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Only the length in chars is checked: abcde fails, abcdef passes, and null fails.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFrom(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A link as shown to a person: without the scheme and a trailing slash.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        // The scheme match ignores case, and only one trailing slash is removed. A link with any
        // other scheme keeps its scheme.
        return url.replaceFirst("^(?i)https?://", "").replaceFirst("/$", "");
    }

    public static void openUrl(Context context, String url) {
        String link = url.matches("(?i)^https?://.*") ? url : "http://" + url;
        startOutside(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Opens the calendar app at the event's start, or its entry for the event.
     */
    public static void openCalendarEvent(Context context, long eventId) {
        Uri uri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build();
        startOutside(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void addToCalendar(Activity activity, Event event) {
        // Opens the calendar's insert screen filled in with the event; nothing is saved until the
        // person saves it there. The start and end dates must be set, because getTime is called on
        // both.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDetails())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAddress())
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate().getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate().getTime());
        startOutside(activity, intent);
    }

    private static void startOutside(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs the new-task flag, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    /**
     * Six decimals, about ten centimetres.
     */
    public static Double roundCoordinate(double value) {
        // Scales by a million, rounds to a whole number and scales back: 12.3456789 becomes
        // 12345678.9, rounds to 12345679 and returns 12.345679.
        return Math.round(value * 1e6) / 1e6;
    }

    public static Double normalizeCoordinate(double value) {
        return roundCoordinate(value);
    }

    /**
     * Returns a random UUID as 36 characters with hyphens, so ids made on different devices do not
     * clash in practice.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
