/*
 * Shows a DatePicker with OK and Cancel buttons in a dialog, starting from a chosen or current
 * date. setDate and the picker's change callbacks keep day, month and year in step with the shown
 * date, so onSaveInstanceState can carry it across recreation. OK reads the picker's current date,
 * passes it to the listener if one is set, and then dismisses. Cancel only dismisses. The picker
 * is held between local midnight on 1 January 1970 and 23:59:59 on 31 December 2036.
 */
package com.garrobex.common.ui.datepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.garrobex.common.ui.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class provides a <code>DialogFragment</code> that contains a <code>DatePicker</code>.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener {

    /** Interface that must be implemented in order to respond to date changes. */
    public interface DateSetListener {
        void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth);
    }

    private DateSetListener listener;
    private int title;
    private int day;
    private int month;
    private int year;

    public DatePickerDialogFragment() {
        // The default is today in the default time zone. The month is 0-based, as Calendar.MONTH
        // is, so March is 2.
        final Calendar c = new GregorianCalendar();
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.month = c.get(Calendar.MONTH);
        this.year = c.get(Calendar.YEAR);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The listener is not saved. After the fragment is recreated it stays null until
        // setOnDateSetListener is called again, and until then OK only dismisses.
        outState.putInt("Title", title);
        outState.putInt("Day", day);
        outState.putInt("Month", month);
        outState.putInt("Year", year);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Saved values win over anything passed to setDate before recreation.
        if (savedInstanceState != null) {
            title = savedInstanceState.getInt("Title");
            day = savedInstanceState.getInt("Day");
            month = savedInstanceState.getInt("Month");
            year = savedInstanceState.getInt("Year");
        }
        // A title of 0 means no string resource, so the title bar is removed instead of left
        // empty. Any other value is used as a string resource id.
        if (title == 0) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            getDialog().setTitle(title);
        }

        final View v = inflater.inflate(R.layout.commonui_datepicker_fragment, null);

        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);

        // Bounds are applied before init, which sets the starting date and registers this fragment
        // for change callbacks.
        datePicker.setMinDate(getMinDate());
        datePicker.setMaxDate(getMaxDate());
        datePicker.init(year, month, day, this);

        final Button bOK = (Button) v.findViewById(R.id.btn_ok);
        bOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    // Values come from the picker itself, not from the fields, and the month stays
                    // 0-based.
                    listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                dismiss();
            }
        });

        final Button bCancel = (Button) v.findViewById(R.id.btn_cancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dismiss();
            }
        });
        return v;
    }

    public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // Keeping the fields current means a rotation restores the date the user last picked, not
        // the starting date.
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
    }

    /**
     * Set a listener to be invoked when the date is set in the dialog.
     *
     * @param listener The listener to call.
     */
    public void setOnDateSetListener(final DateSetListener listener) {
        this.listener = listener;
    }

    /**
     * Set the date in this dialog.
     *
     * @param year the year
     * @param month (month is 0-based)
     * @param day the day of the month
     */
    public void setDate(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Get the smallest possible date.
     *
     * @return the smallest possible date value.
     */
    public static long getMinDate() {
        // Only hour, minute, second and date are set. Milliseconds keep whatever the current time
        // has, so in UTC the result is the current millisecond of the second, from 0 to 999, not
        // exactly 0.
        final GregorianCalendar minCal = new GregorianCalendar();
        minCal.set(Calendar.HOUR_OF_DAY, 0);
        minCal.set(Calendar.MINUTE, 0);
        minCal.set(Calendar.SECOND, 0);
        minCal.set(Calendar.DAY_OF_MONTH, 1);
        minCal.set(Calendar.MONTH, Calendar.JANUARY);
        minCal.set(Calendar.YEAR, 1970);
        return minCal.getTimeInMillis();
    }

    /**
     * Get the biggest possible date.
     *
     * @return the biggest possible date value.
     */
    public static long getMaxDate() {
        final GregorianCalendar maxCal = new GregorianCalendar();
        // The calendar is lenient and fields are only combined in getTimeInMillis, so setting day
        // 31 before December still gives 31 December even if the current month has 30 days.
        maxCal.set(Calendar.HOUR_OF_DAY, 23);
        maxCal.set(Calendar.MINUTE, 59);
        maxCal.set(Calendar.SECOND, 59);
        maxCal.set(Calendar.DAY_OF_MONTH, 31);
        maxCal.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCal.set(Calendar.YEAR, 2036);
        return maxCal.getTimeInMillis();
    }
}
