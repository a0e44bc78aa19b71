/*
 * Handles deleting items behind an alert. While the alert is shown, a negated selection clause on
 * the shared TaskQueryManager excludes the items from that query's results. On confirmation they
 * are deleted at deleteUri through TaskNotesUtils, and the clause is cleared with a deferred
 * commit. Cancelling clears the clause and commits at once. buildDeleteCriterion groups the items
 * by account and joins one clause per account into a single NOT expression with positional
 * arguments. saveState writes the items to a Bundle.
 */
package com.garrobex.tasksnotes.ui.list.undo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.common.content.SelectionBuilder;
import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeleteItemHandler extends AlertActionHandler {

    private final TaskQueryManager queryManager;

    /**
     * The handler keeps its own list: the single-item constructor wraps the item, and the list
     * constructor stores a copy.
     */
    protected final ArrayList<ItemInfo> selectedItems;
    private final Uri deleteUri;

    public DeleteItemHandler(final Context context, final SnackBarDisplayer controller,
            final TaskQueryManager queryManager, final ItemInfo item, final Uri deleteUri) {
        super(context, controller);
        this.queryManager = queryManager;
        Preconditions.requireNonNullWithMessage(queryManager, "Query manager cannot be null.");
        Preconditions.requireNonNullWithMessage(item, "Item to delete cannot be null.");
        this.deleteUri = deleteUri;
        Preconditions.requireNonNullWithMessage(deleteUri, "Delete uri cannot be null.");

        this.selectedItems = new ArrayList<ItemInfo>();
        selectedItems.add(item);
    }

    public DeleteItemHandler(final Context context, final SnackBarDisplayer controller,
            final TaskQueryManager queryManager, final ArrayList<ItemInfo> items, final Uri deleteUri) {
        super(context, controller);
        this.queryManager = queryManager;
        Preconditions.requireNonNullWithMessage(queryManager, "Query manager cannot be null.");
        // ArrayList.clone is shallow, so later changes to the caller's list do not change what
        // gets deleted, but the ItemInfo objects are shared.
        this.selectedItems = (ArrayList<ItemInfo>) items.clone();
        Preconditions.requireNonNullWithMessage(selectedItems, "Items to delete cannot be null.");
        this.deleteUri = deleteUri;
        Preconditions.requireNonNullWithMessage(deleteUri, "Delete uri cannot be null.");
    }

    @Override
    protected void applyCriterion() {
        // The whole selection becomes one clause; when buildDeleteCriterion returns null,
        // setCriterion only removes any previous clause.
        queryManager.setCriterion(buildDeleteCriterion(selectedItems));
    }

    @Override
    protected void clearCriterion(final boolean defer) {
        queryManager.clearCriterion(defer);
    }

    @Override
    protected void onBeforeDelete() {
        // do nothing by default
    }

    @Override
    protected void deleteItems() {
        TaskNotesUtils.deleteItems(mContext, deleteUri, selectedItems);
    }

    private static final String NEGATED_CRITERION = "NOT (%s)";

    /**
     * Returns null when the grouping is null or empty, for example for an empty list. Example:
     * item a1 in account "1" and items b1, b2 in account "2" give "NOT ((account_id IS ? AND
     * <ids>) OR (account_id IS ? AND <ids>))" with arguments "1","a1","2","b1","b2", in the map's
     * key order.
     */
    static SelectionBuilder.Clause buildDeleteCriterion(final List<ItemInfo> toDelete) {
        Preconditions.requireNonNullWithMessage(toDelete, "List of items cannot be null.");
        final Map<String, List<String>> eventsGroupedByAccountId = TaskNotesUtils.groupByAccount(toDelete);
        if (null != eventsGroupedByAccountId && eventsGroupedByAccountId.size() > 0) {
            // construct: "NOT ((account_id IS ? AND <ids>) OR (account_id IS ? AND <ids>) ...)"
            final List<String> selections = new ArrayList<String>();
            final List<String> selectionArgs = new ArrayList<String>();
            for (final String accountId : eventsGroupedByAccountId.keySet()) {
                final SelectionBuilder.Clause accountClause = buildAccountCriterion(accountId, eventsGroupedByAccountId.get(accountId));
                selections.add(accountClause.selection);
                // Arguments are appended in the same order as the selections, so each "?" lines up
                // with its value.
                selectionArgs.addAll(Arrays.asList(accountClause.selectionArgs));
            }
            final String selection = String.format(Locale.US, NEGATED_CRITERION, TextUtils.join(" OR ", selections));
            return new SelectionBuilder.Clause(selection, selectionArgs.toArray(new String[selectionArgs.size()]));
        }
        return null;
    }

    /**
     * For 3 ids the argument array has 4 entries, the account id first; numIds is passed so the id
     * part of the selection matches the count of ids that follow.
     */
    private static SelectionBuilder.Clause buildAccountCriterion(String accountId, List<String> ids) {
        // construct: "(account_id IS ? AND <ids>)", with the account id followed by the item ids as arguments
        final int numIds = ids.size();
        final String selection = String.format(Locale.US, "(%s IS ? AND %s)", "account_id", TaskNotesUtils.buildIdSelection(numIds));
        final List<String> selectionArgs = new ArrayList<String>(numIds + 1);
        selectionArgs.add(accountId);
        selectionArgs.addAll(ids);
        return new SelectionBuilder.Clause(selection, selectionArgs.toArray(new String[numIds + 1]));
    }

    @Override
    public void saveState(final Bundle outState) {
        // A null bundle is ignored; the key differs from the one MultiSelectHandler uses.
        if (null != outState) {
            outState.putParcelableArrayList("item_info_undo_delete_handler.items_to_delete", selectedItems);
        }
    }
}
