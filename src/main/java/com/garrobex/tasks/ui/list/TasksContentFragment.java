/*
 * Hosts the task list: it creates the TaskQuery, builds a BbListFragment with its
 * TaskListController, and puts a sort spinner in the action bar. createListController must run
 * before restoreState, which needs taskQuery to build the sort model and controller.
 * createContentView then adds the list fragment on a fresh start and sets up the action bar. The
 * list fragment's id is saved and reused as its fragment tag, so after re-creation the same
 * fragment is found again and receives this controller through createDelegate. Profile changes
 * update the spinner title, and the hide-completed flag of the query survives re-creation.
 */
package com.garrobex.tasks.ui.list;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.list.BbListFragment;
import com.garrobex.common.ui.list.CursorListLoader;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.data.query.QueryContent;
import com.garrobex.provider.ListItemContent;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.TaskDeleter;
import com.garrobex.tasks.ui.sortorder.TaskSortOrder;
import com.garrobex.tasksnotes.ui.emptyview.EmptyStateView;
import com.garrobex.tasksnotes.ui.emptyview.RecyclerAdapterDataSource;
import com.garrobex.tasksnotes.ui.sort.SortOrderModel;
import com.garrobex.tasksnotes.ui.sort.SortSpinnerAdapter;
import com.garrobex.tasksnotes.ui.list.MainContentFragment;
import com.garrobex.tasksnotes.ui.list.MultiSelectHandler;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.util.ProfileEntry;
import com.garrobex.tasksnotes.ui.util.ProfileManager;
import com.garrobex.tasksnotes.ui.util.TelemetryUtils;

/**
 * Fragment that provides the list of tasks.
 */
public class TasksContentFragment extends MainContentFragment implements ProfileManager.ProfileListener {
    private static final String TAG = "TasksContentFragment";
    private static final String SPINNER_TITLE = "tasks_content_fragment.spinner_title";
    private static final String IS_HIDING_COMPLETED = "tasks_content_fragment.hide_completed";

    private TaskQuery taskQuery;

    private String spinnerTitle;
    private TaskListController listController2;

    private SortOrderModel sortOptions;

    private BbListFragment listFragment;
    private int listId;

    public TasksContentFragment() {
        super();
        setHasOptionsMenu(true);
        // Registered in the constructor and removed only in onDestroy, so onProfileChanged can
        // arrive while no activity or action bar is available; setTitle allows for that.
        ProfileManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProfileManager.getInstance().removeListener(this);
    }

    @Override
    protected TaskQueryManager createListController() {
        // The content URI carries filterColumn=primary_text and getHeaders=true as query
        // parameters; the query URI is QueryContent.CONTENT_URI.
        taskQuery = new TaskQuery(ListItemContent.CONTENT_URI.buildUpon()
                .appendQueryParameter("filterColumn", "primary_text")
                .appendQueryParameter("getHeaders", String.valueOf(true)).build(), QueryContent.CONTENT_URI);

        return taskQuery;
    }

    @Override
    protected void setEmptyStateView(final EmptyStateView emptyView) {
        emptyView.setStateMessage(1, R.string.task_no_results);
        emptyView.setStateMessage(2, R.string.task_no_results_in_account);
        emptyView.setStateMessage(3, R.string.task_no_content);
    }

    @Override
    public void restoreState(final Bundle instanceState, final Context context) {
        // On re-creation the fragment is looked up by the tag String.valueOf(listId), the same tag
        // used when it was added in createContentView; for example a saved id of 7 finds the tag
        // "7". On a fresh start a new fragment supplies its own unique id.
        if (instanceState != null) {
            listId = instanceState.getInt("f_main_list");
            listFragment = (BbListFragment) getFragmentManager().findFragmentByTag(String.valueOf(listId));
        } else {
            listFragment = new BbListFragment();
            listId = listFragment.getUniqueId();
        }

        listFragment.setDividersEnabled(false);
        // taskQuery must already exist here; TaskListController rejects a null query in its
        // constructor.
        sortOptions = new TaskSortOrder(context, taskQuery);
        listController2 = new TaskListController(context, taskQuery, listFragment);
        // Selection restore runs even when instanceState is null, on a fresh start.
        listController2.onRestoreInstanceState(instanceState);

        // The controller receives search text through onText.
        searchListeners.addListener(listController2);

        listFragment.setItemClickable(false);
        listFragment.setMultiChoiceEnabled(true);

        // The superclass restore runs last, after the list fragment and controller are ready.
        super.restoreState(instanceState, context);
    }

    @Override
    public void saveMultiSelectState(Bundle outstate) {
        super.saveMultiSelectState(outstate);
        // Saved under the same key that restoreState reads, so the tag lookup finds the list
        // fragment again.
        outstate.putInt("f_main_list", listId);
        listController2.onSaveInstanceState(outstate);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (spinnerTitle != null) {
            outState.putString(SPINNER_TITLE, spinnerTitle);
        }
        // Only the hide-completed flag is saved; createContentView reapplies it to the query
        // through setHideCompleted.
        outState.putBoolean(IS_HIDING_COMPLETED, taskQuery.isHideCompleted());
    }

