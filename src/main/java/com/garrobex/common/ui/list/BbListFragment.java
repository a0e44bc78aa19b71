/*
 * Shows a cursor-backed BBListView whose adapter, loaders, click handling and selection menu all
 * come from the delegate returned by getDelegate. onCreateView wires the adapter, tap gestures,
 * swipe callbacks, the empty view, the multi-choice selection callback and the decorators.
 * onStart, onResume and onPause then drive the delegate's loader lifecycle with the fragment's
 * unique id. The nested ListSelectionCallback holds the selection state: checking a header row
 * starts a locked section selection that shows the delegate's action menu, while checking ordinary
 * rows counts them and updates the action-mode title. The setters work both before and after the
 * view exists.
 */
package com.garrobex.common.ui.list;

import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.common.ui.delegate.DelegateHost;
import com.garrobex.common.ui.separator.DateSeparatorHost;
import com.garrobex.common.ui.list.swipe.SwipeItem;
import com.garrobex.common.ui.list.swipe.SwipeItemHelper;
import com.garrobex.common.ui.swipe.SwipeEventListener;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.widget.listview.BBListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment displaying a list of items through a BbListAdapter. A delegate supplies the data
 * and receives the events of the fragment.
 */
public final class BbListFragment extends DelegateHost<ListFragmentDelegate> {

    /**
     * Log tag, also used by the static nested ListSelectionCallback for its own logging.
     */
    private static final String TAG = "BbListFragment";

    /**
     * Stays null until onCreateView runs, which is why the setters check it before touching the
     * list.
     */
    private BBListView listView;

    private ScrollView emptyView;
    private TextView emptyText;
    private ImageView searchIcon;

    private ListFragmentDelegate delegate;
    private ListCursorAdapter adapter;
    private ListSelectionCallback selectionCallback;

    /**
     * Last load-finished state seen, so the empty view's visibility is only changed when that
     * state flips.
     */
    private boolean emptyShown = false;
    /**
     * These defaults are applied in onCreateView; the setters below change them later.
     */
    private boolean itemClickable = true;
    private boolean multiChoiceEnabled = true;
    private boolean dividersEnabled = true;


    /**
     * Header items hold a "yyyyMMdd" string, and parseHeaderDate appends " 23:59:59" to match this
     * pattern. The formatter is static, so every fragment instance shares it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    /**
     * Filled in onCreateView: UNREAD is always present, DATE_SEPARATOR only when the activity
     * implements DateSeparatorHost.
     */
    private Map<DecoratorType, Object> decoratorsByType = new HashMap<>();
    /**
     * Extra view types that onTap treats as not selectable; when null, only view type 2 is
     * excluded.
     */
    private int[] unselectableTypes = null;
    /**
     * Extra view types that the selection callback treats as sections, on top of the adapter's
     * header types.
     */
    private int[] selectableTypes = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The delegate is cached here and read by the listeners below. The adapter must be
        // non-null, otherwise view creation fails at once with a clear message.
        delegate = getDelegate();
        adapter = delegate.getAdapter2();

        if (adapter == null) {
            throw new NullPointerException("BbListAdapter cannot be null.");
        }

        // The container is passed only for layout parameters (attach is false) because the
        // fragment framework adds the returned view itself.
        final View view = inflater.inflate(layoutFor(delegate.getLayoutType()), container, false);
        listView = (BBListView) view.findViewById(R.id.list_entities);
        listView.setAdapter(adapter);
        // onTap returns true when the tap is consumed. selectionCallback is assigned further down,
        // but taps only arrive after onCreateView has returned.
        listView.setItemGestureListener(new BBListView.ItemGestureListener() {
            @Override
            public boolean onTap(int position, BBListView.ViewHolder holder) {
                boolean wasShownSwipe = false;
                // While a section selection is active, taps are never consumed and never fire
                // onItemClicked.
                if (!selectionCallback.isActionModeStarted()) {
                    // On swipe rows, a swipe layout that intercepts the tap handles it and its
                    // result is returned. Otherwise wasShownSwipe keeps a tap on a row whose swipe
                    // is showing from firing onItemClicked.
                    if (holder instanceof SwipeItemHelper.SwipeItemWrapper) {
                        SwipeLayout swipeLayout = ((SwipeItemHelper.SwipeItemWrapper) holder).swipeLayout;
                        wasShownSwipe = swipeLayout.isSwipeShown();
                        if (swipeLayout.interceptsTap()) {
                            return swipeLayout.onTap();
                        }
                    } else if (!isItemSelectable(holder.getItemViewType())) {
                        return wasShownSwipe;
                    }

                    // The click reaches the delegate only when rows are clickable and no swipe was
                    // showing. The tap still counts as consumed whenever itemClickable is true.
                    if (itemClickable && !wasShownSwipe) {
                        delegate.onItemClicked(adapter.getItem(position));
                    }
                    return itemClickable;
                }
                return false;
            }
        });

