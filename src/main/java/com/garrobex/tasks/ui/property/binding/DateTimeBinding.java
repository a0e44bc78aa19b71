/*
 * Binds a date-time column to a DateTimePropertyEditView, keeping lastValue as the last loaded,
 * restored or saved value so isDirty can compare it with the view. Values read from cursors or
 * applied from ContentValues are clamped at 0, and currentUtc clamps the view's value the same
 * way, so any non-positive time counts as no date.
 */
package com.garrobex.tasks.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.tasks.ui.property.DateTimePropertyEditView;

public class DateTimeBinding extends ContentBinder<DateTimePropertyEditView> {

    /**
     * Package-visible so subclasses can rewrite it in their own readFromCursor and saveValue.
     */
    long lastValue;

    DateTimeBinding(String key, DateTimePropertyEditView hasDateTime) {
        super(key, hasDateTime);
        this.lastValue = currentUtc();
    }

    @Override
    public void collectValue(ContentValues contentValues) {
        contentValues.put(getKey(), currentUtc());
    }

    /** unlike {@link #collectValue}, this will return the last value of the binding if saved else the current value **/
    public void putSavedValue(final ContentValues contentValues) {
        contentValues.put(getKey(), lastValue);
    }

    long currentUtc() {
        long utc = getView().getDateTimeUtc();

        // Example: a view value of -1 becomes 0, so a cleared view equals a stored 0 and is not
        // dirty.
        if (utc <= 0) {
            utc = 0;
        }

        return utc;
    }

    @Override
    public boolean isDirty() {
        return lastValue != currentUtc();
    }

    @Override
    public void markSaved() {
        lastValue = currentUtc();
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        long dateValue = cursor.getLong(cursor.getColumnIndexOrThrow(getKey()));

        lastValue = dateValue > 0 ? dateValue : 0;
        getView().setDateTimeUtc(lastValue);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // Only lastValue is restored; the view keeps its own state.
        if (state.containsKey(getKey())) {
            lastValue = state.getLong(getKey());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(getKey(), lastValue);
    }

    @Override
    public void saveValue(ContentValues snapshotValues) {
        lastValue = currentUtc();
        snapshotValues.put(getKey(), lastValue);
    }

    @Override
    public void setFromValues(ContentValues applyValues) {
        if (applyValues.containsKey(getKey())) {
            long dateValue = applyValues.getAsLong(getKey());
            getView().setDateTimeUtc(dateValue > 0 ? dateValue : 0);
        }
    }

}
