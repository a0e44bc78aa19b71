package com.garrobex.tasks.ui.property;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.garrobex.common.ui.datepicker.DatePickerDialogFragment;
import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Provides a user interface for editing date/time properties.
 */
public class DateTimePropertyEditView extends PropertyEditView {

    private static final String SUPER_STATE_KEY = DateTimePropertyEditView.class.toString();

    private boolean showDate = true;
    private boolean showTime = true;
    private boolean pickerVisible = false;
    private boolean openTimePickerAfterDate = true;

    private final PickerCallback pickerCallback = new PickerCallback();
    private final Context mContext;

    private long dateTimeUtc = 0;
    private long defaultTimeUtc = 0;

    private String pickerTag = null;

    private TextView dateView;
    private TextView timeView;

    /**
     * Constructs a new view.
     * @param context Application context provided by the view system, used for reading styles and
     * resolving resources.
     * @param attrs Layout attributes specified in XML.
     */
    public DateTimePropertyEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Must run before the init calls below, because they read showDate and showTime to set
        // visibility.
        readAttributes(context, attrs);

        FrameLayout layout = (FrameLayout) this.findViewById(R.id.property_edit_layout);
        this.inflate(context, R.layout.datetime_property_edit, layout);

        initDateView(context, layout);
        initTimeView(context, layout);

