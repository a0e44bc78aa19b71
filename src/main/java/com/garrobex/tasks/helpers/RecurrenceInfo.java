package com.garrobex.tasks.helpers;

import android.os.Bundle;

import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.recurrence.RecurrenceRule;

import java.text.ParseException;

/**
 * This class captures the recurrence specific information entered by the user in the UI.
 */
public class RecurrenceInfo {
    private final RecurrenceRule rule;
    private final long startDate;
    private final boolean regenerate;
    private boolean deadOccur;

    @SuppressWarnings("WeakerAccess")
    public RecurrenceInfo(RecurrenceRule rrule, long startDate, boolean regenerate, boolean deadOccur) {
        Preconditions.requireNonNullWithMessage(rrule, "rrule is null");
        this.rule = rrule;
        this.startDate = startDate;
        this.regenerate = regenerate;
        this.deadOccur = deadOccur;
    }

    /**
     * Returns a {@code RecurrenceInfo} instance from values specified in a {@code Bundle}.
     *
     * @param bundle The {@code Bundle} object to read values from.
     * @return the recurrence info contained in the specified bundle. Returns {@code null} if the
     *      specified bundle does not contain a valid rrule.
     */
    public static RecurrenceInfo fromBundle(Bundle bundle) {
        // Returns null when there is no "rrule" key or when its text fails to parse. Optional keys
        // that are absent default to 0 or false.
        Preconditions.requireNonNullWithMessage(bundle, "Bundle cannot be null");

        RecurrenceInfo recurrenceInfo = null;
        String rawRRule;
        RecurrenceRule rrule = null;
        long rRuleStartDate = 0;
        boolean regenerate = false;
        boolean deadOccur = false;

        if (bundle.containsKey("rrule")) {
            rawRRule = bundle.getString("rrule");
            try {
                // Parse errors are printed and swallowed, so a bad rule string makes the method
                // return null instead of throwing.
                rrule = new RecurrenceRule(rawRRule);
            } catch (ParseException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (rrule == null) {
                return null;
            }

            if (bundle.containsKey("rrule_start_date")) {
                rRuleStartDate = bundle.getLong("rrule_start_date");
            }

            if (bundle.containsKey("regenerate")) {
                regenerate = bundle.getBoolean("regenerate");
            }

            if (bundle.containsKey("dead_occur")) {
                deadOccur = bundle.getBoolean("dead_occur");
            }

            recurrenceInfo = new RecurrenceInfo(rrule, rRuleStartDate, regenerate, deadOccur);
        }
        return recurrenceInfo;
    }

    /**
     * Returns a {@code Bundle} object that can be passed to {@link #fromBundle(Bundle)} to retrieve
     * an equivalent {@code RecurrenceInfo} instance.
     *
     * @return A {@code Bundle} representation of this {@code RecurrenceInfo}.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // Keys must match those read in fromBundle. The rule is stored as text and parsed again
        // there, so a round trip depends on RecurrenceRule.toString producing parsable text.
        bundle.putString("rrule", rule.toString());
        bundle.putLong("rrule_start_date", startDate);
        bundle.putBoolean("regenerate", regenerate);
        bundle.putBoolean("dead_occur", deadOccur);

        return bundle;
    }

    public boolean isDeadOccur() {
        return deadOccur;
    }

    public boolean isRegenerate() {
        return regenerate;
    }

    public long getStartDate() {
        return startDate;
    }

    public RecurrenceRule getRule() {
        return rule;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // Requires the exact same class, so a subclass instance is never equal to a
        // RecurrenceInfo.
        if (!getClass().equals(other.getClass())) {
            return false;
        }

        RecurrenceInfo otherRI = (RecurrenceInfo)other;

        return (rule == null ? otherRI.rule == null : rule.equals(otherRI.rule)) &&
                startDate == otherRI.startDate && regenerate == otherRI.regenerate &&
                deadOccur == otherRI.deadOccur;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal instances always hash equally.
        int hash = 3;
        hash = 53 * hash + (rule != null ? rule.hashCode() : 0);
        hash = 53 * hash + Long.valueOf(startDate).hashCode();
        hash = 53 * hash + Boolean.valueOf(regenerate).hashCode();
        hash = 53 * hash + Boolean.valueOf(deadOccur).hashCode();
        return hash;
    }
}
