package com.garrobex.tasksnotes.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.DelegateHost;
import com.garrobex.common.ui.list.CursorListLoader;
import com.garrobex.common.ui.search.SearchFragment;
import com.garrobex.tasksnotes.ui.emptyview.EmptyStateView;

/**
 * Base class for the fragments used as main content of the primary screen. It routes the
 * search text of the SearchFragment to its search listeners and keeps the search and
 * multi-select state.
 */
public abstract class MainContentFragment extends DelegateHost<Delegate>
        implements DelegateHost.DelegateProvider, SearchFragment.Listener,
        SearchFragment.OnSubmitListener, MultiSelectHandler.SelectionListener {

    private static final String LOG_TAG = "MainContentFragment";
    private static final String STATE_IS_SEARCHING = "main_content_fragment.is_searching";
    private static final String STATE_IS_MULTI_SELECTING = "main_content_fragment.is_multi_selecting";

    private SearchFragment searchBar;

    private View contentView;

    /**
     * Subclasses register their search listeners here. Every query from the search bar fans out to
     * all of them.
     */
    protected final CompositeSearchListener searchListeners = new CompositeSearchListener();

    private boolean isSearching = false;
    private boolean isMultiSelecting = false;

    /**
     * The field initializer runs during this class's construction, before subclass fields are
     * initialized, so createListController must not depend on subclass instance fields.
     */
    protected final TaskQueryManager listController = createListController();

    /**
     * Creates the list controller of the subclass.
     */
    protected abstract TaskQueryManager createListController();

    /**
     * Creates the main view for the entire fragment. This function is called from the final
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} method.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Returns the CursorListLoader of the subclass. It is started in {@link #onStart()}.
     */
    public abstract CursorListLoader getListLoader();

    /**
     * Returns the data source for the empty state view.
     */
    protected abstract EmptyStateView.EmptyDataSource createSearchFilter();

    /**
     * Returns the container view passed to the empty state view.
     */
    protected abstract View getSearchContainer();

    /**
     * @return The ID of the string. This string is used as the hint to the user when searching
     * in the SearchFragment.
     */
    protected abstract int getSearchHint();

    protected abstract void setEmptyStateView(EmptyStateView emptyStateView);

    /**
     * @return the current {@link MultiSelectHandler} being used to handle multiple selects.
     */
    public abstract MultiSelectHandler getSelectionManager();

    /**
     * This method is final so subclasses build their views only through createContentView. The
     * restored search flag and the current query are applied after that view exists.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            isSearching = savedInstanceState.getBoolean(STATE_IS_SEARCHING);
        }

        // If the search fragment already exists, pass its current query on to the search
        // listeners.
        if (searchBar != null) {
            final String queryText = searchBar.getQuery() == null ? null : searchBar.getQuery().toString();
            // Blank or whitespace-only queries are not forwarded to the listeners.
            if (queryText != null && !queryText.trim().isEmpty()) {
                searchListeners.onText(queryText);
            }
        }

        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // searchBar is whatever setSearchBar supplied before this point and may be null.
        setEmptyStateView(new EmptyStateView(getSearchContainer(), createSearchFilter(), searchBar));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the search flag is saved here. Multi-select state is saved separately through
        // saveMultiSelectState.
        outState.putBoolean(STATE_IS_SEARCHING, isSearching);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader is started on every onStart, not only the first.
        getListLoader().start();
    }

    public TaskQueryManager getListController() {
        return listController;
    }

    /**
     * Sets the hint and registers this fragment as both search and state listener. It must be
     * called before the view is created so that onCreateView and onViewCreated see the search bar.
     */
    public void setSearchBar(final SearchFragment searchBar) {
        this.searchBar = searchBar;
        if (this.searchBar != null) {
            this.searchBar.setHint(getSearchHint());
            this.searchBar.setSubmitListener(this);
            this.searchBar.setListener(this);
        } else {
            Logger.d(LOG_TAG, "Null SearchFragment was set.");
        }
    }

    @Override
    public void onSearchStarted() {
        isSearching = true;
    }

    @Override
    public void onSearchHidden() {
        isSearching = false;
        // Rebuild the options menu now that searching has ended.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSearchCleared() {}

    public boolean isSearching() {
        return isSearching;
    }


    @Override
    public void onSubmit(final SearchFragment searchFragment) {
        // Intentionally left blank.
    }

    public TextCallback getSearchListeners() {
        return searchListeners;
    }

    /**
     * Registers with the current selection manager on every call, so getSelectionManager must
     * return non-null by then.
     */
    public void restoreState(final Bundle state, final Context context) {
        if (state != null) {
            isMultiSelecting = state.getBoolean(STATE_IS_MULTI_SELECTING);
        }
        getSelectionManager().addSelectionListener(this);
    }

    public void saveMultiSelectState(final Bundle outState) {
        outState.putBoolean(STATE_IS_MULTI_SELECTING, isMultiSelecting);
    }

    @Override
    public void onSelectionChanged(final MultiSelectHandler selectionHandler,
                                   final boolean isMultiSelecting) {
        // Only handle updates to the current multi selection.
        if (selectionHandler == getSelectionManager()) {
            // Events from any other handler are dropped, so a replaced handler cannot overwrite
            // the flag.
            this.isMultiSelecting = isMultiSelecting;
        }
    }
}
