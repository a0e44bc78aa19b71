/*
 * Binds an integer importance column to an ImportancePropertyEditView, keeping the last loaded,
 * restored or saved level in importance so isDirty can compare it with the view. collectValue only
 * reads the view, while saveValue also moves the snapshot forward. Cursor reads set both the
 * snapshot and the view.
 */
package com.garrobex.tasks.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.tasks.ui.property.ImportancePropertyEditView;

public class ImportanceBinding extends ContentBinder<ImportancePropertyEditView> {

    private int importance;

    public ImportanceBinding(String key, ImportancePropertyEditView importanceSelectWrapper) {
        super(key, importanceSelectWrapper);
        // Starting the snapshot from the view means a fresh binding is not dirty.
        importance = getView().getImportance();
    }

    @Override
    public void collectValue(ContentValues contentValues) {
        contentValues.put(getKey(), getView().getImportance());
    }

    @Override
    public boolean isDirty() {
        return importance != getView().getImportance();
    }

    @Override
    public void markSaved() {
        importance = getView().getImportance();
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        importance = cursor.getInt(cursor.getColumnIndexOrThrow(getKey()));
        getView().setImportance(importance);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // Only the snapshot is restored; the view's selection is left as it is.
        if (state.containsKey(getKey())) {
            importance = state.getInt(getKey());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(getKey(), importance);
    }

    @Override
    public void saveValue(ContentValues snapshotValues) {
        importance = getView().getImportance();
        snapshotValues.put(getKey(), importance);
    }

    @Override
    public void setFromValues(ContentValues applyValues) {
        // A missing key leaves the view unchanged; the snapshot is not touched, so isDirty then
        // reports any new level.
        if (applyValues.containsKey(getKey())) {
            getView().setImportance(applyValues.getAsInteger(getKey()));
        }
    }
}
