/*
 * A ListStateHelper for String items on the given list, with scrolling turned off and the
 * DateSeparatorHost stored.
 */
package com.garrobex.common.ui.list;

import com.garrobex.common.ui.separator.DateSeparatorHost;
import com.garrobex.widget.listview.BBListView;

public class DateSeparatorRenderer extends ListStateHelper<String> {

    private DateSeparatorHost host;

    public DateSeparatorRenderer(BBListView listView, DateSeparatorHost host) {
        super(String.class, listView);
        this.host = host;
        setScrollEnabled(false);
    }
}
