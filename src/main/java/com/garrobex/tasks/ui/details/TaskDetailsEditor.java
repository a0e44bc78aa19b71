/*
 * Content editor for one task row. It reads the columns in projection, binds each to a view in
 * bindViews, and connects DueDateReminderController and DueDateRecurrenceController to the shared
 * due date, reminder and recurrence views. Saving first lets the recurrence controller realign the
 * recurrence with the due date, then decides whether to write. For an existing task whose account
 * changed and whose recurrence has occurrences from the saved due date,
 * RecurrenceUtils.markDeadOccur must succeed first. The same recurrence check backs
 * hasUnsavedChanges and deleteInstance, which the view and activity use.
 */
package com.garrobex.tasks.ui.details;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.taskprovider.TaskValues;
import com.garrobex.taskprovider.contract.AccountsContract;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.DueDateFormatter;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.RecurrenceUtils;
import com.garrobex.tasks.ui.property.DateTimePropertyEditView;
import com.garrobex.tasks.ui.property.DueDatePropertyEditView;
import com.garrobex.tasks.ui.property.ImportancePropertyEditView;
import com.garrobex.tasks.ui.property.PastReminderTextView;
import com.garrobex.tasks.ui.property.RecurrencePropertyEditView;
import com.garrobex.tasks.ui.property.binding.ImportanceBinding;
import com.garrobex.tasks.ui.property.binding.OptionalDateTimeBinding;
import com.garrobex.tasks.ui.property.binding.RecurrenceBinding;
import com.garrobex.tasks.ui.property.binding.RichTextBodyBinding;
import com.garrobex.tasks.ui.property.binding.ShiftedDateTimeBinding;
import com.garrobex.tasksnotes.ui.TaskNotesContentEditor;
import com.garrobex.tasksnotes.ui.TaskNotesEditorView;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchController;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.a.FolderLoader;
import com.garrobex.tasksnotes.ui.property.a.TagsLoader;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditorView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

class TaskDetailsEditor extends TaskNotesContentEditor {

    /**
     * Columns read for a task; the bindings below use names from this list.
     */
    private static final String[] projection = new String[] {
            "_id",
            "accountKey",
            "mailboxKey",
            "subject",
            "body",
            "body_type",
            "utc_due_date",
            "complete",
            "reminder_date",
            "reminder_set",
            "importance",
            "rrule",
            "rrule_start_date",
            "dead_occur",
            "regenerate",
            "tags",
            "creation_date"
    };

    /**
     * Kept so isDueDateValid can read the saved due date.
     */
    private ShiftedDateTimeBinding dueDateBinding;
    /**
     * Shared with DueDateRecurrenceController and read by isDueDateValid.
     */
    private RecurrenceBinding recurrenceBinding;
    private DueDateRecurrenceController dueDateRecurrenceController;
    private DueDateReminderController dueDateReminderController;
    /**
     * Set in createAccountDirtyWatcher; save reads isDirty from it, so the watcher must exist
     * before any save.
     */
    private FolderLoader accountBinding;

    /**
     * Creates an instance of {@link TaskDetailsEditor}.
     *
     * @param view   The editor view to pass in.
     * @param activity       The activity for the editor.
     * @param entryId        The id of the entry that is being edited.
     * @param contentView    The content view.
     */
    public TaskDetailsEditor(TaskNotesEditorView view,
                             Activity activity,
                             Long entryId,
                             View contentView) {
        super(view, activity, TasksContract.CONTENT_URI, DueDateFormatter.htmlBodyUri, projection, entryId, contentView);
    }

    @Override
    protected AccountSwitchController createAccountSwitchController(TaskNotesEditorView view,
                                                                    Activity activity,
                                                                    View contentView) {
        TaskDetailsView taskDetailsView;
        // Other editor views get null, which TaskDetailsEditController accepts.
        if (view instanceof TaskDetailsView) {
            taskDetailsView = (TaskDetailsView) view;
        } else {
            taskDetailsView = null;
        }
      return   new TaskDetailsEditController(
                activity,
                taskDetailsView,
                createAccountProperty(contentView),
                (RecurrencePropertyEditView) contentView.findViewById(R.id.task_detail_recurrence),
                (RichTextEditorView) contentView.findViewById(R.id.task_detail_body),
                createTagsProperty(contentView));

    }

    @Override
    protected AccountEditView createAccountProperty(View contentView) {
        return (AccountEditView) contentView.findViewById(R.id.task_detail_account);
    }

    @Override
    protected FolderLoader createAccountDirtyWatcher(AccountEditView accountView) {
        // Stored so save can tell whether the account or folder was changed.
        accountBinding = new FolderLoader("accountKey",
                "mailboxKey",
                43,
                accountView,
                getActivity());
        return accountBinding;
    }

    @Override
    protected TagsProperty createTagsProperty(View contentView) {
        return (TagsProperty) contentView.findViewById(R.id.task_detail_tags);
    }

    @Override
    protected TagsLoader createTagsDirtyWatcher(TagsProperty property) {
        return new TagsLoader("tags", property);
    }

    @Override
    protected Uri getAccountUri() {
        return AccountsContract.CONTENT_URI;
    }

    @Override
    protected long getItemId() {
        return 8L;
    }

    @Override
    protected String getTelemetryTarget() {
        return "task";
    }

