/*
 * Stand-in for DatePickerDialog of the date/time picker library com.android.datetimepicker,
 * which no package registry serves. It keeps the members that the app calls and shows the
 * platform's android.app.DatePickerDialog from a dialog fragment.
 */
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

    /**
     * Told the chosen date (month zero-based, as in Calendar) when the dialog's OK button is
     * pressed.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_FIRST_DAY_OF_WEEK = "first_day_of_week";

    private OnDateSetListener onDateSetListener;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth) {
        final Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        final DatePickerDialog dialog = new DatePickerDialog();
        dialog.setArguments(args);
        dialog.setOnDateSetListener(listener);
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        onDateSetListener = listener;
    }

    /**
     * @param firstDayOfWeek a Calendar day constant, such as Calendar.MONDAY
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        getArguments().putInt(KEY_FIRST_DAY_OF_WEEK, firstDayOfWeek);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (onDateSetListener != null) {
                            onDateSetListener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
                        }
                    }
                },
                args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
        if (args.containsKey(KEY_FIRST_DAY_OF_WEEK)) {
            dialog.getDatePicker().setFirstDayOfWeek(args.getInt(KEY_FIRST_DAY_OF_WEEK));
        }
        return dialog;
    }
}
