package com.garrobex.tasksnotes.ui.list;

/**
 * Interface definition for a String callback to be invoked when text is available.
 */
public interface TextCallback {

    /**
     * Callback for a String value.
     *
     * @param value the content of the callback.
     */
    public void onText(String value);
}
