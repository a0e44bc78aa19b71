/*
 * Binds a tags column to a TagsProperty view, using originalTags as the baseline for the dirty
 * check. The baseline comes from the view at construction, and is then replaced by cursor loads,
 * markSaved and restored state. Null and empty tag strings are treated alike both in the dirty
 * check and when writing.
 */
package com.garrobex.tasksnotes.ui.property.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * Maps a {@link ContentValues} column to {@link TagsProperty#getAddedTagsAndComposingTagAsString()}.
 */
public class TagsLoader extends ContentBinder<TagsProperty> {
    private String originalTags;

    /**
     * Creates a new tags loader.
     *
     * @param columnKey The column holding the tags.
     * @param view      The TagsProperty view.
     */
    public TagsLoader(String columnKey, TagsProperty view) {
        super(columnKey, view);
        originalTags = view.getAddedTagsAndComposingTagAsString();
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        // The cursor must already be on a row that has this column; getColumnIndexOrThrow throws
        // when the column is missing.
        String tags = cursor.getString(cursor.getColumnIndexOrThrow(getKey()));
        originalTags = tags;
        getView().setTags(tags);
    }

    @Override
    public void setFromValues(ContentValues values) {
        if (values.containsKey(getKey())) {
            // The baseline is not changed here, so tags set from values count as dirty whenever
            // they differ from the loaded ones.
            getView().setTags(values.getAsString(getKey()));
        }
    }

    @Override
    public void saveValue(ContentValues values) {
        collectValue(values);
        markSaved();
    }

    @Override
    public void collectValue(ContentValues values) {
        String tags = getView().getAddedTagsAndComposingTagAsString();
        if (!TextUtils.isEmpty(tags)) {
            values.put(getKey(), tags);
        } else {
            // Empty tags are stored as NULL rather than an empty string, matching how isDirty
            // treats the two alike.
            values.putNull(getKey());
        }
    }

    @Override
    public boolean isDirty() {
        // An empty baseline is dirty only if the view has tags, so null against "" is clean;
        // otherwise any difference counts, so "a" against "a,b" or "" is dirty.
        return TextUtils.isEmpty(originalTags) ? !TextUtils.isEmpty(getView().getAddedTagsAndComposingTagAsString()) : !TextUtils.equals(originalTags, getView().getAddedTagsAndComposingTagAsString());
    }

    @Override
    public void markSaved() {
        originalTags = getView().getAddedTagsAndComposingTagAsString();
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putString(getKey(), originalTags);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A bundle without the key yields null here, which the dirty check treats as no tags.
        originalTags = savedInstanceState.getString(getKey());
    }
}