        // Needs adapter to be set, since it installs the swipe callbacks on it.
        bindAdapterListener();

        // Widens section detection: a view type counts as a section if it appears in
        // selectableTypes or the adapter calls it a header type. For example, with selectableTypes
        // {5}, view type 5 returns true without asking the adapter.
        selectionCallback = new ListSelectionCallback(delegate, listView, getResources()) {
            @Override
            public boolean isSectionType(int viewType) {
                boolean returnVal = false;
                if (selectableTypes != null) {
                    for (int selectableType : selectableTypes) {
                        if (viewType == selectableType) {
                            returnVal = true;
                        }
                    }
                }

                if (!returnVal) {
                    returnVal = super.isSectionType(viewType);
                }

                return returnVal;
            }
        };

        // When the delegate's selection handler is a MenuServiceCab, a details handler is added
        // that ends the current selection whenever a menu item is handled.
        if (selectionCallback.actionHandler instanceof MenuServiceCab) {
            ((MenuServiceCab) selectionCallback.actionHandler).addMenuItemDetails(new MenuItemDetails.DetailsHandler() {
                @Override
                public boolean handle(MenuItemDetails menuItemDetails) {
                    selectionCallback.finishSelection();
                    return false;
                }
            });
        }

        emptyView = (ScrollView) view.findViewById(R.id.empty_view);

