/*
 * Lets the user pick a task recurrence through a RecurrencePickerDialog and shows a description of
 * the chosen RecurrenceInfo. A tap opens the dialog, seeded with the current recurrence or a start
 * day. The dialog reports back through onRecurrenceChanged, which parses the rule and hands it to
 * setRecurrence, the one place that updates the text, notifies listeners and switches the mode.
 * The dialog is found again by a random tag kept in saved state, so a recreated view can reattach
 * itself as its listener. Saved state is a Bundle holding the view's fields plus the superclass
 * state under superStateKey.
 */
package com.garrobex.tasks.ui.property;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.recurrence.RecurrencePickerDialog;
import com.garrobex.common.ui.util.DialogUtils;
import com.garrobex.recurrence.RecurrenceRule;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.DateUtils2;
import com.garrobex.tasks.helpers.RecurrenceInfo;
import com.garrobex.tasks.helpers.RecurrenceUtils;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;

import java.text.ParseException;
import java.util.UUID;

/**
 * Property edit view for selecting task recurrences.
 */
public class RecurrencePropertyEditView extends PropertyEditView implements RecurrencePickerDialog.ResultListener {

    /**
     * Key for the superclass state inside the Bundle from onSaveInstanceState; the class's
     * toString gives a name that does not clash with the recurrence_edit_view keys.
     */
    private static final String superStateKey = RecurrencePropertyEditView.class.toString();
    private final TextView recurrenceText;
    /**
     * Fragment tag of the picker dialog, made lazily by getPickerTag and carried through saved
     * state so the same dialog can be found after recreation.
     */
    private String pickerTag = null;
    /**
     * Set by showPicker and cleared when a result arrives; on restore it decides whether the
     * listener is reattached.
     */
    private boolean pickerVisible = false;

    private RecurrenceInfo recurrence = null;
    /**
     * Start date given by setSeedDate; 0 means unset, and showPicker then falls back to the
     * current time.
     */
    private long seedDate = 0;

    public RecurrencePropertyEditView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout layout = (FrameLayout) findViewById(R.id.property_edit_layout);
        inflate(context, R.layout.recurrence_property_edit, layout);
        recurrenceText = (TextView) layout.findViewById(R.id.property_edit_recurrence_text);

