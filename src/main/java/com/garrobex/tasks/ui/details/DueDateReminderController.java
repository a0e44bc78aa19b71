/*
 * Keeps the reminder view's default time derived from the due date. At construction and on each
 * due date change, the due date in UTC goes through TaskNotesUtils.getNextReminderTime, and the
 * result becomes the reminder view's default.
 */
package com.garrobex.tasks.ui.details;

import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasks.ui.property.DateTimePropertyEditView;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

/**
 * Provides due date and reminder date linking.
 */
class DueDateReminderController {
    private final DateTimePropertyEditView reminderDateView;
    private final DateTimePropertyEditView dueDateView;

    /**
     * Creates a new instance of {@link DueDateReminderController}.
     * @param dueDateView The due date view.
     * @param reminderDateView The reminder date view.
     */
    public DueDateReminderController(DateTimePropertyEditView dueDateView,
                                     DateTimePropertyEditView reminderDateView) {
        Preconditions.requireNonNullWithMessage(dueDateView, "dueDateView cannot be null");
        Preconditions.requireNonNullWithMessage(reminderDateView, "reminderDateView cannot be null");

        // Both fields are assigned before the first sync, which reads them.
        this.reminderDateView = reminderDateView;
        this.dueDateView = dueDateView;
        this.dueDateView.addChangeListener(new PropertyEditView.ChangeListener() {
            @Override
            public void onChanged() {
                syncReminderDefault();
            }
        });

        // Initial sync, so the default matches the due date already present before any change
        // fires.
        syncReminderDefault();
    }

    private void syncReminderDefault() {
        long nextReminder = TaskNotesUtils.getNextReminderTime(dueDateView.getDateTimeUtc());
        reminderDateView.setDefaultTimeUtc(nextReminder);
    }
}
