package com.garrobex.tasks.ui.list;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.common.ui.editor.EditorController;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;

/**
 * Controller of the quick entry editor: its subject field, saved as a new task in the tasks
 * provider.
 */
public class InlineEditorController extends EditorController {

    public InlineEditorController(Activity activity, View view) {
        super(activity, TasksContract.CONTENT_URI, TasksContract.CONTENT_URI, new String[] {"subject"}, null, view);
    }

    @Override
    protected void bindViews(final View view) {
        addBinding(new ContentBinder.TextBinder("subject", (TextView) view.findViewById(R.id.task_quick_entry_subject)));
    }
}