    @Override
    public CursorListLoader getListLoader() {
        return listController2.getCursorListener();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        final LinearLayout content = (LinearLayout) inflater.inflate(R.layout.fragment_tasks_content, container, false);
        // The quick entry bar hears the search text too, as its suggested subject.
        searchListeners.addListener((TasksQuickEntryView) content.findViewById(R.id.tasks_quick_entry));

        // See if our saved instance state has settings that need to be restored.
        if (savedInstanceState != null) {
            // Read before setupActionBar, so the restored title is applied when the spinner
            // adapter is built.
            if (savedInstanceState.containsKey(SPINNER_TITLE)) {
                spinnerTitle = savedInstanceState.getString(SPINNER_TITLE);
            }
            if (savedInstanceState.containsKey(IS_HIDING_COMPLETED)) {
                setHideCompleted(savedInstanceState.getBoolean(IS_HIDING_COMPLETED));
            }
        }

        // The list fragment is added only on a fresh start; after re-creation the fragment manager
        // already holds it under its tag.
        if (savedInstanceState == null) {
            if (listFragment != null) {
                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.list_container, listFragment, String.valueOf(listId));
                transaction.commit();
            } else {
                Logger.d(TAG, "ListFragment is null.");
            }
        }

        setupActionBar();

        return content;
    }

    private void setupActionBar() {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_sort_view);
            // The sort spinner lives in a custom action bar view; nothing here runs if the
            // activity has no support action bar.
            actionBar.setBackgroundDrawable(new ColorDrawable(ThemeUtils.getBackgroundColourPrimary(getActivity())));

            final Spinner spin = (Spinner) actionBar.getCustomView().findViewById(R.id.sort_options_spinner);
            final SortSpinnerAdapter sortAdapter = new SortSpinnerAdapter(getActivity(), R.string.app_name, sortOptions, taskQuery);

            if (spinnerTitle != null) {
                sortAdapter.setTitle(spinnerTitle);
            }
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(sortAdapter);
            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // changed must be computed before setSelectedIndex, since afterwards the two
                    // indexes always match. The setSelection call below selects the current index,
                    // so a callback from it logs nothing.
                    final boolean changed = position != sortOptions.getSelectedIndex();
                    sortOptions.setSelectedIndex(position);
                    if (changed) {
                        TelemetryUtils.logSortSelected(sortOptions.getSelectedName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spin.setSelection(sortOptions.getSelectedIndex());
        }
    }

    /**
     * Returns null when there is no activity, no action bar, or setupActionBar has not yet
     * installed the custom view.
     */
    private SortSpinnerAdapter getSortAdapter() {
        // getActivity is null while the fragment is detached, and profile callbacks can arrive
        // then.
        if (getActivity() == null) {
            return null;
        }
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null && actionBar.getCustomView() != null) {
            final Spinner spin = (Spinner) actionBar.getCustomView().findViewById(R.id.sort_options_spinner);
            return (SortSpinnerAdapter) spin.getAdapter();
        }

        return null;
    }

    @Override
    public void onProfileChanged(ProfileEntry profile) {
        setTitle(profile.displayName);
    }

    private void setTitle(final String title) {
        // The title is stored even when no adapter is found, so setupActionBar can apply it later;
        // a null title falls back to the app name on the adapter.
        spinnerTitle = title;
        final SortSpinnerAdapter sortAdapter = getSortAdapter();
        if (sortAdapter != null) {
            if (title != null) {
                sortAdapter.setTitle(title);
            } else {
                sortAdapter.setTitle(R.string.app_name);
            }
        }
    }

    @Override
    protected EmptyStateView.EmptyDataSource createSearchFilter() {
        // Empty-state checks use the sectioned adapter that receives the loader's cursors.
        return new RecyclerAdapterDataSource(listController2.getAdapter2());
    }

    @Override
    protected View getSearchContainer() {
        return getView().findViewById(R.id.list_container);
    }

    @Override
    public Delegate createDelegate(final int tag) {
        // Only the list fragment created in restoreState, identified by listId, gets the
        // controller; any other tag gets null.
        if (tag == listId) {
            return listController2;
        } else {
            return null;
        }
    }

    @Override
    protected int getSearchHint() {
        return R.string.search_hint;
    }

    @Override
    public MultiSelectHandler getSelectionManager() {
        return listController2.getController();
    }

    /**
     * Hides completed tasks when {@code true}, shows them otherwise.
     */
    public void setHideCompleted(final boolean hideCompleted) {
        // Routes to the query's filter methods; TaskQuery decides whether the query is rebuilt.
        if (hideCompleted) {
            taskQuery.hideCompleted();
        } else {
            taskQuery.showCompleted();
        }
    }

    /**
     * Deletes the completed tasks.
     */
    public void confirmDelete() {
        TaskDeleter.deleteCompletedTasks(getActivity(), taskQuery);
    }

    /**
     * Checks if any tasks are selected.
     *
     * @return {@code true} if some tasks are selected, {@code false} otherwise.
     */
    public boolean hasSelectedItems() {
        // Reads the task adapter's selected holders, not the selection kept by the
        // TaskActionHandler.
        return listController2.getTaskAdapter().getSelectedHolders().size() > 0;
    }

    /**
     * Clear the selected items
     */
    public void clearSelection() {
        // Empties only the adapter's selected holders; the TaskActionHandler's selection and the
        // fragment's selection are not touched here.
        listController2.getTaskAdapter().getSelectedHolders().clear();
    }
}
