/*
 * Binds a recurrence, stored as an rrule string plus start date, regenerate and deadOccur columns,
 * to a RecurrencePropertyEditView. The field recurrence is the saved snapshot, set by
 * readFromCursor, markSaved and onRestoreInstanceState. collectValue reads the view, putSavedValue
 * writes the snapshot, and isDirty compares the two. setFromValues changes only the view, merging
 * the given columns over the view's current recurrence, and saved instance state holds just the
 * snapshot, keyed by the column names plus a has_recurrence marker.
 */
package com.garrobex.tasks.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.recurrence.RecurrenceRule;
import com.garrobex.tasks.helpers.RecurrenceInfo;
import com.garrobex.tasks.ui.property.RecurrencePropertyEditView;

import java.text.ParseException;

/**
 * A ContentBinder to store recurrence data.
 */
public class RecurrenceBinding extends ContentBinder<RecurrencePropertyEditView> {
    private final String startDateColumn;
    private final String regenerateColumn;
    private final String deadOccurColumn;
    /**
     * Snapshot of the last loaded, restored or saved recurrence; null means none.
     */
    private RecurrenceInfo recurrence;

    public RecurrenceBinding(String rruleColumn, String startDateColumn, String regenerateColumn, String deadOccurColumn,
            RecurrencePropertyEditView recurrenceViewWrapper) {
        super(rruleColumn, recurrenceViewWrapper);

        Preconditions.requireNonNullWithMessage(startDateColumn, "Start date column cannot be null.");
        Preconditions.requireNonNullWithMessage(regenerateColumn, "Regenerate column cannot be null.");
        Preconditions.requireNonNullWithMessage(deadOccurColumn, "Dead occur column cannot be null.");

        this.startDateColumn = startDateColumn;
        this.regenerateColumn = regenerateColumn;
        this.deadOccurColumn = deadOccurColumn;

        // Starting from the view's recurrence means a fresh binding is not dirty.
        this.recurrence = recurrenceViewWrapper.getRecurrence();
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        String rrule = cursor.getString(cursor.getColumnIndexOrThrow(getKey()));
        RecurrenceInfo newRecurrence = null;

        // A null rrule column means no recurrence; the other columns are then not read.
        if (rrule != null) {
            try {
                RecurrenceRule rule = new RecurrenceRule(rrule);
                long startDate = cursor.getLong(cursor.getColumnIndexOrThrow(startDateColumn));
                boolean regenerate = cursor.getInt(cursor.getColumnIndexOrThrow(regenerateColumn)) != 0;
                boolean deadOccur = cursor.getInt(cursor.getColumnIndexOrThrow(deadOccurColumn)) != 0;
                newRecurrence = new RecurrenceInfo(rule, startDate, regenerate, deadOccur);
            }
            catch (ParseException | IllegalArgumentException e) {
                Logger.error("RecurrencePropertyCB", e, "Unable to load recurrence data");
                // On a bad rrule the previous snapshot is kept and pushed to the view again, so
                // the view keeps its recurrence.
                newRecurrence = this.recurrence;
            }
        }

        RecurrencePropertyEditView view = getView();
        // Snapshot and view are set together, so a freshly loaded row is not dirty.
        this.recurrence = newRecurrence;
        view.setRecurrence(newRecurrence);
    }

    @Override
    public void setFromValues(ContentValues values) {
        RecurrenceInfo newRecurrence = null;
        RecurrenceRule rule = null;
        long startDate = 0;
        boolean regenerate = false;
        boolean deadOccur = false;

        // Each field starts from the view's current recurrence and is overridden only by keys
        // present in values.
        RecurrenceInfo prevRecurrence = getView().getRecurrence();
        boolean hadRecurrence = prevRecurrence != null;

        if (hadRecurrence) {
            rule = prevRecurrence.getRule();
        }

        // rule
        if (values.containsKey(getKey())) {
            String rruleStr = values.getAsString(getKey());

            // A key mapped to null clears the rule and with it the recurrence; a rule that fails
            // to parse is logged and the previous rule stays.
            if (rruleStr != null) {
                try {
                    rule = new RecurrenceRule(rruleStr);
                }
                catch (ParseException | IllegalArgumentException e) {
                    Logger.error("RecurrencePropertyCB", e, "Unable to set recurrence data");
                }
            }
            else {
                rule = null;
            }
        }

        // Fields missing from both values and the previous recurrence default to start 0,
        // regenerate false and deadOccur false. Example: the view holds a rule with start S and
        // regenerate true, and values carry only a new rrule; the result is the new rule with
        // start S, regenerate true and the old deadOccur.
        if (rule != null) {
            // start date
            if (values.containsKey(startDateColumn)) {
                startDate = values.getAsLong(startDateColumn);
            }
            else if (hadRecurrence) {
                startDate = prevRecurrence.getStartDate();
            }

            // regenerate
            if (values.containsKey(regenerateColumn)) {
                regenerate = values.getAsBoolean(regenerateColumn);
            }
            else if (hadRecurrence) {
                regenerate = prevRecurrence.isRegenerate();
            }

            // dead occur
            if (values.containsKey(deadOccurColumn)) {
                deadOccur = values.getAsBoolean(deadOccurColumn);
            }
            else if (hadRecurrence) {
                deadOccur = prevRecurrence.isDeadOccur();
            }

            newRecurrence = new RecurrenceInfo(rule, startDate, regenerate, deadOccur);
        }

        // The snapshot is untouched, so isDirty reports true whenever the applied recurrence
        // differs from it.
        getView().setRecurrence(newRecurrence);
    }

