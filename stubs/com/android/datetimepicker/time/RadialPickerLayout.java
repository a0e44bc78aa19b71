/*
 * Stand-in for RadialPickerLayout of the date/time picker library com.android.datetimepicker
 * (its clock-face time picker view), which no package registry serves. Here it is the
 * platform's TimePicker; the app only receives it in TimePickerDialog.OnTimeSetListener.
 */
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
