package com.garrobex.common.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.SearchView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.delegate.DelegateHost;

/**
 * A fragment with an integrated SearchView.
 * <p/>
 * This fragment can render differently based on the display mode defined by the parent.
 * - STAND_ALONE The SearchView is rendered in a FrameLayout that can be set to visible/invisible.
 * - ACTION_BAR The SearchView is integrated into an Option Menu.
 * <p/>
 * The parent can be notified of the following conditions:
 * - What text the user has entered via the SearchDelegate interface
 * - When the search becomes active
 * - When the search becomes hidden
 * - When the search is cleared
 */
public class SearchFragment extends DelegateHost<SearchDelegate> implements View.OnKeyListener,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    private Listener listener;

    private OnSubmitListener submitListener;

    /**
     * Bound to the looper of the thread that creates the fragment, so delayed queries run on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Last text seen. onQueryChanged compares against it, so a change that leaves the text equal
     * schedules no re-query.
     */
    private String queryText = "";

    private int iconResId = android.R.drawable.ic_menu_search;

    private SearchView searchView;

    private MenuItem searchMenuItem;

    private boolean forceActionVisible;
    private boolean actionExpanded = false;

    private QueryRunnable queryRunnable;

    /**
     * -1 here and 0 for input type and IME options mean "not set". These sentinels are saved and
     * checked when the view is rebuilt, so a real value of 0 is never re-applied.
     */
    private int hintResId = -1;

    private int inputType = 0;

    private int imeOptions = 0;

    /**
     * Controls how the search field is rendered.
     */
    public static enum DisplayMode {
        STAND_ALONE, ACTION_BAR
    }

    public static interface Listener {

        void onSearchStarted();

        void onSearchHidden();

        void onSearchCleared();
    }

    /**
     * Collaborate with the Host to respond to submit actions.
     */
    public static interface OnSubmitListener {

        /**
         * Method called when user submits a query.
         *
         * @param searchFragment The owning SearchFragment where submit of query was
         *                       performed.
         */
        void onSubmit(SearchFragment searchFragment);
    }

    /**
     * @param iconResId the icon image resource id for the search menu in onCreateOptionMenu.
     */
    public void setIconResId(final int iconResId) {
        this.iconResId = iconResId;
        if (this.searchMenuItem != null) {
            this.searchMenuItem.setIcon(iconResId);
        }
    }

    /**
     * Requires onCreateView to have run, since searchView is dereferenced. Notifies
     * onSearchStarted on every call, including each key forwarded in ACTION_BAR mode.
     */
    public void expandSearchView() {
        this.searchView.setIconified(false);
        this.searchView.requestFocus();
        this.searchView.requestFocusFromTouch();
        if (this.listener != null) {
            this.listener.onSearchStarted();
        }
    }

    /**
     * In ACTION_BAR mode, collapsing the item runs onMenuItemActionCollapse, which hides the view
     * and notifies the listener. Nothing happens if the item is already collapsed.
     */
    public void collapseSearch() {
        if (this.getDelegate().getDisplayMode() == SearchFragment.DisplayMode.ACTION_BAR) {
            if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
                MenuItemCompat.collapseActionView(this.searchMenuItem);
            }
        } else {
            this.hideSearchView();
        }
    }

    /**
     * The listener hears "hidden" before "cleared". The query text itself is not changed.
     */
    private void hideSearchView() {
        this.searchView.setIconified(true);
        this.searchView.clearFocus();
        if (this.listener != null) {
            this.listener.onSearchHidden();
            this.listener.onSearchCleared();
        }
    }

    /**
     * STAND_ALONE is always active. ACTION_BAR is active only while the action view is expanded.
     */
    public boolean isActive() {
        return this.getDelegate().getDisplayMode() == DisplayMode.STAND_ALONE
                || (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded());
    }

    public void setVisibility(final int visibility) {
        if (this.searchView != null) {
            this.searchView.setVisibility(visibility);
        }
    }

    public CharSequence getQuery() {
        // Null before onCreateView.
        return (this.searchView != null ? this.searchView.getQuery() : null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.commonui_fragment_search, container, false);

        // A new runnable is created per view. onDestroy removes any pending post of it.
        this.queryRunnable = new QueryRunnable();

        final FrameLayout searchPanel = (FrameLayout) rootView.findViewById(R.id.search);

        this.searchView = new SearchView(this.getActivity());
        // No width cap, so the view can take the full available width.
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setQueryHint(this.getString(R.string.commonui_action_search));
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Restored before the setters below, so the saved input type, IME options and hint are
        // applied to this new SearchView.
        if (savedInstanceState != null) {
            this.queryText = savedInstanceState.getString("saved_search_text_tag");
            this.iconResId = savedInstanceState.getInt("saved_icon_id_tag");
            this.inputType = savedInstanceState.getInt("saved_input_type_tag");
            this.imeOptions = savedInstanceState.getInt("saved_ime_option_id_tag");
            this.hintResId = savedInstanceState.getInt("saved_pending_hint_resource_id");
            this.actionExpanded = savedInstanceState.getBoolean("saved_action_bar_expanded_tag");

        }

        // setInputType ORs into the view's current type, so the saved flags are added on top of
        // the default.
        if (this.inputType != 0) {
            this.setInputType(this.inputType);
        }

        if (this.imeOptions != 0) {
            this.setImeOptions(this.imeOptions);
        }

        if (this.hintResId != -1) {
            this.setHint(this.hintResId);
        }

        // Without a delegate the view stays attached to neither the panel nor the menu, and the
        // saved query is not pushed.
        final SearchDelegate delegate;
        try {
            delegate = this.getDelegate();
        } catch (final NullPointerException npe) {
            // no delegate available yet, show the bare view.
            return rootView;
        }
        if (delegate.getDisplayMode() == SearchFragment.DisplayMode.ACTION_BAR) {
            searchPanel.setVisibility(View.GONE);

            this.searchView.setOnCloseListener(this);

            // Needed so onCreateOptionsMenu runs, where searchView becomes the menu item's action
            // view.
            this.setHasOptionsMenu(true);
        } else {
            searchPanel.addView(this.searchView);
        }

        // restore the saved query text if there is one
        if (!this.queryText.isEmpty()) {
            delegate.setQuery(this.queryText);
            this.searchView.setQuery(this.queryText, false);
        }
        return rootView;
    }

    /**
     * Handle any changes from the attached SearchView and tell the delegate.
     */
    private void onQueryChanged() {
        // Debounce: each change cancels the pending query and reposts it. With a 300 ms delay and
        // keys 100 ms apart, only one query runs, 300 ms after the last key.
        final String currentFilter = this.searchView == null ? "" : this.searchView.getQuery().toString();
        if (!currentFilter.equals(this.queryText)) {
            Logger.log("SearchFragment", "current filter is updated and will requery.");
            this.queryText = currentFilter;
            this.mHandler.removeCallbacks(this.queryRunnable);
            this.mHandler.postDelayed(this.queryRunnable, this.getDelegate().getQueryDelay());
        }
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void setSubmitListener(final OnSubmitListener listener) {
        this.submitListener = listener;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("saved_search_text_tag", this.queryText);
        outState.putInt("saved_icon_id_tag", this.iconResId);
        outState.putInt("saved_input_type_tag", this.inputType);
        outState.putInt("saved_ime_option_id_tag", this.imeOptions);
        outState.putInt("saved_pending_hint_resource_id", this.hintResId);
        outState.putBoolean("saved_action_bar_expanded_tag", this.actionExpanded);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        this.searchMenuItem = menu.add(0x00020000, R.id.commonui_search_menu_button, 1,
                R.string.commonui_action_search);
        this.searchMenuItem.setIcon(this.iconResId);
        // COLLAPSE_ACTION_VIEW shows the item as an icon that expands into searchView. The
        // listener returns true so expand and collapse proceed.
        MenuItemCompat.setShowAsAction(this.searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(this.searchMenuItem, this.searchView);
        MenuItemCompat.setOnActionExpandListener(this.searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {

                SearchFragment.this.actionExpanded = false;
                SearchFragment.this.hideSearchView();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {

                SearchFragment.this.actionExpanded = true;
                SearchFragment.this.expandSearchView();
                return true;
            }
        });

        // Re-expands after recreation when there was a query, an expanded state or
        // forceActionVisible. expandActionView fires onMenuItemActionExpand, which notifies
        // onSearchStarted.
        if (!this.queryText.isEmpty() || this.actionExpanded || this.forceActionVisible) {
            // if this host is ACTION_BAR, make sure we intialize the active query state.
            if (this.getDelegate().getDisplayMode() == DisplayMode.ACTION_BAR && !this.searchMenuItem.isActionViewExpanded()) {
                MenuItemCompat.expandActionView(this.searchMenuItem);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // setVisible returns the same item, so the action view is reattached to the now hidden
        // item.
        if (this.actionExpanded) {
            // hide the menu item while the action view is expanded
            MenuItemCompat.setActionView(this.searchMenuItem.setVisible(false), this.searchView);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handler for capturing the user input and forwarding it on to the associated search view.
     * In ACTION_BAR mode the search view is expanded first.
     *
     * @param v     The view element.
     * @param i     The Android defined key code in the event.
     * @param event The Android key event where there is a change to the UI.
     * @return False for the back key, which is left unhandled; true otherwise, as the key
     * has been forwarded to the search view.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(final View v, final int i, final KeyEvent event) {
        // Returning false leaves the back key to the host.
        if (i == KeyEvent.KEYCODE_BACK) {
            // we really don't want to allow back button input to get incorporated into our query
            // as this leads to a weird interaction later on.
            return false;
        }

        if (this.getDelegate().getDisplayMode() == SearchFragment.DisplayMode.ACTION_BAR) {
            // if searchView is not shown, show it
            this.expandSearchView();
            if (!this.searchMenuItem.isActionViewExpanded()) {
                MenuItemCompat.expandActionView(this.searchMenuItem);
            }
        }

        // The character is appended at the end of the current query regardless of the cursor.
        // setQuery with false never submits.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getUnicodeChar() == 0) {
            return true;
        }
        final String cAsString = String.valueOf(Character.toChars(event.getUnicodeChar()));

        final CharSequence query = this.searchView.getQuery();

        // If there is no input yet, start the query with the typed character
        if (TextUtils.isEmpty(query)) {
            String queryAppend;
            // Only a first character is upper-cased, using the default locale, and only when the
            // view asks for sentence capitalisation.
            if ((this.searchView.getInputType() & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
                queryAppend = cAsString.toUpperCase();
            } else {
                queryAppend = cAsString;
            }
            this.searchView.setQuery(queryAppend, false);
        } else {
            // Append the user input the search field with the current input
            final String queryAppend = query + cAsString;
            this.searchView.setQuery(queryAppend, false);
        }
        return true;
    }

    /**
     * queryText is set first, so the SearchView's change callback sees equal text and does not
     * re-query; the delegate is not told here. Before onCreateView the text is kept and applied
     * there.
     */
    public void setQuery(final String text) {
        this.queryText = text;
        if (this.searchView != null) {
            this.searchView.setQuery(text, false);
        }
    }

    public void setHint(final int queryHintResId) {
        // Kept so the hint survives recreation. getString needs the fragment to be attached.
        this.hintResId = queryHintResId;
        if (this.searchView != null) {
            this.searchView.setQueryHint(this.getString(queryHintResId));
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        if (this.submitListener != null) {
            this.submitListener.onSubmit(this);
        }
        // True marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    /**
     * @see android.widget.SearchView.OnQueryTextListener
     */
    @Override
    public boolean onQueryTextChange(final String s) {
        this.onQueryChanged();
        return true;
    }

    @Override
    public boolean onClose() {
        // True stops SearchView from clearing and iconifying itself on close.
        return true;
    }

    @Override
    public void onDestroy() {
        // Drops a pending query so the delegate is not called after destroy.
        this.mHandler.removeCallbacks(this.queryRunnable);
        super.onDestroy();
    }

    public void setInputType(final int inputType) {
        if (this.searchView != null) {
            // Flags are OR-ed in and never removed. Only the flags passed here are stored for
            // restore.
            this.searchView.setInputType(this.searchView.getInputType() | inputType);
        }
        this.inputType = inputType;
    }

    public void setImeOptions(final int imeOptions) {
        if (this.searchView != null) {
            // Replaces all IME options, including the IME_ACTION_SEARCH set in onCreateView.
            this.searchView.setImeOptions(imeOptions);
        }
        this.imeOptions = imeOptions;
    }

    /**
     * Runs after the debounce delay and sends the latest queryText, not the text at posting time.
     */
    private class QueryRunnable implements Runnable {

        @Override
        public void run() {
            // onSearchStarted is sent here only while isActive().
            if (SearchFragment.this.listener != null && SearchFragment.this.isActive()) {
                SearchFragment.this.listener.onSearchStarted();
            }
            SearchFragment.this.getDelegate().setQuery(SearchFragment.this.queryText);
        }
    }
}