    @Override
    protected String getTelemetryEvent() {
        return "FullscreenEditor";
    }

    @Override
    protected ContentValues getContentValues() {
        return new TaskValues().toContentValues();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        // read write fields
        addBinding(new ContentBinder.CheckBoxBinder("complete",
                (CheckBox) view.findViewById(R.id.task_detail_complete)));

        addBinding(new ContentBinder.TextBinder("subject",
                (EditText) view.findViewById(R.id.task_detail_subject)));

        addBinding(new ImportanceBinding("importance",
                (ImportancePropertyEditView) view.findViewById(R.id.task_detail_importance)));

        // One due date view is shared by its binding and by both linking controllers, so all of
        // them see the same value.
        DueDatePropertyEditView dueDateView = (DueDatePropertyEditView) view.findViewById(R.id.task_detail_due_date);

        dueDateBinding = new ShiftedDateTimeBinding("utc_due_date", dueDateView);
        addBinding(dueDateBinding);

        addBinding(new OptionalDateTimeBinding(
                "reminder_date",
                "reminder_set",
                (DateTimePropertyEditView) view.findViewById(R.id.task_detail_reminder)));

        PastReminderTextView pastReminderTextView = (PastReminderTextView) view.findViewById(R.id.task_detail_past_reminder_warning);
        // The reminder view is looked up again for the controller; both lookups use the same id.
        pastReminderTextView.setReminderDateEditView((DateTimePropertyEditView) view.findViewById(R.id.task_detail_reminder));
        dueDateReminderController = new DueDateReminderController(dueDateView,
                (DateTimePropertyEditView) view.findViewById(R.id.task_detail_reminder));
        RecurrencePropertyEditView recurrenceView = (RecurrencePropertyEditView) view.findViewById(R.id.task_detail_recurrence);
        recurrenceBinding = new RecurrenceBinding(
                "rrule",
                "rrule_start_date",
                "regenerate",
                "dead_occur",
                recurrenceView);
        // The binding must be created before the controller that takes it. isNew decides
        // whether linking happens now or after load.
        addBinding(recurrenceBinding);
        dueDateRecurrenceController = new DueDateRecurrenceController(this,
                recurrenceBinding,
                recurrenceView,
                dueDateView,
                isNew());

        addBinding(new RichTextBodyBinding((RichTextEditorView) view.findViewById(R.id.task_detail_body)));

        AccountEditView accountView = (AccountEditView) view.findViewById(R.id.task_detail_account);
        accountView.setIsCreatingNew(isNew());
        // Uses isNew() from the line above to set up the account view.
        accountView.initLoader(getActivity());
        // read only fields
        addBinding(new ContentBinder.ImmutableBinder("creation_date", false));
    }

    /**
     * Writes the saved recurrence and due date values into separate ContentValues. It returns
     * whatever RecurrenceUtils.hasMoreOccurrences reports for them, so false means no occurrences
     * remain from the saved due date.
     */
    private boolean isDueDateValid() {
        boolean hasOccurrence;
        ContentValues recurrenceValues = new ContentValues();
        recurrenceBinding.putSavedValue(recurrenceValues);
        ContentValues dueDateValues = new ContentValues();
        dueDateBinding.putSavedValue(dueDateValues);
        long dueDate = dueDateValues.getAsLong("utc_due_date");
        hasOccurrence = RecurrenceUtils.hasMoreOccurrences(recurrenceValues, dueDate);
        return hasOccurrence;
    }

    @Override
    public void save() {
        // Runs first, so a moved due date has already shifted the recurrence start before the
        // conditions and the base save read the values.
        dueDateRecurrenceController.applyDueDate();
        // Writes when the task is new, the account is unchanged, or no occurrences remain.
        // Otherwise it writes only if markDeadOccur returns true. Example: a saved recurring task
        // moved to another account with occurrences left, where markDeadOccur returns false, is
        // not saved.
        if (isNew() || !accountBinding.isDirty() || !isDueDateValid() || RecurrenceUtils.markDeadOccur(getActivity(), getProfile(), getUpdateUri())) {
            super.save();
        }
    }

    public boolean hasUnsavedChanges() {
        // A new task always reports false.
        return !isNew() && isDueDateValid();
    }

    public boolean deleteInstance() {
        // Short-circuit order: a new task returns false without either call, and delete runs only
        // after markDeadOccur returns true.
        return !isNew() && RecurrenceUtils.markDeadOccur(getActivity(), getProfile(), getUpdateUri()) && delete();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Base state and controller state go under separate keys, so each restores from its own
        // bundle.
        final Bundle saveState = super.onSaveInstanceState();
        final Bundle savedInstanceState = new Bundle();
        savedInstanceState.putBundle("task_details_editor.due_date_recurrence_controller",
        dueDateRecurrenceController.onSaveInstanceState());
        savedInstanceState.putBundle("task_details_editor.state",saveState);
        return savedInstanceState;
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The controller is restored before the base state; a missing key skips only that part.
        if (savedInstanceState.containsKey("task_details_editor.due_date_recurrence_controller")) {
            dueDateRecurrenceController.onRestoreInstanceState(savedInstanceState.getBundle("task_details_editor.due_date_recurrence_controller"));
        }
        if(savedInstanceState.containsKey("task_details_editor.state")){
            super.onRestoreInstanceState(savedInstanceState.getBundle("task_details_editor.state"));
        }
    }
}
