/*
 * Turns clicks on drawer rows into either a filter on the content query or a call on the host
 * activity. onItemClicked reads the row's "type", records a pending selection string and argument,
 * and sets selectionChanged when they differ from before. applyPendingSelection later turns that
 * pending selection into a SelectionBuilder.Clause swapped into the UriQuery. Filter clicks also
 * switch the ProfileManager profile and move the adapter's highlight. saveState and restoreState
 * carry the pending selection, the applied clause and the adapter's selected id across recreation.
 */
package com.garrobex.tasksnotes.ui.accounts;

import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.log.Logger;
import com.garrobex.common.content.SelectionBuilder;
import com.garrobex.common.content.UriQuery;
import com.garrobex.common.ui.list.ListFragmentHost;
import com.garrobex.common.ui.list.SelectionCallback;
import com.garrobex.tasksnotes.ui.list.MainListActivity;
import com.garrobex.tasksnotes.ui.util.AccountUtils;
import com.garrobex.tasksnotes.ui.util.ProfileManager;
import com.garrobex.tasksnotes.ui.util.TelemetryUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class AccountsUiDelegate implements ListFragmentHost {
    private static final String LOG_TAG = "AcctsUiDelegate";

    private final BaseAdapter adapter;
    private final SelectionCallback listCallbacks;
    private final UriQuery contentStore;

    private final MainListActivity host;
    private final String accountColumn;
    private final String tagColumn;

    /**
     * The clause currently added to contentStore, or null when no filter is applied; setCriterion
     * needs it to remove the old clause.
     */
    private SelectionBuilder.Clause criterion = null;
    /**
     * The pending filter from the last click, applied only by applyPendingSelection; null means no
     * filter.
     */
    private String selectionFilter = null;
    private String selectionArg = null;
    /**
     * Set by onItemClicked when a click changed the pending filter or argument, and cleared once
     * applyPendingSelection has applied it.
     */
    private boolean selectionChanged = false;

    public AccountsUiDelegate(UriQuery content,
            MainListActivity host,
            BaseAdapter adapter,
            String accountColumn,
            String tagColumn) {

        // All collaborators and both column names are required; construction fails at once
        // otherwise.
        Assertions.checkNotNull(content);
        Assertions.checkNotNull(host);
        Assertions.checkNotNull(adapter);
        Assertions.checkArgument(!TextUtils.isEmpty(accountColumn), "Account column must be set");
        Assertions.checkArgument(!TextUtils.isEmpty(tagColumn), "Tag column must be set");

        this.contentStore = content;
        this.host = host;
        this.adapter = adapter;
        listCallbacks = new EmptyListCallbacks();
        this.accountColumn = accountColumn;
        this.tagColumn = tagColumn;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.LIST;
    }


    /**
     * A null selection removes the current clause. Otherwise the old clause is removed and the new
     * one added inside one transaction, which is committed once.
     */
    private void setCriterion(String selection, String selectionArg) {
        SelectionBuilder.Clause oldCriterion = criterion;
        if (selection == null) {
            contentStore.removeClause(criterion);
            criterion = null;
        } else {
            criterion = new SelectionBuilder.Clause(
                    selection,
                    new String[] { selectionArg });
            UriQuery.Transaction t = contentStore.beginTransaction();
            if (oldCriterion != null) {
                t.removeClause(oldCriterion);
            }
            t.addClause(criterion);
            t.commit();
        }
    }

    /**
     * A second call without a new change does nothing, because the flag is cleared.
     */
    public void applyPendingSelection() {
        if (selectionChanged) {
            setCriterion(selectionFilter, selectionArg);
            selectionChanged = false;
        }
    }

    @Override
    public void onItemClicked(Object account) {

        Assertions.checkNotNullWithMessage(account, "Selected Account object is null!");
        // Objects that are not cursors, and cursors without a "type" column, leave the filter
        // untouched and only close the drawer.
        if (account instanceof Cursor) {
            Cursor cursor = (Cursor)account;
            int typeIndex = cursor.getColumnIndex("type");
            if (typeIndex >= 0) {
                String prevSelectionFilter = selectionFilter;
                String prevSelectionArg = selectionArg;

                // Only ALL_ITEMS_TYPE, TAG_TYPE and unlisted types change selectionFilter and
                // selectionArg. The other cases just call the host, and DARK_THEME_TYPE does
                // nothing because its switch acts on its own.
                switch (cursor.getString(typeIndex)) {
                // Clearing both fields means applyPendingSelection removes the clause, so all
                // items are shown.
                case "ALL_ITEMS_TYPE":
                    selectionFilter = null;
                    selectionArg = null;
                    ProfileManager.getInstance().setCurrentProfile(
                            AccountUtils.getAllItemsAccount(host));
                    refreshAdapter(cursor);
                    break;

                case "RATE_TYPE":
                    host.showAboutApp();
                    break;

                case "EXPLORE_MORE_APPS_TYPE":
                    TelemetryUtils.logButtonClick("drawer/explore_more_apps");
                    host.exploreMoreApps();
                    break;

                case "DARK_THEME_TYPE":
                    break;

                case "TAG_TYPE":
                    applyTagFilter(cursor);
                    break;

                case "LEGAL_TYPE":
                    host.showLegalInfo();
                    break;

                case "HELP_TYPE":
                    host.onOpenHelp(null);
                    break;

                case "514841930_TYPE":
                    TelemetryUtils.logButtonClick("drawer/514841930");
                    host.launchAddAccount();
                    break;

                case "REPORT_PROBLEM_TYPE":
                    TelemetryUtils.logButtonClick("drawer/report_problem");
                    host.reportProblem();
                    break;

                default:
                    applyAccountFilter(cursor);
                    break;
                }

                // If the user selects the same tab again, we don't need to do
                // anything except close the drawer
                selectionChanged =
                        !TextUtils.equals(selectionFilter, prevSelectionFilter)
                        || !TextUtils.equals(selectionArg, prevSelectionArg);

            }
        }

        // The drawer closes after every click, whatever the row type.
        host.closeDrawer();
    }

    /**
     * Filters on the account column by the row's "_id". Example: "_id" 7 gives the selection
     * "<accountColumn>=?" with the argument "7".
     */
    private void applyAccountFilter(Cursor cursor) {
        // build the filter string
        long acctId = cursor.getLong(cursor.getColumnIndex("_id"));
        selectionFilter = String.format(
                Locale.US,
                "%s=?",
                accountColumn);
        selectionArg = String.valueOf(acctId);

        ProfileManager.getInstance().setCurrentProfile(
                AccountUtils.accountFromCursor(host, cursor));

        refreshAdapter(cursor);

        TelemetryUtils.logEvent(
                "filter",
                "applied",
                "account");
    }

    /**
     * Needs a "display_name" column. Without it, the filter and profile stay unchanged and a
     * message is logged, though the tag event is still recorded afterwards.
     */
    private void applyTagFilter(Cursor tabCursor) {
        int nameIndex = tabCursor.getColumnIndex("display_name");
        if (nameIndex >= 0) {
            String tagName = tabCursor.getString(nameIndex);
            selectionFilter = String.format(Locale.US, "%s REGEXP ?", tagColumn);
            // Matches the tag as a whole entry of a ';'-separated list. For "work", the values
            // "work", "home;work" and "a;work;b" match, but "homework" and "workshop" do not.
            // Pattern.quote makes regex characters in the name literal.
            selectionArg = "(^|.+;)" + Pattern.quote(tagName) + "($|;.+)";

            ProfileManager.getInstance().setCurrentProfile(
                    AccountUtils.createAccountNamed(host, tagName));

            refreshAdapter(tabCursor);
        } else {
            Logger.logMessage(
                    LOG_TAG,
                    "Unable to switch to a tag tab. "
                            + "Cursor missing display name column.");
        }

        TelemetryUtils.logEvent(
                "filter",
                "applied",
                "tag");
    }

    /**
     * Moves the highlight to the clicked row only when the adapter is an AccountListCursorAdapter;
     * any other adapter is left alone.
     */
    private void refreshAdapter(Cursor cursor) {
        if (adapter instanceof AccountListCursorAdapter) {
            ((AccountListCursorAdapter)adapter).setSelectedCursor(cursor);
        }
    }

    @Override
    public void onItemLongClicked(Object object) {
        // no handling necessary
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public SelectionCallback getSelectionCallback() {
        return listCallbacks;
    }

    @Override
    public void initLoader(LoaderManager manager, int id) { /* NO OP */ }

    @Override
    public void restartLoader(LoaderManager manager, int id) { /* NO OP */ }

    /**
     * The literal string "null" marks that no clause was applied. Only index 0 of the arguments is
     * saved because setCriterion always builds the clause with exactly one argument.
     */
    public void saveState(Bundle outState) {
        Assertions.checkNotNull(outState);
        if (criterion != null) {
            outState.putString("f_criterion_selection", criterion.selection);
            outState.putString("f_criterion_selection_arg", criterion.selectionArgs[0]);
        } else {
            outState.putString("f_criterion_selection", "null");
        }
        outState.putString("f_selection_filter", selectionFilter);
        outState.putString("f_selection_arg", selectionArg);
        outState.putBoolean("f_selection_changed", selectionChanged);

        if (adapter instanceof AccountListCursorAdapter) {
            ((AccountListCursorAdapter)adapter).onSaveInstanceState(outState);
        }
    }

    /**
     * The pending fields are restored as saved, while the applied clause is re-added at once
     * through setCriterion. On a new delegate, criterion is null, so nothing is removed first. A
     * saved "null" marker or a missing argument leaves the store without a clause.
     */
    public void restoreState(Bundle inState) {
        Assertions.checkNotNull(inState);
        selectionFilter = inState.getString("f_selection_filter");
        selectionArg = inState.getString("f_selection_arg");
        selectionChanged = inState.getBoolean("f_selection_changed");

        if (inState.containsKey("f_criterion_selection")) {
            final String selection = inState.getString("f_criterion_selection");
            if (!"null".equals(selection)) {
                if (inState.containsKey("f_criterion_selection_arg")) {
                    setCriterion(
                            selection,
                            inState.getString("f_criterion_selection_arg"));
                }
            }
        }

        if (adapter instanceof AccountListCursorAdapter) {
            ((AccountListCursorAdapter)adapter).onRestoreInstanceState(inState);
        }
    }

}
