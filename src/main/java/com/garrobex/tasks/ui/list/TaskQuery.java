package com.garrobex.tasks.ui.list;

import android.net.Uri;

import com.garrobex.common.content.SelectionBuilder;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

import java.util.Locale;

/**
 * Content query for tasks and notes.
 */
public class TaskQuery extends TaskQueryManager {
    /**
     * Filter codes, used only by applyFilter.
     */
    private static final int FILTER_UPDATE_HIDE = 0;
    private static final int FILTER_UPDATE_SHOW = 1;
    private static final int FILTER_UPDATE_ALL = 2;
    private static final int FILTER_UPDATE_ONLY = 3;
    private static final int FILTER_UPDATE_REMOVE = 4;

    /**
     * The single completion clause this query has added. It is always removed before a new one is
     * added, so at most one is active.
     */
    private SelectionBuilder.Clause currentSelection = null;
    private boolean hideCompleted = false;
    private boolean showCompletedOnly = false;

    /**
     * Creates a query for the searching all tasks.
     *
     * @param contentUri The URI of the tasks content provider.
     * @param queryUri   The URI used to create the CursorLoader.
     */
    public TaskQuery(final Uri contentUri, final Uri queryUri) {
        super(contentUri, queryUri);
    }

    /**
     * Creates a copy of the given query. Use {@link #createLoaderQuery(TaskQuery)} from outside.
     *
     * @param query The query to copy.
     */
    private TaskQuery(final TaskQuery query) {
        // copyState copies the flags and shares the same Clause object; the clause is not cloned.
        super(query);
        copyState(query);
    }

    private void copyState(final TaskQuery source) {
        this.currentSelection = source.currentSelection;
        this.hideCompleted = source.hideCompleted;
        this.showCompletedOnly = source.showCompletedOnly;
    }

    /**
     * Return the flag indicating whether or not the tasks list is filtering out completed tasks.
     *
     * @return {@code true} if filtering out completed tasks, {@code false} otherwise.
     */
    public boolean isHideCompleted() {
        return hideCompleted;
    }

    /**
     * Filter out all completed tasks.
     */
    public void hideCompleted() {
        applyFilter(FILTER_UPDATE_HIDE);
    }

    /**
     * Query containing all incomplete and completed tasks/notes.
     */
    public void showCompleted() {
        applyFilter(FILTER_UPDATE_SHOW);
    }

    /**
     * Sets the completed-only flag and filters out completed tasks/notes.
     */
    public void showCompletedOnly() {
        applyFilter(FILTER_UPDATE_ONLY);
    }

    /**
     * Query with no filtering applied.
     */
    public void showAllTasks() {
        applyFilter(FILTER_UPDATE_REMOVE);
    }

    /**
     * Creates a {@link SelectionBuilder.Clause} for a loader selecting the completed tasks.
     *
     * @param query The task query to create the query for.
     * @return The {@link SelectionBuilder.Clause} to be passed to a loader.
     */
    public static SelectionBuilder.Clause createLoaderQuery(final TaskQuery query) {
        // Throws with this message when query is null.
        Preconditions.requireNonNullWithMessage(query, "Query manager must not be null.");

        final TaskQuery loaderQuery = new TaskQuery(query);
        // FILTER_UPDATE_ALL always refreshes the copy. It drops the copy's clause and adds
        // complete==1, so the result selects completed items whatever the source's flags are. The
        // source's flag fields are not changed.
        loaderQuery.applyFilter(FILTER_UPDATE_ALL);

        return new SelectionBuilder.Clause(loaderQuery.getSelection(), loaderQuery.getSelectionArgs());
    }

    /**
     * Update the query and re-run it.
     *
     * @param filter Update how the query displays completed tasks.
     */
    private void applyFilter(final int filter) {
        // A refresh happens only when the visible result can change. Any unknown code changes
        // nothing and commits nothing.
        boolean needsRefresh = false;
        switch (filter) {

            case FILTER_UPDATE_HIDE:
                // Example: with both flags false, hiding adds complete!=1. If completed-only is
                // already on, only the flag is set and no refresh happens.
                if (!hideCompleted && !showCompletedOnly) {
                    needsRefresh = true;
                }
                hideCompleted = true;
                break;
            case FILTER_UPDATE_SHOW:
                // Refreshes whenever completed-only is off, even if nothing was hidden. The clause
                // is removed and none is added.
                if (!showCompletedOnly) {
                    needsRefresh = true;
                }
                hideCompleted = false;
                break;
            case FILTER_UPDATE_ALL:
                showCompletedOnly = false;
                hideCompleted = false;
                needsRefresh = true;
                break;
            case FILTER_UPDATE_ONLY:
                // Adds the same complete!=1 clause as hiding when it refreshes.
                if (!hideCompleted && !showCompletedOnly) {
                    needsRefresh = true;
                }
                showCompletedOnly = true;
                break;
            case FILTER_UPDATE_REMOVE:
                // Refreshes only when completed-only is on and hiding is off. No clause is added,
                // so the earlier one is simply removed.
                if (showCompletedOnly && !hideCompleted) {
                    needsRefresh = true;
                }
                showCompletedOnly = false;
                break;
            default:
                break;
        }

        if (needsRefresh) {
            if (currentSelection != null) {
                removeCriterion(currentSelection);
            }

            // Display only completed tasks or only incomplete tasks.
            if (filter == FILTER_UPDATE_HIDE || filter == FILTER_UPDATE_ONLY) {
                // Locale.US keeps the formatted SQL text independent of the device locale. The
                // value "1" is bound as the ? argument.
                final String activitySelection = String.format(Locale.US, "%s!=?", "complete");
                currentSelection = new SelectionBuilder.Clause(activitySelection,
                        new String[]{String.valueOf(1)});
                addCriterion(currentSelection);
            } else if (filter == FILTER_UPDATE_ALL) {
                final String activitySelection = String.format(Locale.US, "%s==?", "complete");
                currentSelection = new SelectionBuilder.Clause(activitySelection,
                        new String[]{String.valueOf(1)});
                addCriterion(currentSelection);
            }
            // Committed only when a refresh is needed, so calls that change nothing do not re-run
            // the query.
            commitCriteria();
        }
    }
}