    @Override
    public void saveValue(ContentValues values) {
        // Writes the view's recurrence and then makes it the new snapshot.
        collectValue(values);
        markSaved();
    }

    @Override
    public void collectValue(ContentValues values) {
        RecurrenceInfo recurrence = getView().getRecurrence();

        if (recurrence != null) {
            values.put(getKey(), recurrence.getRule().toString());
            values.put(startDateColumn, recurrence.getStartDate());
            values.put(regenerateColumn, recurrence.isRegenerate());
            values.put(deadOccurColumn, recurrence.isDeadOccur());
        }
        else {
            values.putNull(getKey());
            values.putNull(startDateColumn);
            values.put(regenerateColumn, false);
            values.putNull(deadOccurColumn);
        }
    }

    /** unlike {@link #collectValue}, this will return the last value of the binding if saved else the current value **/
    public void putSavedValue(final ContentValues contentValues) {
        if (this.recurrence != null) {
            contentValues.put(getKey(), this.recurrence.getRule().toString());
            contentValues.put(startDateColumn, this.recurrence.getStartDate());
            contentValues.put(regenerateColumn, this.recurrence.isRegenerate());
            contentValues.put(deadOccurColumn, this.recurrence.isDeadOccur());
        }
        else {
            contentValues.putNull(getKey());
            contentValues.putNull(startDateColumn);
            contentValues.put(regenerateColumn, false);
            contentValues.putNull(deadOccurColumn);
        }
    }

    @Override
    public boolean isDirty() {
        RecurrenceInfo curRecurrence = getView().getRecurrence();
        // Same null-safe comparison as the view uses: null against null is clean.
        return (this.recurrence == null) ? (curRecurrence != null) : (!this.recurrence.equals(curRecurrence));
    }

    @Override
    public void markSaved() {
        this.recurrence = getView().getRecurrence();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The column names double as Bundle keys, and the marker tells restore whether they are
        // present.
        if (recurrence != null) {
            outState.putBoolean("recurrence_property_content_binding.has_recurrence", true);
            outState.putString(getKey(), recurrence.getRule().toString());
            outState.putLong(startDateColumn, recurrence.getStartDate());
            outState.putBoolean(regenerateColumn, recurrence.isRegenerate());
            outState.putBoolean(deadOccurColumn, recurrence.isDeadOccur());
        }
        else {
            outState.putBoolean("recurrence_property_content_binding.has_recurrence", false);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // State without the marker leaves the snapshot unchanged, and so does a stored rule that
        // fails to parse, which is only logged. Only the snapshot is restored here, not the view.
        if (state.containsKey("recurrence_property_content_binding.has_recurrence")) {
            boolean hasRecurrence = state.getBoolean("recurrence_property_content_binding.has_recurrence");

            if (hasRecurrence) {
                try {
                    String rrule = state.getString(getKey());
                    RecurrenceRule rule = new RecurrenceRule(rrule);
                    long startDate = state.getLong(startDateColumn);
                    boolean regenerate = state.getBoolean(regenerateColumn);
                    boolean deadOccur = state.getBoolean(deadOccurColumn);
                    this.recurrence = new RecurrenceInfo(rule, startDate, regenerate, deadOccur);
                }
                catch (ParseException | IllegalArgumentException e) {
                    Logger.error("RecurrencePropertyCB", e, "Unable to restore instance");
                }
            }
            else {
                this.recurrence = null;
            }
        }
    }
}
