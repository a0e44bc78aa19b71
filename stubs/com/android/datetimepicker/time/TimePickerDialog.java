/*
 * Stand-in for TimePickerDialog of the date/time picker library com.android.datetimepicker,
 * which no package registry serves. It keeps the members that the app calls and shows the
 * platform's time picker (RadialPickerLayout) in a dialog fragment.
 */
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    /**
     * Told the chosen time when the dialog's OK button is pressed.
     */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";
    private static final String KEY_DARK_THEME = "dark_theme";

    private OnTimeSetListener onTimeSetListener;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        final Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
        final TimePickerDialog dialog = new TimePickerDialog();
        dialog.setArguments(args);
        dialog.setOnTimeSetListener(listener);
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    /**
     * Stores the flag in the arguments, so it needs a dialog made by newInstance and takes effect
     * only when onCreateDialog next runs; the library's setThemeDark just sets a field.
     */
    public void setThemeDark(boolean dark) {
        getArguments().putBoolean(KEY_DARK_THEME, dark);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(args.getBoolean(KEY_IS_24_HOUR_VIEW));
        picker.setCurrentHour(args.getInt(KEY_HOUR_OF_DAY));
        picker.setCurrentMinute(args.getInt(KEY_MINUTE));
        final int theme = args.getBoolean(KEY_DARK_THEME)
                ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert;
        return new AlertDialog.Builder(getActivity(), theme)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onTimeSetListener != null) {
                            onTimeSetListener.onTimeSet(picker, picker.getCurrentHour(),
                                    picker.getCurrentMinute());
                        }
                    }
                })
                .create();
    }
}
