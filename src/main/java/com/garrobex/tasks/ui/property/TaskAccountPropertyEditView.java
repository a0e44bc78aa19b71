/*
 * Account edit view for tasks that passes its superclass the fixed values 8L and the local_tasks
 * string resource along with the context and attributes.
 */
package com.garrobex.tasks.ui.property;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.property.AccountEditView;

public class TaskAccountPropertyEditView extends AccountEditView {
    public TaskAccountPropertyEditView(Context context, AttributeSet attrs) {
        super(8L, R.string.local_tasks, context, attrs);
    }
}
