/*
 * Hosts a list whose layout, adapter, click handling and selection rules come from a
 * ListFragmentHost delegate, and runs a contextual action mode for selecting rows. A long click
 * creates a SelectionController, which uses the support or the framework action mode depending on
 * the activity, starts it and checks the row. In multi-select mode, later clicks toggle items
 * through a MenuServiceCab callback instead of reaching the delegate. Checked positions live in
 * selectedPositions; they are saved with the instance state and re-checked by a delayed restore in
 * onResume. While a mode is active, an adapter observer re-checks the rows that match the
 * callback's selected items whenever the data changes. Ending the mode clears the checks, resets
 * the callback and empties the saved positions.
 */
package com.garrobex.common.ui.list;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.delegate.DelegateHost;
import com.garrobex.common.ui.swipe.SwipeEventListener;
import com.garrobex.common.ui.swipe.UndoTouchListener;
import com.garrobex.common.ui.util.ToggleListener;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Primary list class.
 */
public class ListFragment extends DelegateHost<ListFragmentHost> {

    /**
     * Assigned in inflateLayout from the list_entities view, so it is null until onCreateView
     * inflates; the listeners, runnables and observer methods below all dereference it.
     */
    protected ListView listView;

    private final static String LOG = "ListFragment";
    private final static String SAVE_SELECTED_ITEMS = "selected_items";
    private final static String SAVE_MULTISELECTMODE = "msmode";
    private int pendingPosition = -1;
    /**
     * Assigned only from saved state in onCreateView; it picks the list's choice mode and decides
     * whether clicks toggle items and whether a long click may add to an already active selection.
     */
    private boolean multiSelectMode;
    /**
     * Runs the delayed finish and restore runnables and the observer's deferred work, all on the
     * thread that created the fragment.
     */
    private final Handler mHandler = new Handler();
    /**
     * Built lazily and reused, so repeated scheduleFinish calls post the same instance again
     * rather than new ones.
     */
    private Runnable finishRunnable;
    private Runnable restoreRunnable;//To restore the selection after configuration change
    /**
     * Non-null exactly while registered with the adapter, which keeps registration from happening
     * twice.
     */
    private DataSetObserver dataObserver;
    private SwipeEventListener touchCallback;
    /**
     * Created lazily on the first long click or restore and reused after that; only the finish
     * runnable sets it back to null, so the next selection builds a fresh controller.
     */
    private SelectionController activeSelection;
    /**
     * Replaced from the saved bundle in onCreateView, which is why onResume checks it for null
     * before use.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // When the activity is gone or finishing, nothing is inflated and the method returns null.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Configuration configuration = container.getContext().getResources().getConfiguration();
            // The layout direction only matters for TREEHSCROLL, where right-to-left falls back to
            // the plain tree layout.
            int layoutId = getLayoutResId(getDelegate().getLayoutType(), configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
            view = inflateLayout(inflater, container, layoutId);
            listView.setOnItemClickListener(new ClickListener());
            listView.setOnItemLongClickListener(new LongClickListener());
            if (savedInstanceState != null) {
                multiSelectMode = savedInstanceState.getBoolean(SAVE_MULTISELECTMODE, false);
                selectedPositions = savedInstanceState.getIntegerArrayList(SAVE_SELECTED_ITEMS);
            }
            // Without multi-select, single choice mode lets only one row stay checked at a time.
            listView.setChoiceMode(multiSelectMode ? ListView.CHOICE_MODE_MULTIPLE :
                    ListView.CHOICE_MODE_SINGLE);
            // When a swipe callback is set, only the undo touch listener is installed and the
            // adapter is not set here; otherwise the delegate's adapter is attached directly.
            if (touchCallback != null) {
                UndoTouchListener listener = new UndoTouchListener(listView, getDelegate(), touchCallback);
                listView.setOnTouchListener(listener);
            } else {
                listView.setAdapter(getDelegate().getAdapter());
            }
            onListViewReady(listView);
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping queues a finish that ends any action mode 150 ms later, unless the activity is
        // finishing by then.
        scheduleFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restore is scheduled only when positions were saved, so a fresh fragment does not
        // start an empty action mode.
        if (selectedPositions != null && selectedPositions.size() > 0) {
            scheduleRestore();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_MULTISELECTMODE, multiSelectMode);
        outState.putIntegerArrayList(SAVE_SELECTED_ITEMS, selectedPositions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && ! getActivity().isFinishing()) {
            // The delegate's loader starts only while the activity is live, using this fragment's
            // unique id as the loader id.
            getDelegate().initLoader(getLoaderManager(), getUniqueId());
        }
    }

    /**
     * Subclasses can override this to receive additional setup notifications
     * from the fragment once the list view has been initialized.
     *
     * @param view the listView
     */
    public void onListViewReady(ListView view) {

    }

