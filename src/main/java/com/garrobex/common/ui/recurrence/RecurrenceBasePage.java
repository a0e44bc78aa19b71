/*
 * Shared base for recurrence pages that owns the interval editor and the labels on either side of
 * it. A filter limits typed values to 1 through 99. When the text changes while updating is true,
 * the field is kept non-zero, the labels are refreshed through the subclass's setInterval, and the
 * change callback fires. writeToRule clears the BY lists, then sets the frequency from the
 * subclass and the interval from the editor.
 */
package com.garrobex.common.ui.recurrence;

import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;

public abstract class RecurrenceBasePage implements RecurrencePage {

    protected final Resources resources;
    protected final EditText intervalEdit;
    protected final TextView preText;
    protected final TextView postText;
    /**
     * Gate for the text watcher; edits made while it is false produce no label update and no
     * change callback.
     */
    protected boolean updating = false;

    public RecurrenceBasePage(View container, final RecurrenceUtils.ChangeCallback changeCallback) {
        resources = container.getContext().getResources();
        preText = (TextView) container.findViewById(R.id.commonui_recurrence_interval_pre_text);
        intervalEdit = (EditText) container.findViewById(R.id.commonui_recurrence_interval_edit);
        InputFilter intervalLimiter = new RecurrenceUtils.InputFilterMinMax(1, 99);
        intervalEdit.setFilters(new InputFilter[] { intervalLimiter });
        intervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (updating) {
                    RecurrenceUtils.ensureNonZero(intervalEdit);
                    // An empty field has no count to read, so the labels only refresh when text
                    // remains.
                    if (intervalEdit.getText().length() > 0) {
                        setInterval(String.valueOf(RecurrenceUtils.readCount(intervalEdit)));
                    }
                    changeCallback.onChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        postText = (TextView) container.findViewById(R.id.commonui_recurrence_interval_post_text);
    }

    @Override
    public void populate(RecurrenceRule rule) {
        intervalEdit.setText(Integer.toString(rule.interval));
    }


    @Override
    public void writeToRule(RecurrenceRule rule) {
        // Clearing the BY lists first lets each subclass add only its own values after this call.
        rule.byDay.clear();
        rule.byMonth.clear();
        rule.byMonthDay.clear();
        rule.frequency = getFrequency();
        int interval = getInterval();
        // An empty or unparsable field gives 0, which leaves the rule's previous interval in
        // place.
        if (interval > 0) {
            rule.interval = interval;
        }
    }

    protected int getInterval() {
        try {
            // Any failure, including empty text, is logged and reported as 0.
            return Integer.valueOf(intervalEdit.getText().toString());
        } catch (Exception e) {
            Logger.logException("BaseDialogPage", e, "Unable to parse interval. Returning 0.");
            return 0;
        }
    }

    @Override
    public boolean isValid() {
        // interval editor should never be empty
        return intervalEdit.getText().length() > 0;
    }

    /**
     * Sets the text before and after the interval field from the quantity string for the
     * given number.
     *
     * @param number     Integer representing the interval
     * @param pluralText the id of the quantity string
     */
    protected void setPluralText(Integer number, int pluralText) {
        // The quantity string holds a format placeholder; toPair splits it into the text before
        // and after the interval.
        String before = resources.getQuantityString(pluralText, number.intValue());
        // split the quantity string into the parts before and after the interval
        Pair<String, String> splitText = RecurrenceUtils.toPair(before);
        // If toPair returns null, the labels and their descriptions are left unchanged.
        if (splitText != null) {
            preText.setText(splitText.first);
            postText.setText(splitText.second);

            // Both labels get the whole phrase with the number filled in, so screen readers
            // announce the complete interval rather than a fragment.
            String fullInterval = String.format(before, number);
            preText.setContentDescription(fullInterval);
            postText.setContentDescription(fullInterval);
        }
    }
}
