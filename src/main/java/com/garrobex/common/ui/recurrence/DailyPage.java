/*
 * Daily recurrence page: the interval labels use the days plural text and the frequency written is
 * DAILY, with all other behaviour from RecurrenceEndPanel.
 */
package com.garrobex.common.ui.recurrence;

import android.app.FragmentManager;
import android.view.View;

import com.garrobex.common.ui.R;

/**
 * Page layout for a daily recurrence pattern choice.
 */
class DailyPage extends RecurrenceEndPanel {

    public DailyPage(View container, FragmentManager ui, RecurrenceUtils.ChangeCallback changeCallback, RecurrenceUtils.UntilDateSource untilSource) {
        super(container, ui, changeCallback, untilSource);
    }

    @Override
    public void setInterval(String text) {
        // The text is parsed as a number to choose the plural form and fill it in.
        setPluralText(Integer.valueOf(text), R.plurals.commonui_recurrence_plural_days);
    }

    @Override
    public String getFrequency() {
        return "DAILY";
    }
}
