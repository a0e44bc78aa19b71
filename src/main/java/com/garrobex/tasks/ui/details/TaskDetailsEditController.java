/*
 * Adds two task-specific capability bits to the account switch flow. getTagCapability adds to the
 * base capabilities what the entry currently uses: a live recurrence and body edit mode 2.
 * applyCapabilities takes the set the target account allows. It hides and clears the recurrence
 * when that bit is missing, and picks the body edit mode from the other bit.
 */
package com.garrobex.tasks.ui.details;

import android.app.Activity;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasks.ui.property.RecurrencePropertyEditView;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchController;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchDialog;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditorView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * Task specific implementation of the account switch controller.
 */
class TaskDetailsEditController extends AccountSwitchController {
    private final RecurrencePropertyEditView recurrenceView;
    /**
     * Null when the editor view is not a TaskDetailsView; only the recurrence row's visibility
     * depends on it.
     */
    private final TaskDetailsView detailsView;
    private final RichTextEditorView richTextView;

    /**
     * Creates a new instance of {@link TaskDetailsEditController}.
     * @param activity The activity.
     * @param view The editor view, if applicable.
     * @param accountView The account view.
     * @param recurrenceView The recurrence view.
     * @param richTextView The body text view.
     * @param tagsView The tags view.
     */
    public TaskDetailsEditController(Activity activity,
                                     TaskDetailsView view,
                                     AccountEditView accountView,
                                     RecurrencePropertyEditView recurrenceView,
                                     RichTextEditorView richTextView,
                                     TagsProperty tagsView) {
        super(activity, view, accountView, tagsView);

        this.recurrenceView = recurrenceView;
        // The field is assigned before the check, but a null view still fails here at
        // construction.
        Preconditions.requireNonNullWithMessage(recurrenceView, "Recurrence view cannot be null");

        this.richTextView = richTextView;
        Preconditions.requireNonNullWithMessage(richTextView, "Rich Text view cannot be null");

        detailsView = view;
        if(detailsView == null) {
            Logger.d("TaskDetailsAcctCntrlr", "Editor view is null.");
        }
    }

    @Override
    protected long getTagCapability() {
        long capability = super.getTagCapability();
        // 0x800000000L: a live recurrence is in use
        if (recurrenceView.getRecurrence() != null && !recurrenceView.getRecurrence().isDeadOccur()) {
            capability |= 0x800000000L;
        }
        // 0x10000000000L: the body is edited in edit mode 2
        boolean isUpdatePlainTextOnlyDisabled = richTextView.getEditMode() == 2;
        if (isUpdatePlainTextOnlyDisabled) {
            capability |= 0x10000000000L;
        }
        return capability;
    }

    @Override
    protected AccountSwitchDialog createSwitchDialog(String message, long capability) {
        return com.garrobex.tasks.ui.dialogs.AccountSwitchDialog.newInstance(message, capability);
    }

    @Override
    protected void applyCapabilities(long allowed) {
        super.applyCapabilities(allowed);
        // Example: when switching to an account whose allowed set lacks this bit, the row is
        // hidden if the view exists and the recurrence is set to null.
        boolean isRecurrenceEnabled = (allowed & 0x800000000L) != 0;
        if(detailsView != null) {
            detailsView.setRecurrenceVisible(isRecurrenceEnabled);
        }
        if (!isRecurrenceEnabled) {
            recurrenceView.setRecurrence(null);
        }
        // Without the bit the body falls back to edit mode 1; with it, the body uses edit mode 2.
        boolean isUpdatePlainTextOnlyDisabled = (allowed & 0x10000000000L) == 0;
        if (isUpdatePlainTextOnlyDisabled) {
            richTextView.setEditMode(1);
        } else {
            richTextView.setEditMode(2);
        }
    }
}
