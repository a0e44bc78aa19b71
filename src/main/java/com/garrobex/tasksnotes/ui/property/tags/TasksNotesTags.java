package com.garrobex.tasksnotes.ui.property.tags;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.widget.tags.BaseTags;

/**
 * Extends {@link BaseTags} for the app specific UI.
 */
public class TasksNotesTags extends BaseTags {

    /**
     * Constructor for the task and note tags UI.
     *
     * @param context Used to access application assets and resources.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TasksNotesTags(final Context context, final AttributeSet attrs) {
        // Tags are drawn as ColoredTag and each tag's data is a String, which is why createTagData
        // returns a String and the TagsProperty listener callbacks cast to String.
        super(context, attrs, ColoredTag.class, String.class);
        setAutoGenerateTagFlags(1);
        setUseSoftFocus(false);
        getTextView().setHint(R.string.tasksnotesui_no_tags);
        getTextView().setTextAppearance(context, R.style.tasksnotesui_TextAppearance_Property);
    }

    @Override
    public void onEditingFinished() {
    }

    @Override
    protected String createTagData(final CharSequence character) {
        // Routed through trimTag so a subclass can change how typed text becomes tag data without
        // overriding this method.
        return trimTag(character);
    }

    /**
     * Called when a tag is generated to allow modifying of the tag name before its used when its created.
     *
     * @param character the character sequence to trim
     * @return the trimmed content
     */
    protected String trimTag(final CharSequence character) {
        // Only leading and trailing whitespace is removed, so "  home " becomes "home" and an
        // all-space entry becomes an empty string.
        return character.toString().trim();
    }
}
