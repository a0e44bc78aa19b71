/*
 * Abstract list entry implementing ListMarker that keeps the title given at construction.
 */
package com.garrobex.tasksnotes.ui.list;

import com.garrobex.common.ui.list.ListMarker;

public abstract class AbstractListItem implements ListMarker {

    private String title = null;

    public AbstractListItem(final String title) {
        this.title = title;
    }


}
