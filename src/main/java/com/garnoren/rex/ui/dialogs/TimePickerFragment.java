/*
 * Time-picking dialog. newInstance stores the initial time as a string argument and keeps the
 * listener in a field. onCreateDialog parses it to seed a platform TimePickerDialog that follows
 * the device's 12/24-hour setting, and onTimeSet reports the picked hour and minute as a UTC
 * DateTime. The listener is not in the arguments and is cleared on detach or view destruction.
 */
package com.garnoren.rex.ui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * TimePickerFragment
 */

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private final static String TAG = TimePickerFragment.class.getSimpleName();

    private OnTimeChosenListener listener;

    /**
     * currentTime must be non-null because toString is called on it. It is read back with DateTime.parse in
     * onCreateDialog.
     */
    public static TimePickerFragment newInstance(DateTime currentTime, OnTimeChosenListener listener) {

        Bundle args = new Bundle();
        args.putString("arg_current_time", currentTime.toString());

        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(OnTimeChosenListener listener) {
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

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Use the current time as the default values for the picker
        Calendar calendar = Calendar.getInstance();
        // Defaults to the current hour and minute when no time argument is present.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        Bundle args = getArguments();
        assert args != null;

        String currentTimeStr = args.getString("arg_current_time", null);
        if (!TextUtils.isEmpty(currentTimeStr)) {

            // DateTime.parse keeps the offset written by toString, so the seeded hour matches the
            // one in the passed value.
            DateTime currentDate = DateTime.parse(currentTimeStr);
            hour = currentDate.getHourOfDay();
            minute = currentDate.getMinuteOfHour();
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // For example, hourOfDay 9 and minute 5 build "9:5:00". The pattern has no date, so the
        // date fields take the formatter's defaults, and withZoneRetainFields keeps the clock time
        // while switching to UTC.
        DateTime newTime = DateTime.parse(hourOfDay + ":" + minute + ":00",
                DateTimeFormat.forPattern("HH:mm:ss"))
                .withZoneRetainFields(DateTimeZone.UTC);

        if (listener != null) {
            listener.onTimeSelected(newTime);
        }
    }

    public interface OnTimeChosenListener {
        void onTimeSelected(DateTime newTime);
    }
}
