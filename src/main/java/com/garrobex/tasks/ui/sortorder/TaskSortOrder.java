/*
 * Sort order model for the task list, with four options: creation date, due date, title and
 * priority. Each option pairs a key, a label string, a sort column and the list item that draws
 * its section headers. due_date is passed as the default key, and the preferences query goes
 * straight to the base model.
 */
package com.garrobex.tasks.ui.sortorder;

import android.content.Context;

import com.garrobex.common.content.UriQuery;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.list.SortByCreationDate;
import com.garrobex.tasks.ui.list.SortByState;
import com.garrobex.tasks.ui.list.SortByTimestamp;
import com.garrobex.tasksnotes.ui.list.TextListItem;
import com.garrobex.tasksnotes.ui.sort.SortOrderModel;

public class TaskSortOrder extends SortOrderModel {

    public TaskSortOrder(Context context, UriQuery preferencesQuery) {
        // due_date matches the key of the second option below.
        super(context, preferencesQuery, "due_date", buildSortOrders(context));
    }

    /**
     * Static because it is called inside the super(...) call, before the instance exists.
     */
    private static SortOrderModel.SortOptionItem[] buildSortOrders(Context context) {
        return new SortOrderModel.SortOptionItem[] {
                new SortOrderModel.SortOptionItem("creation_date",
                        R.string.sort_order_creation_date,
                        "creation_date",
                        new SortByCreationDate(context), context),

                new SortOrderModel.SortOptionItem("due_date",
                        R.string.sort_order_due_date,
                        "due_date",
                        new SortByTimestamp(context), context),

                new SortOrderModel.SortOptionItem("title",
                        R.string.sort_order_title,
                        "title",
                        new TextListItem(context, "tertiary_text",
                                R.string.tasksnotesui_default_section_header), context),

                new SortOrderModel.SortOptionItem("priority",
                        R.string.sort_order_priority,
                        "priority",
                        new SortByState(context), context), };
    }
};