        searchIcon = (ImageView) view.findViewById(R.id.search_icon);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);

        // From here on the list shows emptyView instead of rows while the adapter has no items.
        listView.setEmptyView(emptyView);


        // The empty view and its text stay invisible until the adapter reports a finished load.
        // This keeps the empty message from appearing while data is still loading.
        adapter.setLoadStateListener(new ListCursorAdapter.LoadStateListener() {
            @Override
            public void onLoadStateChanged(boolean finished) {
                if (emptyShown != finished) {
                    emptyShown = finished;
                    emptyView.setVisibility(finished ? View.VISIBLE : View.INVISIBLE);
                    emptyText.setVisibility(finished ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // The secondary loader's callbacks are removed and the primary's registered, so the
        // adapter listens to the primary source. The tertiary filter becomes the adapter's cursor
        // loader.
        adapter.unregisterCursorCallbacks(delegate.getSecondaryCursorLoader());
        adapter.registerCursorCallbacks(delegate.getPrimaryCursorLoader());
        adapter.setCursorLoader(delegate.getTertiaryCursorLoader());

        // MULTIPLE_MODAL routes long-press selection to selectionCallback as an action mode; NONE
        // turns checking off entirely.
        listView.setChoiceMode(multiChoiceEnabled ? ListView.CHOICE_MODE_MULTIPLE_MODAL : ListView.CHOICE_MODE_NONE);
        listView.setDividersEnabled(dividersEnabled);
        listView.setMultiChoiceModeListener(selectionCallback);

        // The UNREAD decorator is a CursorBBListAdapter built around the list view.
        decoratorsByType.put(DecoratorType.UNREAD, new CursorBBListAdapter(listView));

        if (getActivity() instanceof DateSeparatorHost) {
            decoratorsByType.put(DecoratorType.DATE_SEPARATOR, new DateSeparatorRenderer(listView, (DateSeparatorHost) getActivity()));
        }

        return view;
    }

    /**
     * Returns false for view type 2 and for any type listed in unselectableTypes; a null array
     * leaves every other type selectable. Example: with {4, 7}, type 7 gives false and type 3
     * gives true.
     */
    private boolean isItemSelectable(int viewType) {

        boolean isSelectable = true;
        // View type 2 is never selectable
        if (viewType == 2) {

            isSelectable = false;
        } else if (unselectableTypes != null) {

            for (int unselectableType : unselectableTypes) {
                if (viewType == unselectableType) {

                    isSelectable = false;
                    break;
                }
            }
        }

        return isSelectable;
    }

    /**
     * Stores the flag and applies it to the live list if the view exists; otherwise onCreateView
     * applies it later.
     */
    public void setDividersEnabled(boolean enabled) {
        dividersEnabled = enabled;
        if (listView != null) {
            listView.setDividersEnabled(dividersEnabled);
        }
    }

    /**
     * Read on every tap, so the change takes effect on the next tap without touching the list.
     */
    public void setItemClickable(boolean value) {
        itemClickable = value;
    }

    /**
     * Same pattern as setDividersEnabled: the stored flag is applied now if the list exists, else
     * in onCreateView.
     */
    public void setMultiChoiceEnabled(boolean value) {
        multiChoiceEnabled = value;
        if (listView != null) {
            listView.setChoiceMode(multiChoiceEnabled ? ListView.CHOICE_MODE_MULTIPLE_MODAL : ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onStart initialises the delegate's loader, onResume starts its data and onPause stops it,
     * each keyed by getUniqueId. All three need delegate, which is set in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "Initialize list data");
        delegate.initLoader(getLoaderManager(), getUniqueId());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "Start list data");
        delegate.startData(getLoaderManager(), getUniqueId());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "Stop list data");
        delegate.stopData(getLoaderManager(), getUniqueId());
    }

    /**
     * actionModeStarted is true while a header-started section selection is active, and
     * selectionLocked then blocks per-row changes. selectedCount counts rows checked one by one.
     */
    private static class ListSelectionCallback implements BBListView.MultiChoiceModeListener {

        private boolean actionModeStarted = false;
        private int selectedCount = 0;

        private Resources resources;
        private ListFragmentDelegate delegate;
        private BBListView listView;
        /**
         * menu and actionMode come from onCreateActionMode and onPrepareActionMode and are null
         * before either runs.
         */
        private Menu menu = null;
        private ActionMode actionMode;
        private SelectionCallback actionHandler;
        private boolean selectionLocked;

        ListSelectionCallback(ListFragmentDelegate delegate,
                              BBListView listView,
                              Resources resources) {

            this.delegate = delegate;
            this.listView = listView;
            this.resources = resources;

            // The selection handler is fetched from the delegate once here, then reused for every
            // check event and menu click.
            actionHandler = this.delegate.getSelectionCallback();
            actionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position,
                                              long id,
                                              boolean checked) {

            // Any NullPointerException raised while handling a check change is logged instead of
            // propagated.
            try {
                ListCursorAdapter adapter = delegate.getAdapter2();

                // Check if the item is a section, as opposed to the items in the list
                if (isSectionType(adapter.getItemViewType(position)) &&
                        !actionModeStarted && selectedCount == 0) {
                    actionModeStarted = true;
                    selectionLocked = true;

                    // Remove callbacks so selectedCount doesn't get messed up
                    listView.setMultiChoiceModeListener(null);
                    // The row right after the header is checked while this listener is detached,
                    // so that check produces no callback here.
                    listView.setItemChecked(position + 1, true);

                    Object item = adapter.getItem(position);

                    // If the item is a String, it means it's a header date
                    long headerDate = -1;
                    // Only String items are parsed as header dates; other items keep headerDate at
                    // -1.
                    if (item instanceof String) {
                        headerDate = parseHeaderDate((String) item);
                    }

                    // Get the start position of the prior item at this section
                    int priorStartPosition = adapter.getSectionStart(position);

                    // Counts checked rows, then subtracts checked header rows. Example: 4 checked
                    // positions, one of them a header, leaves 3, which goes into the title through
                    // commonui_selection_count.
                    int priorNumbOfItems = listView.getCheckedItemCount();
                    int sectionNumbOfItems = 0;

                    SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        if (adapter.isHeaderType(adapter.getItemViewType(checkedPositions.keyAt(i)))) {
                            sectionNumbOfItems++;
                        }
                    }

                    priorNumbOfItems = priorNumbOfItems - sectionNumbOfItems;
                    // With no non-header rows checked, no title is set and no menu is shown. The
                    // bundle passes header_date, prior_items_count and prior_start_position to the
                    // delegate, whose menu handler ends the selection.
                    if (priorNumbOfItems > 0) {
                        mode.setTitle(String.format(resources.getString(R.string.commonui_selection_count), priorNumbOfItems));

                        Bundle funnelData = new Bundle();
                        funnelData.putLong("header_date", headerDate);
                        funnelData.putInt("prior_items_count", priorNumbOfItems);
                        funnelData.putInt("prior_start_position", priorStartPosition);
                        delegate.showActionMenu(menu, funnelData, new MenuItemDetails.DetailsHandler() {
                            @Override
                            public boolean handle(MenuItemDetails menuItemDetails) {
                                finishSelection();
                                return false;
                            }
                        });
                    }

                    // Restore the callbacks
                    listView.setMultiChoiceModeListener(this);
                    // Marks the header as the adapter's selected item; onDestroyActionMode clears
                    // it with INVALID_POSITION.
                    adapter.selectItem(position);


                } else if (!adapter.isHeaderType(adapter.getItemViewType(position)) && !selectionLocked) {

                    // Reached only for non-header rows while no section selection holds the lock.
                    Object item = adapter.getItem(position);

                    try {

                        // A check calls isSelectable on the handler and adds one; an uncheck calls
                        // removeSelection and subtracts one.
                        if (checked) {

                            actionHandler.isSelectable(item);
                            selectedCount++;
                        } else {

                            actionHandler.removeSelection(item);
                            selectedCount--;
                        }

                        // Once the count drops to 0, the action mode is torn down, which also
                        // resets all the counters.
                        if (selectedCount > 0) {

                            mode.setTitle(String.format(resources.getString(R.string.commonui_selection_count), selectedCount));
                        } else {

                            onDestroyActionMode(actionMode);
                        }

                        // The menu is re-prepared after every change so its items match the
                        // current selection.
                        actionHandler.prepareMenu(menu);
                    } catch (CursorIndexOutOfBoundsException e) {
                        // If the cursor lookup fails, the failure is logged and the count change
                        // is skipped.
                        Logger.warn(TAG, e, "Unable to select/deselect item");
                    }
                }

            } catch (NullPointerException npe) {
                Logger.error(TAG, npe.getMessage());
            }
        }

        /**
         * Determines whether or not the viewType is a section.
         */
        public boolean isSectionType(int viewType) {
            // Asks the adapter whether the type is a header; the fragment's anonymous subclass
            // adds selectableTypes on top of this.
            ListCursorAdapter adapter = delegate.getAdapter2();
            return adapter.isHeaderType(viewType);
        }

        /**
         * Checks if selection has been started at one section of the list in the AdapterView.
         */
        public boolean isActionModeStarted() {
            return actionModeStarted;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Keeps the menu and mode for later title and menu updates, and switches the delegate
            // into selection mode.
            this.menu = menu;
            this.actionMode = mode;
            delegate.setSelectionMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu and mode are refreshed here as well, so later updates use the current ones.
            this.menu = menu;
            this.actionMode = mode;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Menu clicks go straight to the selection handler, whose return value reports whether
            // the click was handled.
            return actionHandler.onMenuItemClicked(item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The handler's selection is reset only for row-by-row selections; a section selection
            // is undone through the adapter below.
            if (actionHandler != null && !actionModeStarted) {
                actionHandler.resetSelection();
            }

            // The mode may be null if no action mode was created yet or it was already destroyed.
            if (mode != null) {
                mode.finish();
            }

            actionMode = null;
            delegate.setSelectionMode(false);

            // Clears the header highlight set by a section selection.
            if (actionModeStarted) {
                // Remove the selected item
                delegate.getAdapter2().selectItem(ListView.INVALID_POSITION);
            }

            // All three flags are reset so the next check event starts from a clean state.
            actionModeStarted = false;
            selectedCount = 0;
            selectionLocked = false;
        }

        /**
         * Ends the selection process in the AdapterView.
         */
        public void finishSelection() {
            // Uses the stored actionMode, which may be null; onDestroyActionMode handles that
            // case.
            onDestroyActionMode(actionMode);
        }

        /**
         * Parses a "yyyyMMdd" header date as the last second of that day.
         *
         * @param date Header date to be formatted and converted into a long
         * @return The date format in milliseconds if the given date is parsed properly,
         * "-1" if it's not.
         */
        private long parseHeaderDate(String date) {
            // The "yyyyMMdd" header date gets the day's last second appended and is parsed in the
            // default time zone. On a ParseException the error is logged and -1 is returned.
            long headerDate = -1;
            try {
                headerDate = dateFormat.parse(date + " 23:59:59").getTime();
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
            }

            return headerDate;
        }
    }


    // Forwards the swipe state callbacks of the adapter's items to the delegate
    private void bindAdapterListener() {
        // Each adapter swipe event maps to a SwipeEventListener method on the delegate, for
        // example expanded to onSwipedEnd and collapsed to onSwipedStart. Null items are ignored.
        // A delegate that doesn't implement SwipeEventListener makes any callback throw
        // IllegalArgumentException.
        adapter.setSwipeCallbacks(new ListCursorAdapter.SwipeCallbacks() {
            @Override
            public void onItemExpanded(SwipeItem swipeItem,
                                       Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onSwipedEnd(swipeItem, item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void onItemCollapsed(SwipeItem swipeItem,
                                        Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onSwipedStart(swipeItem, item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void onItemBound(SwipeItem swipeItem,
                                    Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onItemShown(swipeItem, item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void onItemSwiped(SwipeItem swipeItem,
                                     Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onUndoShown(swipeItem, item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void onItemDismissed(SwipeItem swipeItem,
                                        Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onItemUndone(swipeItem, item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void onItemRemoved(Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onItemDismissed(item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void setItemSelected(Object item,
                                        boolean isSelected) {

                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).setItemExpanded(item, isSelected);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public void onItemRestored(Object item) {
                if (delegate instanceof SwipeEventListener) {

                    if (item != null) {
                        ((SwipeEventListener) delegate).onItemRestored(item);
                    }
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }

            @Override
            public SwipeLayout.SwipeStatus getItemSwipeLayout(Object item) {
                if (delegate instanceof SwipeEventListener) {
                    // Unlike the other callbacks, this one passes the item through even when it is
                    // null.
                    return ((SwipeEventListener) delegate).getSwipeStatus(item);
                } else {

                    throw new IllegalArgumentException("BbListFragmentDelegate needs to be an instance of OnItemSwipeListener if swipe is enabled");
                }
            }
        });
    }

    /**
     * Every layout type, including any added later, resolves to the sticky list layout through the
     * shared default branch.
     */
    private int layoutFor(ListFragmentHost.LayoutType layoutType) {
        switch (layoutType) {
            case STICKY_LIST:
            default:
                return R.layout.commonui_fragment_bb_sticky_list;

        }
    }

    /**
     * The reason must be non-null; it is logged and the delegate's loader is restarted with this
     * fragment's id.
     */
    public void reloadWithReason(String reason) {
        Preconditions.requireNonNull(reason);
        Logger.info(TAG, reason);
        delegate.restartLoader(getLoaderManager(), getUniqueId());
    }

    /**
     * Ends any active selection; selectionCallback only exists after onCreateView.
     */
    public void clearSelection() {
        selectionCallback.finishSelection();
    }
}
