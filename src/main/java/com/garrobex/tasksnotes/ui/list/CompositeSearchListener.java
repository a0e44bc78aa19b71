/*
 * Passes each incoming text to every registered TextCallback, in the order the callbacks were
 * added.
 */
package com.garrobex.tasksnotes.ui.list;

import java.util.ArrayList;
import java.util.List;

/**
 * A single search listener class that can handle multiple search listeners.
 */
public class CompositeSearchListener implements TextCallback {

    private List<TextCallback> listeners = new ArrayList<TextCallback>(2);

    @Override
    public void onText(final String text) {
        for (final TextCallback listener : listeners) {
            listener.onText(text);
        }
    }

    public boolean addListener(final TextCallback listener) {
        // Null callbacks and ones already in the list (by equals) are rejected with false, so each
        // callback gets a given text once.
        if (listener == null || listeners.contains(listener)) {
            return false;
        }

        return listeners.add(listener);
    }

}
