package com.garrobex.common.ui.editor;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.garrobex.common.ui.contenteditor.ContentEditor;

/**
 * The content editor behind an inline editor: it binds the fields of the editor's view, saves them
 * as an insert or an update, and hands its current values on without saving them.
 */
public abstract class EditorController extends ContentEditor {

    public EditorController(Activity activity, Uri insertUri, Uri contentUri, String[] projection,
            Long itemId, View view) {
        super(activity, insertUri, contentUri, projection, itemId, view);
    }

    /**
     * Stops watching the content; called when the editor is done with.
     */
    public void cleanUp() {
        unregisterObserver();
    }

    /**
     * Puts the current values of the fields into {@code values}, whether or not they changed.
     */
    public void fillValues(ContentValues values) {
        collectValues(values);
    }
}
