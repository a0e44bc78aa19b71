package com.garrobex.tasksnotes.ui.property.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.util.EmailLinkRule;
import com.garrobex.common.log.Logger;
import com.garrobex.common.util.Linkifier;
import com.garrobex.common.util.PhoneLinkRule;
import com.garrobex.common.util.WebLinkRule;
import com.garrobex.common.ui.contenteditor.ListenableBinder;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditorView;

import java.util.ArrayList;

/**
 * Rich text mapping implementation.
 */
public class RichTextLoader extends ListenableBinder<RichTextEditorView> {
    /**
     * This one listener serves both as the editor's content listener and as the pending request in
     * start.
     */
    private final EditListener richTextListener = new EditListener();
    private final String typeKey;
    private final int htmlTypeValue;
    private final int plainTypeValue;
    private boolean changed;
    private boolean isHtml;
    private String text = "";

    /**
     * Creates a new rich text loader.
     *
     * @param key            The column holding the text.
     * @param typeKey        The column holding the text type.
     * @param htmlTypeValue  The type value stored for html text.
     * @param plainTypeValue The type value stored for plain text.
     * @param view           The rich text editor view.
     */
    public RichTextLoader(String key, String typeKey, int htmlTypeValue, int plainTypeValue, RichTextEditorView view) {
        super(key, view);
        // Listen to the editor's change events
        view.addContentListener(richTextListener);
        this.typeKey = typeKey;
        this.htmlTypeValue = htmlTypeValue;
        this.plainTypeValue = plainTypeValue;
    }

    @Override
    public boolean isDirty() {
        // Dirty only through the changed flag. It is set by editor content changes or by
        // setFromValues with non-empty content.
        return changed;
    }

    @Override
    public void markSaved() {
        // Clears the dirty flag, so only later edits count as a change.
        changed = false;
        getView().resetEditor();
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // The text column is required and throws if absent. When the type column is missing or the
        // text is null, nothing is loaded.
        String content = cursor.getString(cursor.getColumnIndexOrThrow(getKey()));
        if (null != content && -1 != cursor.getColumnIndex(typeKey)) {
            // Any type other than plainTypeValue is loaded as HTML.
            if (cursor.getInt(cursor.getColumnIndex(typeKey)) == plainTypeValue) {
                getView().setPlainText(content);
            } else {
                getView().setHtml(content);
            }
        }
    }

    @Override
    public void setFromValues(ContentValues values) {
        String content = values.getAsString(getKey());
        // Null or empty content is ignored. A missing type means HTML.
        if (null != content && !content.isEmpty()) {
            changed = true;
            Integer type = values.getAsInteger(typeKey);
            if (null != type && type == plainTypeValue) {
                getView().setPlainText(content);
            } else {
                getView().setHtml(content);
            }
        }
    }

    @Override
    public void saveValue(ContentValues values) {
        // Writes the values, then syncs so the saved content no longer counts as changed.
        collectValue(values);
        markSaved();
    }

    /**
     * Returns the same text string with all web links, phone numbers and emails converted into clickable links.
     *
     * @param text The string to linkify.
     * @return The linkified string, or the input if it is empty or linkifying fails.
     */
    private static String linkify(String text) {
        String result = text;
        // Null or empty text is returned as is. Any exception from Linkifier falls back to the
        // unchanged text.
        if (null != text && 0 < text.length()) {
            ArrayList<Linkifier.LinkifyRule> rules = new ArrayList<>(3);
            rules.add(new EmailLinkRule());
            rules.add(new PhoneLinkRule());
            rules.add(new WebLinkRule());

            try {
                result = Linkifier.linkify(text, rules);
            } catch (Exception e) {
                Logger.exception("TaskNotesCommon", e, "Could not linkify string");
            }
        }
        return result;
    }

    @Override
    public void collectValue(ContentValues values) {
        // Only HTML is linkified. Before any editor update, text is "" and isHtml is false, so an
        // empty plain value is written.
        if (isHtml) {
            values.put(getKey(), linkify(text));
            values.put(typeKey, htmlTypeValue);
        } else {
            values.put(getKey(), text);
            values.put(typeKey, plainTypeValue);
        }
    }

    /**
     * Saves whether the content has changed.
     *
     * @param outBundle Where the state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // Only the changed flag is saved, not text or isHtml.
        outBundle.putBoolean(getKey(), changed);
    }

    /**
     * Restores whether the content has changed.
     *
     * @param savedInstanceState Where to get the state from.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(getKey())) {
            changed = savedInstanceState.getBoolean(getKey());
        }
    }

    @Override
    public void start() {
        getView().addPendingRequest(richTextListener, getView().getEditMode() == 2);
    }

    /**
     * Receives text updates and content change notifications from the editor.
     */
    private class EditListener implements RichTextEditorView.TextUpdateListener, RichTextEditorView.ContentChangedListener {
        @Override
        public void onTextUpdated(String html, boolean isHtml) {
            // Text and format are stored before notifyListeners. This update alone does not set
            // changed.
            text = html;
            RichTextLoader.this.isHtml = isHtml;
            RichTextLoader.this.notifyListeners();
        }

        @Override
        public void onContentChanged() {
            changed = true;
        }
    }
}