    /**
     * Retrieve the layout id for this fragments main view.
     *
     * @param layoutType    the delegate implementation specified type.
     * @param isRtl         whether the layout direction is right-to-left.
     * @return              a layout id that can be inflated.
     */
    private int getLayoutResId(ListFragmentHost.LayoutType layoutType, boolean isRtl) {
        // BB_STICKY_LIST has no case of its own and gets the plain list layout through default.
        // For example, TREEHSCROLL with isRtl true returns the tree layout, and with isRtl false
        // the horizontally scrolling tree layout.
        switch (layoutType) {
            case LIST:
                return R.layout.commonui_fragment_list;

            case GRID:
                return R.layout.commonui_fragment_grid;

            case STICKY_LIST:
                return R.layout.commonui_fragment_sticky_list;

            case TREE:
                return R.layout.commonui_fragment_tree;

            case TREEHSCROLL:
                return isRtl ? R.layout.commonui_fragment_tree :
                        R.layout.commonui_fragment_tree_hscroll;

            default:
                return R.layout.commonui_fragment_list;
        }
    }

    /**
     * Inflate the layout for the list.
     *
     * @param inflater  the inflater.
     * @param container the view container.
     * @param layoutId  the layout id.
     * @return          the inflated view.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // The inflated layout must contain a ListView with id list_entities and a TextView with id
        // txt_empty; attachToRoot is false because the fragment manager adds the returned view.
        View view = inflater.inflate(layoutId, container, false);
        listView = (ListView) view.findViewById(R.id.list_entities);
        TextView emptyTextview = ((TextView) view.findViewById(R.id.txt_empty));
        listView.setEmptyView(emptyTextview);
        return view;
    }

    /**
     * After a short delay, finishes the active selection or, if there is none,
     * clears the checked items of the list.
     */
    protected void scheduleFinish() {
        if (finishRunnable == null) {
            finishRunnable = new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // The check runs when the post fires, not when it is scheduled, because the
                    // activity may start finishing during the 150 ms delay.
                    if (activity != null && !activity.isFinishing()) {
                        if (activeSelection != null) {
                            // finish ends the action mode, whose destroy callback runs
                            // endSelection. The controller is then dropped, so the next selection
                            // gets a new one with a freshly fetched callback.
                            activeSelection.finish();
                            activeSelection = null;
                        } else {
                            // With no controller there is no mode to end, so only the list's
                            // checked rows are cleared.
                            ListFragment.this.clearSelection();
                        }
                    }
                }
            };
        }
        // The 150 ms delay applies to every caller: clicks, toggles that empty the selection, menu
        // handling and onStop.
        mHandler.postDelayed(finishRunnable, 150L);
    }

    /**
     * Restore the saved selection after the view has been recreated.
     */
    protected void scheduleRestore() {
        if (restoreRunnable == null) {
            restoreRunnable = new Runnable() {
                @Override
                public void run() {
                    // Positions are matched against the current adapter; a position whose item is
                    // now null is skipped without creating a controller.
                    for (int position : selectedPositions) {
                        Object item = listView.getItemAtPosition(position);
                        if (item != null) {
                            // A controller is created only once some saved position still resolves
                            // to an item.
                            if (activeSelection == null) {
                                activeSelection = createSelection(getActivity());
                                attachMenuListener();
                            }
                            // The row is checked only when the delegate's callback accepts the
                            // item.
                            if (activeSelection.canSelect(position, item)) {
                                listView.setItemChecked(position, true);
                            }

                        }
                    }
                    if (activeSelection != null) {
                        // The mode starts only if at least one row was actually checked, so an
                        // all-rejected restore leaves no empty mode open.
                        if (listView.getCheckedItemCount() > 0) {
                            activeSelection.start();
                        }
                    }
                }
            };
        }
        mHandler.postDelayed(restoreRunnable, 150L);
    }

    private void clearSelection() {
        listView.clearChoices();
        // invalidateViews makes the visible rows redraw without their checked state.
        listView.invalidateViews();
    }

    /**
     * After any menu item's details are handled, a finish is requested; the handler returns false,
     * so it does not claim the event as consumed.
     */
    private void attachMenuListener() {
        if (activeSelection.selectionCallback instanceof MenuServiceCab) {
            MenuServiceCab provider = (MenuServiceCab) activeSelection.selectionCallback;
            MenuItemDetails.DetailsHandler callback = new MenuItemDetails.DetailsHandler() {
                @Override
                public boolean handle(MenuItemDetails details) {
                    activeSelection.requestFinish();
                    return false;
                }
            };
            provider.addMenuItemDetails(callback);
        }
    }

    /**
     * Uses the support-library controller when the activity is an AppCompatActivity, and
     * the framework action mode otherwise.
     */
    private SelectionController createSelection(Activity activity) {
        if (activity instanceof android.support.v7.app.AppCompatActivity) {
            return new SupportActionModeSelection((android.support.v7.app.AppCompatActivity) activity);
        }
        return new ActionModeSelection(activity);
    }

    /**
     * Starts or extends a selection on long press and records the checked position.
     */
    protected class LongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> l, View v,
                                       int position, long rowId) {
            Object selected = l.getItemAtPosition(position);
            if (activeSelection == null) {
                activeSelection = createSelection(getActivity());
                attachMenuListener();
            }
            boolean canSelect = activeSelection.canSelect(position, selected);
            // A selectable item is taken when in multi-select mode or when no mode is active yet.
            // For example, in single mode with a mode already open, the long click returns false
            // and the selection is left unchanged.
            if (canSelect && (multiSelectMode || !activeSelection.isActive())) {
                // An open mode is refreshed so its menu and title reflect the new item; otherwise
                // a new mode is started.
                if (activeSelection.isActive()) {
                    activeSelection.refresh();
                } else {
                    activeSelection.start();
                }
                listView.setItemChecked(position, true);
                selectedPositions.add(position);
                if (selected != null) {
                    getDelegate().onItemLongClicked(selected);
                }
                Activity activity = getActivity();
                // onToggle(false) tells a listening activity that a selection began; endSelection
                // later sends true.
                if (activity instanceof ToggleListener) {
                    ((ToggleListener) activity).onToggle(false);
                }
                return true;
            }
            return false;//Long click event not consumed.
        }

    }

    protected class ClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object selected = parent.getItemAtPosition(position);
            if (selected != null) {
                boolean handled = false;
                // Toggling happens only in multi-select mode with an open mode, and only succeeds
                // when the callback is a MenuServiceCab.
                if (multiSelectMode) {
                    if (activeSelection != null) {
                        if (activeSelection.isActive()) {
                            handled = activeSelection.toggleItem(selected);
                        }
                    }
                }
                if (!handled) {
                    // An unhandled click goes to the delegate and also schedules a finish, ending
                    // any selection in progress.
                    getDelegate().onItemClicked(selected);
                    scheduleFinish();
                } else {
                    if (selectedPositions.contains(position)) {
                        // Integer.valueOf makes this remove the value rather than the index. For
                        // example, with [1, 3] and position 3, the value 3 is removed, whereas
                        // remove(3) would look for index 3 and be out of range.
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        selectedPositions.add(position);
                    }
                }
            }
        }

    }

    /**
     * Shared selection logic over an action mode; subclasses supply the mode's lifecycle and
     * report it back through onEnded.
     */
    protected abstract class SelectionController {

        protected SelectionCallback selectionCallback;

        SelectionController() {
            // The callback is fetched once per controller, so a new callback takes effect only
            // after activeSelection is reset.
            selectionCallback = getDelegate().getSelectionCallback();
        }

        abstract void start();

        abstract void refresh();

        /**
         * Finish the currently active selections.
         */
        abstract void finish();

        /**
         * Is the selection in progress.
         *
         * @return if the selection is in progress.
         */
        abstract boolean isActive();

        /**
         * The current part of selection is completed.
         */
        abstract void onEnded();

        /**
         * If we can perform a selection for the given item.
         *
         * @param position the position
         * @param item     the item
         * @return true if the item can be selected.
         */
        boolean canSelect(int position, Object item) {
            return selectionCallback.isSelectable(item);
        }

        protected boolean onActionModeCreated(Menu menu) {
            // Tells a list implementing SelectionCallbacks that selection has begun; returning
            // true lets the mode be created.
            setListSelectable(true);
            return true;
        }

        /**
         * Returns true only for a MenuServiceCab callback, which tells the click listener to
         * update selectedPositions instead of calling the delegate.
         */
        protected boolean toggleItem(Object item) {
            if (selectionCallback instanceof MenuServiceCab) {
                MenuServiceCab provider = (MenuServiceCab) selectionCallback;
                if (provider.contains(item)) {
                    provider.removeSelection(item);
                    // Removing the last selected item schedules a finish instead of refreshing an
                    // empty mode.
                    if (provider.getSelectedCount() == 0) {
                        scheduleFinish();
                    } else {
                        activeSelection.refresh();
                    }
                } else {
                    // For an item not yet contained, isSelectable is called on the provider and
                    // its result is ignored; the mode is then refreshed.
                    provider.isSelectable(item);
                    activeSelection.refresh();
                }
                return true;
            }
            return false;
        }

        protected boolean handleMenuItem(MenuItem item) {
            boolean handled = selectionCallback.onMenuItemClicked(item);
            // A finish is requested after every menu click, whether or not the callback handled
            // it.
            requestFinish();
            return handled;
        }

        /**
         * The checks are cleared first, then onEnded drops the mode and the data observer before
         * the callback resets, so no data change can re-check rows during teardown.
         */
        protected void endSelection() {
            clearSelection();
            onEnded();
            selectionCallback.resetSelection();
            setListSelectable(false);
            Activity activity = getActivity();
            if (activity instanceof ToggleListener) {
                ((ToggleListener) activity).onToggle(true);
            }
            selectedPositions.clear();
        }

        private void setListSelectable(boolean selectable) {
            // Only list views implementing SelectionCallbacks are told when selection starts and
            // ends.
            if (listView instanceof SelectionCallbacks) {
                SelectionCallbacks selectable_listview = (SelectionCallbacks) listView;
                if (selectable) {
                    selectable_listview.onSelectionStart();
                } else {
                    selectable_listview.onSelectionEnd();
                }
            }
        }

        private void requestFinish() {
            scheduleFinish();
        }
    }

    /**
     * Controller backed by the framework ActionMode, used when the activity is not an
     * AppCompatActivity.
     */
    private class ActionModeSelection extends SelectionController
            implements ActionMode.Callback {

        Activity activity;
        ActionMode actionMode;
        /**
         * Set by start and refresh so that onPrepareActionMode rebuilds the menu only on request,
         * not on every framework invalidation.
         */
        boolean refreshPending;

        ActionModeSelection(Activity activity) {
            this.activity = activity;
        }

        @Override
        void start() {
            refreshPending = true;
            if (!isActive()) {
                actionMode = activity.startActionMode(this);
            }
            // Called on every start, but registerDataObserver registers only once.
            ListFragment.this.registerDataObserver();
        }

        @Override
        void refresh() {
            if (isActive()) {
                refreshPending = true;
                actionMode.invalidate();
            }
        }

        @Override
        void finish() {
            if (actionMode != null) {
                actionMode.finish();
                // actionMode stays non-null until onDestroyActionMode reaches onEnded, so isActive
                // remains true in between.
                selectedPositions.clear();
            }
        }

        @Override
        void onEnded() {
            actionMode = null;
            unregisterDataObserver();
        }

        @Override
        boolean isActive() {
            return actionMode != null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return onActionModeCreated(menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean refreshed = false;
            if (refreshPending) {
                refreshPending = false;
                // prepareMenu's result is what tells the framework whether the menu changed.
                refreshed = selectionCallback.prepareMenu(menu);
            }
            if (multiSelectMode) {
                if (activeSelection != null) {
                    if (activeSelection.selectionCallback instanceof MenuServiceCab) {
                        MenuServiceCab provider = (MenuServiceCab) activeSelection.selectionCallback;
                        // In multi-select mode the title shows the callback's selected count,
                        // formatted into the commonui_selection_count string; for example, 3
                        // selected items put 3 into that string.
                        mode.setTitle(String.format(getActivity().getBaseContext().getResources().getString(R.string.commonui_selection_count), provider.getSelectedCount()));
                    }
                }
            }
            return refreshed;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return handleMenuItem(item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether by finish, the back key or the done button.
            endSelection();
        }
    }

    /**
     * Same behaviour as ActionModeSelection, but through the support library action mode of an
     * AppCompatActivity.
     */
    private class SupportActionModeSelection extends SelectionController
            implements android.support.v7.view.ActionMode.Callback {

        android.support.v7.app.AppCompatActivity supportActivity;
        android.support.v7.view.ActionMode supportMode;
        boolean refreshPending;

        SupportActionModeSelection(android.support.v7.app.AppCompatActivity activity) {
            this.supportActivity = activity;
        }

        @Override
        void start() {
            refreshPending = true;
            if (!isActive()) {
                supportMode = supportActivity.startSupportActionMode(this);
            }
            ListFragment.this.registerDataObserver();
        }

        @Override
        void refresh() {
            if (isActive()) {
                refreshPending = true;
                // The invalidate triggers onPrepareActionMode, which consumes refreshPending.
                supportMode.invalidate();
            }
        }

        @Override
        void finish() {
            if (supportMode != null) {
                supportMode.finish();
                selectedPositions.clear();
            }
        }

        @Override
        void onEnded() {
            supportMode = null;
            unregisterDataObserver();
        }

        @Override
        boolean isActive() {
            return supportMode != null;
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            return onActionModeCreated(menu);
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            boolean refreshed = false;
            if (refreshPending) {
                refreshPending = false;
                refreshed = selectionCallback.prepareMenu(menu);
            }
            if (multiSelectMode) {
                if (activeSelection != null) {
                    if (activeSelection.selectionCallback instanceof MenuServiceCab) {
                        MenuServiceCab provider = (MenuServiceCab) activeSelection.selectionCallback;
                        mode.setTitle(String.format(getActivity().getBaseContext().getResources().getString(R.string.commonui_selection_count), provider.getSelectedCount()));
                    }
                }
            }
            return refreshed;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            return handleMenuItem(item);
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            endSelection();
        }
    }
    private void registerDataObserver() {
        if (dataObserver == null) {
            dataObserver = new DataChangeObserver();
            // The list must already have an adapter; the observer is only registered while a mode
            // is running.
            listView.getAdapter().registerDataSetObserver(dataObserver);
            Logger.log(LOG, "Registering as data set observer");
        }
    }
    public void unregisterDataObserver() {
        if (dataObserver != null) {
            listView.getAdapter().unregisterDataSetObserver(dataObserver);
            dataObserver = null;
            Logger.log(LOG, "Unregistering as data set observer");
        }
    }
    /**
     * Re-checks the selected items after the adapter's data changes, keeping the check marks tied
     * to items rather than to positions.
     */
    private class DataChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (multiSelectMode) {
                // The work is posted so that it runs after the adapter's change notification has
                // finished.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activeSelection != null && activeSelection.selectionCallback instanceof MenuServiceCab) {
                            MenuServiceCab menuServiceCab = (MenuServiceCab) activeSelection.selectionCallback;
                            List<RequestedItem> selectedRequestedItems = menuServiceCab.getSelectedItems();
                            if (selectedRequestedItems != null && !selectedRequestedItems.isEmpty()) {
                                // Old checks are cleared because the positions may have shifted,
                                // and rows are checked again by matching items.
                                clearSelection();
                                int restoredItemsCount = restoreCheckedItems(menuServiceCab, listView, selectedRequestedItems);
                                activeSelection.refresh();
                                // When none of the selected items survive the data change, the
                                // mode is finished.
                                if (restoredItemsCount == 0) {
                                    scheduleFinish();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Scans the adapter from index 0 and checks the rows the callback reports as selected,
     * stopping once as many matches as selected items are found. For example, with 2 selected
     * items in 10 rows matching at indexes 1 and 4, the scan stops after index 4 and returns 2; if
     * one item is gone, all 10 rows are scanned and 1 is returned.
     */
    static int restoreCheckedItems(MenuServiceCab menuServiceCab, AbsListView listView, List<RequestedItem> selectedRequestedItems){

        int selectedItemsCount = selectedRequestedItems.size();
        int itemsCount = listView.getAdapter().getCount();
        Logger.log(LOG, "Selected items count : %d data size : %d ", selectedItemsCount, itemsCount);
        List<RequestedItem> restoredRequestedItems = new ArrayList<>();
        for (int index = 0; index < itemsCount && selectedItemsCount > 0; index++) {
            Object requestedObj = listView.getAdapter().getItem(index);
            RequestedItem requestedItem = menuServiceCab.toRequestedItem(requestedObj);
            if (menuServiceCab.isSelected(requestedItem)) {
                listView.setItemChecked(index, true);
                restoredRequestedItems.add(requestedItem);
                Logger.log(LOG, "Matching item at index: %d ", index);
                selectedItemsCount--;
            }
        }
        // The callback's selection is replaced by only the items found, dropping any that are no
        // longer in the adapter.
        menuServiceCab.setSelectedItems(restoredRequestedItems);
        return restoredRequestedItems.size();
    }
}
