package com.garnoren.rex.utils;

import android.content.Context;

import com.garnoren.rex.R;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatUtils {

    /**
     * The Date is taken as a UTC instant and then shown in the given zone.
     */
    public static String formatRelativeDate(Context context, Date date, String timezone) {
        return formatRelativeDateTime(context, new DateTime(date, DateTimeZone.UTC), timezone);
    }

    /**
     * DateTimeZone.forID throws IllegalArgumentException for an unrecognised zone id.
     */
    public static DateTime withZone(DateTime dateTime, String timezone) {
        return dateTime.withZone(DateTimeZone.forID(timezone));
    }

    public static DateTime dateInZone(Date date, String timezone) {
        return new DateTime(date, DateTimeZone.UTC)
                .withZone(DateTimeZone.forID(timezone));
    }

    public static String formatRelativeDateTime(Context context, DateTime dateTime, String timezone) {
        // now, tomorrow and yesterday are taken in timezone, like the input, so the day checks
        // compare days of one zone.
        final DateTime now = DateTime.now(DateTimeZone.forID(timezone));
        final DateTime tomorrow = now.plusDays(1);
        final DateTime yesterday = now.plusDays(-1);
        final DateTime userTimeZone = dateTime
                .withZone(DateTimeZone.forID(timezone));

        final DateTime dateToday = userTimeZone;
        // A label applies only when getYear(), getMonthOfYear() and getDayOfMonth() of the converted date all equal those of the
        // reference value. Checks run today, tomorrow, yesterday, and the first match wins.
        if (dateToday.getYear() == now.getYear() && dateToday.getMonthOfYear() == now.getMonthOfYear() && dateToday.getDayOfMonth() == now.getDayOfMonth()) {
            final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_today_format);
            // The label format receives one argument, the shortTime() rendering of the converted date.
            return String.format(Locale.getDefault(), format, userTimeZone.toString(dateFormatter));
        }

        final DateTime dateTomorrow = userTimeZone;
        if (dateTomorrow.getYear() == tomorrow.getYear() && dateTomorrow.getMonthOfYear() == tomorrow.getMonthOfYear() && dateTomorrow.getDayOfMonth() == tomorrow.getDayOfMonth()) {
            final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_tomorrow_format);
            return String.format(Locale.getDefault(), format, userTimeZone.toString(dateFormatter));
        }

        final DateTime dateYesterday = userTimeZone;
        if (dateYesterday.getYear() == yesterday.getYear() && dateYesterday.getMonthOfYear() == yesterday.getMonthOfYear() && dateYesterday.getDayOfMonth() == yesterday.getDayOfMonth()) {
            final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_yesterday_format);
            return String.format(Locale.getDefault(), format, userTimeZone.toString(dateFormatter));
        }

        //for other dates
        final DateTimeFormatter monthFormatter = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());
        final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
        String format = context.getString(R.string.label_two_string_bullet_format);
        return String.format(Locale.getDefault(), format, userTimeZone.toString(monthFormatter), userTimeZone.toString(dateFormatter));
    }

    public static String formatDateRange(Context context, Date fromDate, Date toDate, String timezone) {
        return formatDateRangeValues(context, new DateTime(fromDate, DateTimeZone.UTC), new DateTime(toDate, DateTimeZone.UTC), timezone);
    }

    /**
     * The branch is chosen by the from date alone: today, tomorrow, or neither. Only inside a
     * branch is the to date checked for the same getYear(), getMonthOfYear(), getDayOfMonth() values.
     */
    public static String formatDateRangeValues(Context context, DateTime fromDate, DateTime toDate, String timezone) {
        final DateTime now = DateTime.now(DateTimeZone.forID(timezone));
        final DateTime tomorrow = now.plusDays(1);

        final DateTime userFromDate = fromDate.withZone(DateTimeZone.forID(timezone));
        final DateTime userToDate = toDate.withZone(DateTimeZone.forID(timezone));

        //for from date - today
        if (userFromDate.getYear() == now.getYear() && userFromDate.getMonthOfYear() == now.getMonthOfYear() && userFromDate.getDayOfMonth() == now.getDayOfMonth()) {
            //for to date - today
            if (userFromDate.getYear() == userToDate.getYear()
                    && userFromDate.getMonthOfYear() == userToDate.getMonthOfYear()
                    && userFromDate.getDayOfMonth() == userToDate.getDayOfMonth()) {

                // Same day: the two shortTime() renderings are hyphen-joined and wrapped in the today
                // format.
                final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                final String dateRange = String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));

                format = context.getString(R.string.label_today_format);
                return String.format(Locale.getDefault(), format, dateRange);
            } else { //for to date - other day
                // The to date falls on another day, so both ends use the "FS" pattern with no day
                // label.
                final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forStyle("FS").withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                return String.format(Locale.getDefault(), format, userFromDate.toString(dateTimeFormatter), userToDate.toString(dateTimeFormatter));
            }
        }

        //for from date - tomorrow
        else if (userFromDate.getYear() == tomorrow.getYear() && userFromDate.getMonthOfYear() == tomorrow.getMonthOfYear() && userFromDate.getDayOfMonth() == tomorrow.getDayOfMonth()) {
            //for to date - tomorrow
            if (userFromDate.getYear() == userToDate.getYear()
                    && userFromDate.getMonthOfYear() == userToDate.getMonthOfYear()
                    && userFromDate.getDayOfMonth() == userToDate.getDayOfMonth()) {

                final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                final String dateRange = String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));

                format = context.getString(R.string.label_tomorrow_format);
                return String.format(Locale.getDefault(), format, dateRange);
            } else { //for to date - other day
                final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forStyle("FS").withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                return String.format(Locale.getDefault(), format, userFromDate.toString(dateTimeFormatter), userToDate.toString(dateTimeFormatter));
            }
        }

        //if from date and to date have the same dates
        else if (((userFromDate.getYear() == userToDate.getYear()
                && userFromDate.getMonthOfYear() == userToDate.getMonthOfYear()
                && userFromDate.getDayOfMonth() == userToDate.getDayOfMonth()))) {

            // Neither today nor tomorrow but a single day: the day is shown once with mediumDate(),
            // followed by the hyphen-joined shortTime() range.
            final DateTimeFormatter dateFormatter = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
            final DateTimeFormatter monthFormatter = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_two_string_hyphen_format);
            final String dateHours = String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));

            format = context.getString(R.string.label_two_string_bullet_format);
            return String.format(Locale.getDefault(), format, userFromDate.toString(monthFormatter), dateHours);
        } else { //for other dates
            // A range across days uses the "FS" pattern for both ends.
            final DateTimeFormatter dateFormatter = DateTimeFormat.forStyle("FS").withLocale(Locale.getDefault());

            String format = context.getString(R.string.label_two_string_hyphen_format);
            return String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));
        }


    }
}