        // A tap anywhere on the property_edit_layouts view opens the picker; the context must be
        // an Activity for the cast in showPicker to succeed.
        findViewById(R.id.property_edit_layouts).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPicker(context);
            }
        });
    }

    @Override
    public boolean isTextEmpty() {
        // Emptiness follows the recurrence, not the TextView contents.
        return (recurrence == null);
    }

    @Override
    protected void clearText() {
        setRecurrence(null);
    }

    /** Set the start date to base the recurrence on. **/
    public void setSeedDate(long seedDate) {
        this.seedDate = seedDate;
    }

    public RecurrenceInfo getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(RecurrenceInfo recurrence) {
        // Null-safe comparison: null against null counts as unchanged, so nothing is notified;
        // otherwise equals decides.
        boolean changed = (this.recurrence == null) ? (recurrence != null) : (!this.recurrence.equals(recurrence));

        if (changed) {
            this.recurrence = recurrence;

            if (this.recurrence != null) {
                recurrenceText.setText(RecurrenceUtils.getDescription(getContext(), this.recurrence));
            }

            // Listeners hear only of real changes; the mode becomes 1 while a recurrence is set
            // and 0 when there is none.
            notifyChanged();
            int mode = (this.recurrence != null) ? 1 : 0;
            setMode(mode);
        }
    }

    private void showPicker(Context context) {
        FragmentManager fm = ((Activity) context).getFragmentManager();
        // Any dialog still registered under this view's tag is dismissed first, so repeated taps
        // leave only one picker showing.
        RecurrencePickerDialog rpd = (RecurrencePickerDialog) fm.findFragmentByTag(getPickerTag());

        if (rpd != null) {
            rpd.dismiss();
        }

        long startTime;

        // The start time comes from the current recurrence's start date, else from the seed date
        // converted with localToUtcDay, else from the current time converted the same way.
        if (recurrence != null) {
            startTime = recurrence.getStartDate();
        }
        else if (seedDate != 0) {
            startTime = DateUtils2.localToUtcDay(seedDate);
        }
        else {
            startTime = DateUtils2.localToUtcDay(System.currentTimeMillis());
        }

        Bundle b = new Bundle();
        b.putLong("bundle_start_time_millis", startTime);

        // With no recurrence only the start time is passed, so the dialog opens without a preset
        // rule.
        if (recurrence != null) {
            b.putString("bundle_rrule", recurrence.getRule().toString());
            b.putBoolean("bundle_regenerate", recurrence.isRegenerate());
        }

        rpd = new RecurrencePickerDialog();
        rpd.setArguments(b);
        rpd.setListener(this);
        rpd.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.tasks_AlertDialogTheme);
        DialogUtils.showDialogSafely(fm, rpd, getPickerTag());
        pickerVisible = true;
    }

    private String getPickerTag() {
        if (pickerTag == null) {
            // The hash of a random UUID makes the tag differ per view instance, so two such views
            // on one screen each find their own dialog.
            pickerTag = UUID.randomUUID().hashCode() + ".recurrence_edit_view.picker_tag";
        }

        return pickerTag;
    }

    // onRecurrenceChanged from RecurrencePickerDialog.ResultListener interface
    @Override
    public void onRecurrenceChanged(String rrule, boolean regenerate) {
        // The picker no longer counts as visible, so a later restore will not reattach to it.
        pickerVisible = false;

        RecurrenceInfo newRecurrenceInfo = null;

        // A null rrule and one that fails to parse both end in setRecurrence(null); a parse
        // failure is only logged.
        if (rrule != null) {
            try {
                RecurrenceRule rule = new RecurrenceRule(rrule);
                // The start date is the next occurrence computed from the seed date, not the start
                // time handed to the dialog, and deadOccur always starts false.
                long startDate = RecurrenceUtils.nextOccurrence(rule, this.seedDate, regenerate);
                newRecurrenceInfo = new RecurrenceInfo(rule, startDate, regenerate, false);
            }
            catch (ParseException | IllegalArgumentException e) {
                Logger.warn("RecurrenceView", e, "Invalid rrule from picker: %s", rrule);
            }
        }

        setRecurrence(newRecurrenceInfo);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            if (bundle.containsKey("recurrence_edit_view.recurrence")) {
                setRecurrence(RecurrenceInfo.fromBundle(bundle.getBundle("recurrence_edit_view.recurrence")));
            }

            if (bundle.containsKey("recurrence_edit_view.seed_date")) {
                setSeedDate(bundle.getLong("recurrence_edit_view.seed_date"));
            }

            // picker_visible is read before picker_tag, so the check below sees the restored flag.
            if (bundle.containsKey("recurrence_edit_view.picker_visible")) {
                pickerVisible = bundle.getBoolean("recurrence_edit_view.picker_visible");
            }

            if (bundle.containsKey("recurrence_edit_view.picker_tag")) {
                pickerTag = bundle.getString("recurrence_edit_view.picker_tag");

                if (pickerTag != null && pickerVisible) {
                    // Reattaches only when a picker was showing at save time.
                    restorePickerListener();
                }
            }

            // State built by onSaveInstanceState wraps the superclass state, which is unwrapped
            // here before returning; any other Parcelable goes to the superclass unchanged.
            if (bundle.containsKey(superStateKey)) {
                super.onRestoreInstanceState(bundle.getParcelable(superStateKey));
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is nested inside the Bundle under superStateKey rather than
        // returned directly, and onRestoreInstanceState unwraps it.
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();

        // With no recurrence the key is left out, so restore keeps whatever recurrence the view
        // already holds.
        if (recurrence != null) {
            bundle.putBundle("recurrence_edit_view.recurrence", recurrence.toBundle());
        }

        bundle.putLong("recurrence_edit_view.seed_date", seedDate);
        bundle.putBoolean("recurrence_edit_view.picker_visible", pickerVisible);
        // pickerTag is still null if no picker was ever shown; restore then stores null and skips
        // reattaching.
        bundle.putString("recurrence_edit_view.picker_tag", pickerTag);
        bundle.putParcelable(superStateKey, superState);

        return bundle;
    }

    private void restorePickerListener() {
        // Without an Activity context there is no FragmentManager to search; the instanceof check
        // below also covers a missing fragment.
        if (getContext() instanceof Activity) {
            FragmentManager fm = ((Activity) getContext()).getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(pickerTag);

            if (fragment instanceof RecurrencePickerDialog) {
                RecurrencePickerDialog rpd = (RecurrencePickerDialog) fragment;
                rpd.setListener(this);
            }
        }
    }
}
