/*
 * Extends DateTimeBinding with a boolean flag column that says whether the date is set. Every
 * write path lets the superclass put the date first and then derives the flag from it, and every
 * read checks the flag before the date.
 */
package com.garrobex.tasks.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;

import com.dev.utils.checks.Assertions;
import com.garrobex.tasks.ui.property.DateTimePropertyEditView;

public class OptionalDateTimeBinding extends DateTimeBinding {

    private final String flagColumn;

    public OptionalDateTimeBinding(String key, String flagKey,
            DateTimePropertyEditView hasDateTime) {
        super(key, hasDateTime);
        // flagKey is required because every read and write path uses it.
        Assertions.checkNotNull(flagKey);
        this.flagColumn = flagKey;
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        // With the flag off, the view and the snapshot read no date, whatever the date column holds.
        boolean hasValue = cursor.getInt(cursor.getColumnIndexOrThrow(flagColumn)) != 0;

        if (hasValue) {
            super.readFromCursor(cursor);
        } else {
            lastValue = 0;
            getView().setDateTimeUtc(0);
        }
    }

    @Override
    public void setFromValues(ContentValues applyValues) {
        if (applyValues.containsKey(flagColumn)) {
            // When the flag is missing or false the view is left as it was rather than cleared.
            boolean hasPipDate = applyValues.getAsBoolean(flagColumn);

            if (hasPipDate) {
                super.setFromValues(applyValues);
            }
        }
    }

    @Override
    public void saveValue(ContentValues snapshotValues) {
        super.saveValue(snapshotValues);
        writeFlag(snapshotValues);
    }

    @Override
    public void collectValue(ContentValues contentValues) {
        super.collectValue(contentValues);
        writeFlag(contentValues);
    }

    /** unlike {@link #collectValue}, this will return the last value of the binding if saved else the current value **/
    @Override
    public void putSavedValue(final ContentValues contentValues) {
        super.putSavedValue(contentValues);
        writeFlag(contentValues);
    }

    private void writeFlag(ContentValues values) {
        // Reads back the date the superclass just put under getKey(), so it must run after that
        // call; any nonzero value gives true and 0 gives false.
        long dateValue = values.getAsLong(getKey());

        boolean hasDate = dateValue != 0;

        values.put(flagColumn, hasDate);
    }
}
