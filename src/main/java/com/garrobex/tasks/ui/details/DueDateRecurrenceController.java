/*
 * Keeps a task's due date and its recurrence in step. The constructor either links the two views
 * at once or, when seedOnCreate is false, waits for the editor's first successful load. Linking
 * (seedRecurrence) records the recurrence start, seeds the recurrence view with the due date and
 * adds a change listener to each view. From then on, a recurrence change can move the due date to
 * the local midnight of the new start, and a due date change reseeds the recurrence view.
 * applyDueDate runs before a save, and instance state carries the linked flag and the last start
 * across recreation.
 */
package com.garrobex.tasks.ui.details;

import android.os.Bundle;

import com.garrobex.common.ui.contenteditor.ContentEditor;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.recurrence.RecurrenceRule;
import com.garrobex.tasks.helpers.RecurrenceInfo;
import com.garrobex.tasks.helpers.RecurrenceUtils;
import com.garrobex.tasks.ui.property.DueDatePropertyEditView;
import com.garrobex.tasks.ui.property.RecurrencePropertyEditView;
import com.garrobex.tasks.ui.property.binding.RecurrenceBinding;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;

/**
 * Provides linking behaviour between the recurrence view and the due date view.
 */
class DueDateRecurrenceController {

    private final RecurrenceBinding recurrenceBinding;
    private final RecurrencePropertyEditView recurrenceView;
    private final DueDatePropertyEditView dueDateView;
    /**
     * When true, the controller links at construction and every recurrence change overwrites the
     * due date.
     */
    private final boolean seedOnCreate;

    /**
     * Start date of the recurrence as last seen, or 0 when there is none; it tells whether the
     * start really moved and is the source for rebuilding the due date.
     */
    private long lastRecurrenceStart = 0;
    /**
     * Stops the view listeners from being added twice, since linking can be started by
     * construction, by a load or by a state restore.
     */
    private boolean isInitialized = false;

    /**
     * Creates a new instance of {@link DueDateRecurrenceController}.
     * @param editor The editor.
     * @param recurrenceBinding The recurrence binding.
     * @param recurrenceView The recurrence view.
     * @param dueDateView The due date view.
     * @param seedOnCreate Whether or not this should seed dates on creation or not.
     */
    public DueDateRecurrenceController(ContentEditor editor,
                                       RecurrenceBinding recurrenceBinding,
                                       RecurrencePropertyEditView recurrenceView,
                                       DueDatePropertyEditView dueDateView,
                                       boolean seedOnCreate) {
        Preconditions.requireNonNullWithMessage(editor, "Editor cannot be null");
        Preconditions.requireNonNullWithMessage(recurrenceBinding, "Recurrence content binding cannot be null");
        Preconditions.requireNonNullWithMessage(recurrenceView, "Recurrence view cannot be null");
        Preconditions.requireNonNullWithMessage(dueDateView, "Due date view cannot be null");

        this.recurrenceBinding = recurrenceBinding;
        this.recurrenceView = recurrenceView;
        this.dueDateView = dueDateView;
        this.seedOnCreate = seedOnCreate;

        if(this.seedOnCreate) {
            seedRecurrence();
        } else {
            editor.addListener(new ContentEditor.Listener() {
                @Override
                public void onLoaded(ContentEditor editor, boolean isLoaded) {
                    // Only the first successful load links; once isInitialized is set, later loads
                    // are ignored.
                    if (isLoaded && !isInitialized) {
                        seedRecurrence();
                    }
                }

                @Override
                public void onSaved(ContentEditor editor, boolean success) {

                }

                @Override
                public void onDeleted(boolean success) {

                }
            });
        }
    }

