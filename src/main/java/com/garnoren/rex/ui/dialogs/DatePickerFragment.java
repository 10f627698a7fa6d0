/*
 * Date-picking dialog. newInstance passes the initial and minimum dates as strings in the
 * arguments and keeps the listener in a field. onCreateDialog parses them back to seed and limit a
 * platform DatePickerDialog, and onDateSet turns the picked day into a UTC DateTime for the
 * listener. The listener is not in the arguments and is cleared on detach or view destruction, so
 * a recreated dialog reports nothing until setListener is called again.
 */
package com.garnoren.rex.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * DatePickerFragment
 */

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final static String TAG = DatePickerFragment.class.getSimpleName();

    private OnDateChosenListener listener;

    /**
     * Both dates must be non-null because toString is called on them. They travel as strings and
     * are read back with DateTime.parse.
     */
    public static DatePickerFragment newInstance(DateTime currentDate, DateTime minDate, OnDateChosenListener listener) {

        Bundle args = new Bundle();
        args.putString("arg_current_date", currentDate.toString());
        args.putString("arg_min_date", minDate.toString());

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(OnDateChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        Calendar calendar = Calendar.getInstance();
        // Falls back to today when no date was passed; Calendar.MONTH is already zero-based, as
        // the dialog expects.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Bundle args = getArguments();
        assert args != null;

        String currentDateStr = args.getString("arg_current_date", null);
        if (!TextUtils.isEmpty(currentDateStr)) {

            DateTime currentDate = DateTime.parse(currentDateStr);
            year = currentDate.getYear();
            // Joda months run 1 to 12 and the dialog's run 0 to 11, so month 3, for example,
            // becomes index 2.
            month = currentDate.getMonthOfYear() - 1;
            day = currentDate.getDayOfMonth();
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        String minDateStr = args.getString("arg_min_date", null);
        if (!TextUtils.isEmpty(minDateStr)) {

            DateTime minDate = DateTime.parse(minDateStr);
            // Days before this instant cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(minDate.getMillis());
        }

        return datePickerDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {

        // The zero-based month is shifted back: day 5 with month 2 gives "5/3/" plus the year.
        // Parsing yields midnight in the default zone, and withZoneRetainFields keeps those fields
        // while switching to UTC, which gives midnight UTC of the chosen day.
        DateTime newDate = DateTime.parse(day + "/" + (month + 1) + "/" + year,
                DateTimeFormat.forPattern("dd/MM/yyyy"))
                .withZoneRetainFields(DateTimeZone.UTC);

        if (listener != null) {
            listener.onDateSelected(newDate);
        }
    }

    public interface OnDateChosenListener {
        void onDateSelected(DateTime newDate);
    }
}
