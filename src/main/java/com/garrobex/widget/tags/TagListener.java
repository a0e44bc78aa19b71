package com.garrobex.widget.tags;

/**
 * Told when the user's typing changes the tags of a {@link BaseTags}. Each call passes the data
 * of the tag concerned.
 */
public interface TagListener {
    void tagAdded(Object data);

    void tagRemoved(Object data);

    /**
     * The tag at a position now holds other text.
     */
    void tagChanged(Object data);
}
