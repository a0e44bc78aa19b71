/*
 * Ties the task list fragment to its data and gestures. A loader started through initLoader feeds
 * cursors to the anonymous CursorListLoader. That loader swaps each cursor into the sectioned
 * adapter that wraps the task adapter, and a reported requery makes the fragment reload. The
 * constructor adds the needed columns to the shared query and builds TaskListCallbacks, whose
 * TaskActionHandler runs multi-select actions over the same adapter, query and fragment. Item
 * clicks open the details screen, and search text goes to the task adapter. A swipe deletes a task
 * only when its direction matches the layout direction.
 */
package com.garrobex.tasks.ui.list;

import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.widget.BaseAdapter;

import com.garrobex.common.filter.CursorFilter;
import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.common.ui.flag.NotFlagged;
import com.garrobex.common.ui.list.BbListFragment;
import com.garrobex.common.ui.list.CursorListLoader;
import com.garrobex.common.ui.list.ListCursorAdapter;
import com.garrobex.common.ui.list.ListFragmentDelegate;
import com.garrobex.common.ui.list.ListFragmentHost;
import com.garrobex.common.ui.list.SectionedListAdapter;
import com.garrobex.common.ui.list.SelectionCallback;
import com.garrobex.common.ui.list.swipe.SwipeItem;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.swipe.SwipeEventListener;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.provider.ListItemContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.Analytics;
import com.garrobex.tasks.helpers.TaskDeleter;
import com.garrobex.tasks.ui.details.TaskDetailsActivity;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.list.TextCallback;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.tasksnotes.ui.util.WeakLoaderCallbacks;

/**
 * This class holds the main list fragments delegates.
 */
class TaskListController implements ListFragmentDelegate, SwipeEventListener, TextCallback {

    /**
     * Static, so one holder is shared by every controller; initLoader points it at this
     * controller's cursorListener, and restartLoader reuses whatever listener was set last.
     */
    private static final WeakLoaderCallbacks<Cursor> loaderCallbacks = new WeakLoaderCallbacks<>();
    private final TasksListAdapter taskAdapter;
    private final SectionedListAdapter sectionAdapter;
    private final CursorListLoader cursorListener;
    private final Context mContext;
    private final BbListFragment fragment;
    private final TaskQueryManager taskQuery;
    private final TaskListCallbacks listCallbacks;

    public TaskListController(final Context context, final TaskQueryManager query, final BbListFragment listFragment) {
        Preconditions.requireNonNullWithMessage(context, "context can't be null");
        Preconditions.requireNonNullWithMessage(query, "query can't be null");
        Preconditions.requireNonNullWithMessage(listFragment, "fragment can't be null");
        mContext = context;
        taskQuery = query;
        taskAdapter = new TasksListAdapter(context);
        // Wraps taskAdapter, so taskAdapter must be built first; cursors from the loader go to
        // this wrapper, not directly to taskAdapter.
        sectionAdapter = new SectionedListAdapter(mContext, R.layout.tasks_list_item_section, taskAdapter, new NotFlagged());
        fragment = listFragment;
        // startLoading is left empty; loads are started through initLoader and restartLoader
        // below, and a requery reason is handed to the fragment to reload.
        cursorListener = new CursorListLoader(context, query) {
            @Override
            protected void startLoading() {
            }

            @Override
            protected void requery(final String reason) {
                fragment.reloadWithReason(reason);
            }

            @Override
            protected void swapCursor(final Cursor cursor) {
                sectionAdapter.swapCursor(cursor);
            }
        };

        // Runs in the constructor, so the extra columns are on the query before initLoader can
        // start a load for this controller.
        initProjections();

        TaskDeleter.refreshDeleteDialog(taskAdapter, fragment.getFragmentManager(), taskQuery, context);

        // Shares this controller's adapter, query and fragment, so multi-select deletes and swipe
        // deletes act on the same adapter and query.
        listCallbacks = new TaskListCallbacks(mContext, taskQuery, taskAdapter, fragment);
    }

    /**
     * Initialize the query projections
     */
    private void initProjections() {
        // The default contract columns are added first, then the date, recurrence and tag columns
        // named by string.
        taskQuery.addProjections(ListItemContract.Columns.DEFAULT_PROJECTION);
        taskQuery.addProjection("completed_date");
        taskQuery.addProjection("utc_due_date");
        taskQuery.addProjection("reminder_date");
        taskQuery.addProjection("creation_date");
        taskQuery.addProjection("rrule");
        taskQuery.addProjection("rrule_start_date");
        taskQuery.addProjection("dead_occur");
        taskQuery.addProjection("tags");
    }

    @Override
    public void onItemClicked(final Object cursor) {
        // Open the task for further editing
        TaskNotesUtils.editCursorItem(cursor, mContext, TaskDetailsActivity.class);
    }

    @Override
    public void onItemLongClicked(final Object cursor) {
        // Do nothing
    }

    /**
     * Initialize this fragment's loader with the current loader callbacks.
     *
     * @param loaderManager the loader manager.
     * @param id            the id of the loader.
     */
    @Override
    public void initLoader(final LoaderManager loaderManager, final int id) {
        // Set before the loader starts so that results reach this controller's cursorListener; the
        // loaderManager argument is not used, and the fragment is passed to LoaderManagerWrapper
        // instead.
        loaderCallbacks.setCallbacks(cursorListener);
        LoaderManagerWrapper.initFragmentLoader(fragment, id, Bundle.EMPTY, loaderCallbacks);
    }