        // Tapping anywhere on the row opens the date picker, the same as tapping the date text.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerVisible = true;
                TaskNotesUtils.showDatePicker(
                        (Activity)context,
                        getInternalTimestamp(),
                        pickerCallback,
                        getUniqueTag()
                );
            }
        });
    }

    /**
     * Constructs a new view and specifies whether the time picker opens after the date picker
     * finishes.
     * @param context Application context provided by the view system, used for reading styles and
     * resolving resources.
     * @param attrs Layout attributes specified in XML.
     * @param openTimePickerAfterDate True, if the time picker should immediately be opened after
     * the date picker is finished.  False, otherwise.
     */
    protected DateTimePropertyEditView(final Context context,
                                       final AttributeSet attrs,
                                       boolean openTimePickerAfterDate) {
        this(context, attrs);
        this.openTimePickerAfterDate = openTimePickerAfterDate;
    }

    /**
     * @return the date and time in UTC.
     */
    public long getDateTimeUtc() { return this.dateTimeUtc; }

    /**
     * Initializes the date view, add its click listener.
     */
    private void initDateView(final Context context, View root) {
        dateView = (TextView) root.findViewById(R.id.property_date);

        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerVisible = true;
                TaskNotesUtils.showDatePicker((Activity)context,
                        getInternalTimestamp(),
                        pickerCallback,
                        getUniqueTag());
            }
        });

        // INVISIBLE keeps the date's space in the layout, while a hidden time uses GONE and frees
        // it.
        dateView.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Initializes the time view and add its click listener.
     */
    private void initTimeView(final Context context, View root) {
        timeView = (TextView) root.findViewById(R.id.property_time);

        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker((Activity) context);
            }
        });

        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    /**
     * Pops up a time picker
     */
    private void showTimePicker(final Activity activity) {
        pickerVisible = true;
        TaskNotesUtils.showTimePicker(activity,
                getInternalTimestamp(),
                pickerCallback,
                getUniqueTag());
    }

    /**
     * @return true if no date and time is set, otherwise false.
     */
    @Override
    public boolean isTextEmpty() {
        // Zero is the "unset" value. clearText stores it and setMode maps it to mode 0.
        return dateTimeUtc == 0;
    }

    /**
     * Reads custom layout attributes from the resource file.
     *
     * @param context Application context.
     * @param attrs Custom layout attributes specified in the layout file.
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DateTimePropertyEditView,
                0, 0);

        // Only attributes present in the layout are visited, so absent ones keep the field
        // defaults (true).
        for (int i = 0; i < a.getIndexCount(); i++) {
            int index = a.getIndex(i);

            // index 0: show date, index 1: show time
            if (index == 0) {
                showDate = a.getBoolean(index, showDate);
            } else if (index == 1) {
                showTime = a.getBoolean(index, showTime);
            }
        }

        // The TypedArray must be recycled once read.
        a.recycle();
    }

    @Override
    protected void clearText() {
        // Resets the value (and notifies if it was set) before the base class clears its own text.
        setDateTimeUtc(0);

        super.clearText();
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The non-bundle case is handled below.
        if (state instanceof Bundle) {
            Bundle inState = (Bundle) state;

            // Each key is optional, so a bundle lacking it leaves that field as it is.
            if (inState.containsKey("datetime_edit_view.utc")) {
                setDateTimeUtc(inState.getLong("datetime_edit_view.utc"));
            }

            // Must be read before the tag block, which only reattaches listeners when a picker was
            // open.
            if (inState.containsKey("datetime_edit_view.picker_visible")) {
                pickerVisible = inState.getBoolean("datetime_edit_view.picker_visible");
            }

            if (inState.containsKey("datetime_edit_view.picker_tag")) {
                pickerTag = inState.getString("datetime_edit_view.picker_tag");
                // The picker fragment survives recreation under the same tag, but its callback
                // does not, so it is reattached here.
                if (pickerTag != null && pickerVisible) {
                    restorePickers((Activity)mContext, pickerTag);
                }
            }

            // The base state is nested under this key. Without it, the whole parcelable is passed
            // to the base class.
            if (inState.containsKey(SUPER_STATE_KEY)) {
                super.onRestoreInstanceState(inState.getParcelable(SUPER_STATE_KEY));
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle outState = new Bundle();

        outState.putLong("datetime_edit_view.utc", dateTimeUtc);
        // May be null if no picker was ever opened; restore checks for that.
        outState.putString("datetime_edit_view.picker_tag", pickerTag);
        outState.putBoolean("datetime_edit_view.picker_visible", pickerVisible);
        outState.putParcelable(SUPER_STATE_KEY, superState);

        return outState;
    }

    /**
     * Sets a default timestamp for this view.
     *
     * Note: The default timestamp is only used as the pickers' starting value while no date and
     * time is set.
     * @param timestamp Timestamp to register as the default value.
     */
    public void setDefaultTimeUtc(long timestamp) {
        defaultTimeUtc = timestamp;
    }

    /**
     * Sets the time/date value for this view.
     * @param timestamp Timestamp to display.
     */
    public void setDateTimeUtc(long timestamp) {
        // Both texts are refreshed on every call, even when the value is unchanged.
        dateView.setText(DateUtils.formatDateTime(getContext(), timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(getContext());
        timeView.setText(df.format(new Date(timestamp)));

        // Listeners are notified only on an actual change, so setting the same value twice fires
        // once.
        if (dateTimeUtc != timestamp) {
            dateTimeUtc = timestamp;

            notifyChanged();
        }

        setMode(timestamp == 0 ? 0 : 1);
    }

    /**
     * Returns the internal date and time fields as combined UTC millis.  If date and time value is
     * 0, the default timestamp or, if that is not set either, the current date and time are used
     * as the base of the date and time to display.
     * @return An amalgamation of date and time fields.
     */
    private long getInternalTimestamp() {
        // Values of zero or below count as unset, so the pickers start from the default, or else
        // from now.
        return (dateTimeUtc > 0) ?
                dateTimeUtc : (defaultTimeUtc > 0) ? defaultTimeUtc : System.currentTimeMillis();
    }

    private String getUniqueTag() {
        // Created once and then kept (and saved), so a restored picker fragment can be found under
        // the same tag.
        if (pickerTag == null) {
            pickerTag = UUID.randomUUID().hashCode() + ".datetime_edit_view.frag_tag";
        }

        return pickerTag;
    }

    private void restorePickers(Activity owner, String fragTag) {
        TaskNotesUtils.attachDatePickerListener(owner, pickerCallback, fragTag);
        TaskNotesUtils.attachTimePickerListener(owner, pickerCallback, fragTag);
    }

    /**
     * A combined call back class for both time and date picker listeners.
     */
    private final class PickerCallback implements TimePickerDialog.OnTimeSetListener,
            DatePickerDialogFragment.DateSetListener {

        /**
         * Carry over any timestamp values that do not change, and chop seconds and milliseconds.
         */
        private long computeTimestamp(
                long timestamp, Integer year, Integer month, Integer day, Integer hour, Integer minute) {
            return computeTimestamp(timestamp, year, month, day, hour, minute, TimeZone.getDefault());
        }

        /**
         * Carry over any timestamp values that do not change, and chop seconds and milliseconds.
         */
        private long computeTimestamp(long timestamp, Integer year, Integer month, Integer day,
                                      Integer hour, Integer minute, TimeZone timeZone) {
            // Lenient calendar in the device's time zone: fields are set as local wall-clock
            // values.
            Calendar cal = new GregorianCalendar(timeZone);
            cal.setTimeInMillis(timestamp);

            // Null fields are taken from the base timestamp. For example, a date pick on a base of
            // 14:37:45.500 keeps 14:37 and yields 14:37:00.000 on the new day.
            year = (year == null) ? cal.get(Calendar.YEAR) : year;
            // Calendar.MONTH is zero-based, matching the month the picker passes in.
            month = (month == null) ? cal.get(Calendar.MONTH) : month;
            day = (day == null) ? cal.get(Calendar.DAY_OF_MONTH) : day;

            hour = (hour == null) ? cal.get(Calendar.HOUR_OF_DAY) : hour;
            minute = (minute == null) ? cal.get(Calendar.MINUTE) : minute;

            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);

            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Any invalid date and time will be carried over to the next.
            return cal.getTimeInMillis();
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Cleared before the optional time picker below, which sets it again.
            pickerVisible = false;

            long updatedTimestamp = computeTimestamp(
                    getInternalTimestamp(),
                    year,
                    month,
                    day,
                    null,
                    null
            );

            // Stored before the time picker opens, so that picker starts from the newly chosen
            // day.
            setDateTimeUtc(updatedTimestamp);
            if (openTimePickerAfterDate) {
                showTimePicker((Activity) getContext());
            }
        }

        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int i, int i2) {
            pickerVisible = false;

            long updatedTimestamp = computeTimestamp(
                    getInternalTimestamp(),
                    null,
                    null,
                    null,
                    i,
                    i2
            );

            setDateTimeUtc(updatedTimestamp);
        }
    }
}
