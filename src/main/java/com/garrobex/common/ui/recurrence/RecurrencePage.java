package com.garrobex.common.ui.recurrence;

import android.os.Bundle;

interface RecurrencePage {
    /**
     * Update the UI with the data elements from the specified recurrence rule.
     *
     * @param rule Rule that has the data to set in the UI.
     */
    void populate(RecurrenceRule rule);

    /**
     * Links the next page in the sequence.
     *
     * @param next the next page in the sequence.
     */
    RecurrencePage setNextPage(RecurrencePage next);

    /**
     * Write the UI choices into the specified rule.
     *
     * @param rule Rule that should be modified based on the UI state.
     */
    void writeToRule(RecurrenceRule rule);

    /**
     * Determines if this page is filled out all the way.
     *
     * @return true if the rule is good, false if something needs fixing.
     */
    boolean isValid();

    /**
     * Called during onSaveInstanceState to record the UI display state for this page.
     */
    void saveState(Bundle outState);

    /**
     * Hook to restore the state saved during saveState.
     *
     * @param savedInstanceState Bundle passed to onCreate.
     */
    void restoreState(Bundle savedInstanceState);

    /**
     * Returns the frequency this page represents.
     *
     * @return Frequency such as DAILY or MONTHLY
     */
    String getFrequency();

    int getMode();

    int getDayOffset();

    /**
     * Turn on or off this page.
     *
     * @param active true to show this page, false to hide it.
     */
    void setActive(boolean active);

    void setInterval(String text);
}