    /**
     * Restart this fragment's loader.
     *
     * @param loaderManager the loader manager.
     * @param id            the id of the loader.
     */
    @Override
    public void restartLoader(final LoaderManager loaderManager, final int id) {
        // Does not reset the callbacks; it depends on initLoader having set them, otherwise
        // results go to whatever listener the static holder last held.
        LoaderManagerWrapper.restartFragmentLoader(fragment, id, Bundle.EMPTY, loaderCallbacks);
    }

    @Override
    public void startData(final LoaderManager loaderManager, final int id) {
        // do nothing
    }

    @Override
    public void stopData(final LoaderManager loaderManager, final int id) {
        // do nothing
    }

    @Override
    public ListFragmentHost.LayoutType getLayoutType() {
        return ListFragmentHost.LayoutType.STICKY_LIST;
    }

    @Override
    public BaseAdapter getAdapter() {
        // The plain task adapter is returned here, while getAdapter2 returns the sectioned wrapper
        // that receives the cursors.
        return taskAdapter;
    }

    public CursorListLoader getCursorListener() {
        return cursorListener;
    }

    @Override
    public SwipeLayout.SwipeStatus getSwipeStatus(final Object item) {
        return null;
    }

    @Override
    public void showActionMenu(final Menu menu, final Bundle bundle, final MenuItemDetails.DetailsHandler detailsHandler) {

    }

    @Override
    public void setSelectionMode(final boolean selectionEnabled) {
        // do nothing
    }

    @Override
    public SelectionCallback getSelectionCallback() {
        return listCallbacks;
    }

    public TaskActionHandler getController() {
        return listCallbacks.getController();
    }

    @Override
    public void setItemExpanded(final Object item, final boolean isSwiped) {
        // Do nothing
    }

    @Override
    public void onText(final String text) {
        // Search text is passed only to the task adapter; the query itself is not changed here.
        taskAdapter.setSearchText(text);
    }

    @Override
    public void onItemShown(final SwipeItem swipeItem, final Object o) {
        // Do nothing
    }

    @Override
    public void onSwipedStart(final SwipeItem swipeItem, final Object o) {
        // In a left-to-right layout only the start swipe deletes, while onSwipedEnd covers
        // right-to-left, so each layout has exactly one delete direction; analytics records true
        // for this one.
        if (!TaskNotesUtils.isRtl(mContext)) {
            Analytics.trackSwipeToDelete(true);
            TaskDeleter.deleteTaskFromCursor(taskAdapter, taskQuery, o, mContext, fragment.getFragmentManager());
        }
    }

    @Override
    public void onSwipedEnd(final SwipeItem swipeItem, final Object o) {
        // Mirror of onSwipedStart: in right-to-left layouts the end swipe deletes and analytics
        // records false.
        if (TaskNotesUtils.isRtl(mContext)) {
            Analytics.trackSwipeToDelete(false);
            TaskDeleter.deleteTaskFromCursor(taskAdapter, taskQuery, o, mContext, fragment.getFragmentManager());
        }
    }

    @Override
    public void onUndoShown(final SwipeItem swipeItem, final Object o) {
        // Do nothing
    }

    @Override
    public void onItemUndone(final SwipeItem swipeItem, final Object o) {
        // Do nothing
    }

    @Override
    public void onItemDismissed(final Object o) {
        // Do nothing
    }

    @Override
    public void onItemRestored(final Object o) {
        // Do nothing
    }

    @Override
    public ListCursorAdapter getAdapter2() {
        return sectionAdapter;
    }

    @Override
    public CursorFilter<Cursor> getPrimaryCursorLoader() {
        // The cursor's contents are ignored: the filter matches every row in left-to-right layouts
        // and none in right-to-left ones. matches casts its argument to Cursor.
        return new CursorFilter() {
            @Override
            public boolean matches(final Object o) {
                return accept((Cursor) o);
            }

            public boolean accept(final Cursor cursor) {
                //if not rtl then accept
                return !TaskNotesUtils.isRtl(mContext);
            }
        };
    }

    @Override
    public CursorFilter<Cursor> getSecondaryCursorLoader() {
        // The reverse of the primary filter: every row matches only in right-to-left layouts, so
        // exactly one of the two matches at a time.
        return new CursorFilter() {
            @Override
            public boolean matches(final Object o) {
                return accept((Cursor) o);
            }

            public boolean accept(final Cursor cursor) {
                //if rtl then accept
                return TaskNotesUtils.isRtl(mContext);
            }
        };
    }

    @Override
    public CursorFilter<Cursor> getTertiaryCursorLoader() {
        return new CursorFilter() {
            @Override
            public boolean matches(final Object o) {
                return accept((Cursor) o);
            }

            public boolean accept(final Cursor cursor) {
                // The tertiary filter never matches any row.
                return false;
            }
        };
    }

    public void onSaveInstanceState(final Bundle outstate) {
        // Selection state is saved and restored through listCallbacks, which forwards to its
        // TaskActionHandler.
        listCallbacks.onSaveInstanceState(outstate);
    }

    public void onRestoreInstanceState(final Bundle saved) {
        listCallbacks.onRestoreInstanceState(saved);
    }

    public TasksListAdapter getTaskAdapter() {
        return taskAdapter;
    }
}
