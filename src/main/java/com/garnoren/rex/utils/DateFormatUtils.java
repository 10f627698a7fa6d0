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
        return dateTime.b(DateTimeZone.forID(timezone));
    }

    public static DateTime dateInZone(Date date, String timezone) {
        return new DateTime(date, DateTimeZone.UTC)
                .b(DateTimeZone.forID(timezone));
    }

    public static String formatRelativeDateTime(Context context, DateTime dateTime, String timezone) {
        // now, tomorrow and yesterday stay in the device default zone while the input is moved to
        // timezone. The day checks therefore compare values from two zones.
        final DateTime now = DateTime.now();
        final DateTime tomorrow = now.b(1);
        final DateTime yesterday = now.b(-1);
        final DateTime userTimeZone = dateTime
                .b(DateTimeZone.forID(timezone));

        final DateTime dateToday = userTimeZone;
        // A label applies only when f(), h() and i() of the converted date all equal those of the
        // reference value. Checks run today, tomorrow, yesterday, and the first match wins.
        if (dateToday.f() == now.f() && dateToday.h() == now.h() && dateToday.i() == now.i()) {
            final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_today_format);
            // The label format receives one argument, the a() rendering of the converted date.
            return String.format(Locale.getDefault(), format, userTimeZone.toString(dateFormatter));
        }

        final DateTime dateTomorrow = userTimeZone;
        if (dateTomorrow.f() == tomorrow.f() && dateTomorrow.h() == tomorrow.h() && dateTomorrow.i() == tomorrow.i()) {
            final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_tomorrow_format);
            return String.format(Locale.getDefault(), format, userTimeZone.toString(dateFormatter));
        }

        final DateTime dateYesterday = userTimeZone;
        if (dateYesterday.f() == yesterday.f() && dateYesterday.h() == yesterday.h() && dateYesterday.i() == yesterday.i()) {
            final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_yesterday_format);
            return String.format(Locale.getDefault(), format, userTimeZone.toString(dateFormatter));
        }

        //for other dates
        final DateTimeFormatter monthFormatter = DateTimeFormat.b().withLocale(Locale.getDefault());
        final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
        String format = context.getString(R.string.label_two_string_bullet_format);
        return String.format(Locale.getDefault(), format, userTimeZone.toString(monthFormatter), userTimeZone.toString(dateFormatter));
    }

    public static String formatDateRange(Context context, Date fromDate, Date toDate, String timezone) {
        return formatDateRangeValues(context, new DateTime(fromDate, DateTimeZone.UTC), new DateTime(toDate, DateTimeZone.UTC), timezone);
    }

    /**
     * The branch is chosen by the from date alone: today, tomorrow, or neither. Only inside a
     * branch is the to date checked for the same f(), h(), i() values.
     */
    public static String formatDateRangeValues(Context context, DateTime fromDate, DateTime toDate, String timezone) {
        final DateTime now = DateTime.now();
        final DateTime tomorrow = now.b(1);

        final DateTime userFromDate = fromDate.b(DateTimeZone.forID(timezone));
        final DateTime userToDate = toDate.b(DateTimeZone.forID(timezone));

        //for from date - today
        if (userFromDate.f() == now.f() && userFromDate.h() == now.h() && userFromDate.i() == now.i()) {
            //for to date - today
            if (userFromDate.f() == userToDate.f()
                    && userFromDate.h() == userToDate.h()
                    && userFromDate.i() == userToDate.i()) {

                // Same day: the two a() renderings are hyphen-joined and wrapped in the today
                // format.
                final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                final String dateRange = String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));

                format = context.getString(R.string.label_today_format);
                return String.format(Locale.getDefault(), format, dateRange);
            } else { //for to date - other day
                // The to date falls on another day, so both ends use the "FS" pattern with no day
                // label.
                final DateTimeFormatter dateTimeFormatter = DateTimeFormat.b("FS").withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                return String.format(Locale.getDefault(), format, userFromDate.toString(dateTimeFormatter), userToDate.toString(dateTimeFormatter));
            }
        }

        //for from date - tomorrow
        else if (userFromDate.f() == tomorrow.f() && userFromDate.h() == tomorrow.h() && userFromDate.i() == tomorrow.i()) {
            //for to date - tomorrow
            if (userFromDate.f() == userToDate.f()
                    && userFromDate.h() == userToDate.h()
                    && userFromDate.i() == userToDate.i()) {

                final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                final String dateRange = String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));

                format = context.getString(R.string.label_tomorrow_format);
                return String.format(Locale.getDefault(), format, dateRange);
            } else { //for to date - other day
                final DateTimeFormatter dateTimeFormatter = DateTimeFormat.b("FS").withLocale(Locale.getDefault());
                String format = context.getString(R.string.label_two_string_hyphen_format);
                return String.format(Locale.getDefault(), format, userFromDate.toString(dateTimeFormatter), userToDate.toString(dateTimeFormatter));
            }
        }

        //if from date and to date have the same dates
        else if (((userFromDate.f() == userToDate.f()
                && userFromDate.h() == userToDate.h()
                && userFromDate.i() == userToDate.i()))) {

            // Neither today nor tomorrow but a single day: the day is shown once with b(),
            // followed by the hyphen-joined a() range.
            final DateTimeFormatter dateFormatter = DateTimeFormat.a().withLocale(Locale.getDefault());
            final DateTimeFormatter monthFormatter = DateTimeFormat.b().withLocale(Locale.getDefault());
            String format = context.getString(R.string.label_two_string_hyphen_format);
            final String dateHours = String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));

            format = context.getString(R.string.label_two_string_bullet_format);
            return String.format(Locale.getDefault(), format, userFromDate.toString(monthFormatter), dateHours);
        } else { //for other dates
            // A range across days uses the "FS" pattern for both ends.
            final DateTimeFormatter dateFormatter = DateTimeFormat.b("FS").withLocale(Locale.getDefault());

            String format = context.getString(R.string.label_two_string_hyphen_format);
            return String.format(Locale.getDefault(), format, userFromDate.toString(dateFormatter), userToDate.toString(dateFormatter));
        }


    }
}