    private void seedRecurrence() {
        // Captured before the listeners exist, so the first onRecurrenceChanged compares against
        // the start that was loaded.
        lastRecurrenceStart = recurrenceView.getRecurrence() != null ? recurrenceView.getRecurrence().getStartDate() : 0;
        long dueDate = dueDateView.getDateTimeUtc();
        // A due date of 0 means none is set, so the recurrence view keeps its own seed.
        if (dueDate > 0) {
            recurrenceView.setSeedDate(dueDate);
        }

        recurrenceView.addChangeListener(new PropertyEditView.ChangeListener(){
            @Override
            public void onChanged() {
                onRecurrenceChanged();
            }
        });

        dueDateView.addChangeListener(new PropertyEditView.ChangeListener(){

            @Override
            public void onChanged() {
                onDueDateChanged();
            }
        });
        isInitialized = true;
    }

    private void onRecurrenceChanged() {
        long recurrenceStart = recurrenceView.getRecurrence() != null ? recurrenceView.getRecurrence().getStartDate() : 0;
        // The due date follows the recurrence when linking happened at creation, when no due date
        // is set, or when the start has changed. Example: an existing task whose rule changes but
        // whose start stays the same keeps its due date, and clearing the recurrence never touches
        // the due date.
        if (recurrenceView.getRecurrence() != null && (seedOnCreate || dueDateView.getDateTimeUtc() == 0 || lastRecurrenceStart != recurrenceStart)) {
            long utcMidnight = RecurrenceUtils.toLocalMidnight(recurrenceStart);
            dueDateView.setDateTimeUtc(utcMidnight);
        }
        // Updated even when the due date was left alone, and set to 0 when the recurrence was
        // cleared.
        lastRecurrenceStart = recurrenceStart;
    }

    private void onDueDateChanged() {
        // The value is passed on unfiltered, so a cleared due date (0) also becomes the seed.
        recurrenceView.setSeedDate(dueDateView.getDateTimeUtc());
    }

    /**
     * Called from TaskDetailsEditor.save before the values are written; nothing changes when there
     * is no recurrence. With a recurrence, a non-zero due date that differs from the local
     * midnight of the last start, while the binding is dirty, moves the start to
     * RecurrenceUtils.nextOccurrence of the rule from that due date; the regenerate flag goes
     * where isFinite is expected. A cleared due date is instead restored from the last start.
     */
    public void applyDueDate() {
        RecurrenceInfo recurrenceInfo = recurrenceView.getRecurrence();
        if (recurrenceInfo != null) {
            long newDueDate = dueDateView.getDateTimeUtc();
            long lastDueDate = RecurrenceUtils.toLocalMidnight(lastRecurrenceStart);
            if (newDueDate != 0 && recurrenceBinding.isDirty() && newDueDate != lastDueDate) {
                RecurrenceRule rule = recurrenceInfo.getRule();
                boolean isFinite = recurrenceInfo.isRegenerate();
                long newStart = RecurrenceUtils.nextOccurrence(rule, newDueDate, isFinite);
                recurrenceInfo = new RecurrenceInfo(rule, newStart, isFinite, false);
                recurrenceView.setRecurrence(recurrenceInfo);
            } else if (newDueDate == 0) {
                // Restore the due date derived from the last recurrence start.
                dueDateView.setDateTimeUtc(lastDueDate);
            }
        }
    }

    public Bundle onSaveInstanceState() {
        final Bundle savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("due_date_recurrence_controller.is_initialized", isInitialized);
        savedInstanceState.putLong("due_date_recurrence_controller.start_date", lastRecurrenceStart);
        return savedInstanceState;
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // A restore after linking leaves the flag alone; otherwise a saved true flag links now
        // instead of waiting for onLoaded.
        if (!isInitialized && savedInstanceState.containsKey("due_date_recurrence_controller.is_initialized")) {
            isInitialized = savedInstanceState.getBoolean("due_date_recurrence_controller.is_initialized");
            if (isInitialized) {
                seedRecurrence();
            }
        }

        // Read after seedRecurrence, which overwrote lastRecurrenceStart from the view, so the
        // saved start takes precedence.
        if (savedInstanceState.containsKey("due_date_recurrence_controller.start_date")) {
            lastRecurrenceStart = savedInstanceState.getLong("due_date_recurrence_controller.start_date");
        }
    }
}
