/*
 * Narrows the task list to completed tasks and, when the base alert handler deletes, removes every
 * task that matches that filter in each profile. applyCriterion and clearCriterion switch the
 * shared TaskQuery between completed-only and all tasks. deleteItems turns the same query into a
 * selection clause and issues one delete per profile.
 */
package com.garrobex.tasks.ui.list.handlers;

import android.content.Context;
import android.os.Bundle;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.log.Logger;
import com.garrobex.common.content.SelectionBuilder;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasks.ui.list.TaskQuery;
import com.garrobex.tasksnotes.ui.list.undo.AlertActionHandler;

import java.util.Arrays;

/**
 * Handler that deletes all tasks matching the completed tasks query.
 */
public class CompletedTasksHandler extends AlertActionHandler {
    private final TaskQuery taskList;
    public CompletedTasksHandler(Context context, SnackBarDisplayer displayer,
                                 TaskQuery taskList) {
        super(context, displayer);

        this.taskList = taskList;
        Assertions.checkNotNull(taskList);
    }

    @Override
    protected void applyCriterion() {
        taskList.showCompletedOnly();
    }

    @Override
    protected void clearCriterion(boolean completed) {
        taskList.showAllTasks();
    }

    @Override
    protected void onBeforeDelete() {
        // do nothing in this method to prevent base class from removing item
    }
    // delete all complete tasks
    @Override
    protected void deleteItems() {
            // If no profile array comes back, the method returns without deleting anything.
            ProfileValue[] profiles = ProfileUtils.getProfiles(mContext);
            if (profiles != null) {
                // The clause is built from taskList's state at this moment, so it matches the
                // completed-only filter only while applyCriterion's setting is still in effect.
                SelectionBuilder.Clause selection =
                        TaskQuery.createLoaderQuery(taskList);

                Logger.d("CompletedTasksUDH", "selection=%s\nargs=%s",
                                          selection.selection, Arrays.toString(selection.selectionArgs));

                // The same selection and arguments are sent to the tasks content URI once for each
                // profile, so matching tasks are removed from every profile.
                for (ProfileValue profile : profiles) {
                    ResolverWrapper.delete(mContext, profile,
                            TasksContract.CONTENT_URI,
                            selection.selection, selection.selectionArgs);
                }
            }
    }

    @Override
    public void saveState(Bundle bundle) {
        // do nothing for this handler
    }
}
