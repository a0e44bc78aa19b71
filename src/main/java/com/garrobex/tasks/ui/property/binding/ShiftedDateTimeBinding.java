/*
 * Date-time binding for day values stored in shifted form. readFromCursor converts the stored
 * value with utcToLocalDay before giving it to the snapshot and the view. saveValue converts it
 * back with localToUtcDay before writing, while lastValue keeps the form the view holds.
 */
package com.garrobex.tasks.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrobex.tasks.helpers.DateUtils2;
import com.garrobex.tasks.ui.property.DateTimePropertyEditView;

public class ShiftedDateTimeBinding extends DateTimeBinding {

    public ShiftedDateTimeBinding(String key, DateTimePropertyEditView viewWrapper) {
        super(key, viewWrapper);
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        long dateValue = cursor.getLong(cursor.getColumnIndexOrThrow(getKey()));
        lastValue = DateUtils2.utcToLocalDay(dateValue);
        getView().setDateTimeUtc(lastValue);
    }

    @Override
    public void saveValue(ContentValues snapshotValues) {
        lastValue = currentUtc();
        long dateValue = DateUtils2.localToUtcDay(lastValue);
        snapshotValues.put(getKey(), dateValue);
    }

}
