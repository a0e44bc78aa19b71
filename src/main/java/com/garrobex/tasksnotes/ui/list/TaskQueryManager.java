/*
 * Keeps at most one active selection clause on a UriQuery and applies changes through the base
 * class's transactions. Additions and removals are queued in two pending lists and flushed
 * together by commitCriteria, which opens a transaction, adds every queued clause, then removes
 * every queued removal, then commits. setCriterion swaps the current clause and commits at once.
 * clearCriterion can defer the commit, leaving the removal queued for the next commitCriteria.
 */
package com.garrobex.tasksnotes.ui.list;

import android.net.Uri;

import com.garrobex.common.content.SelectionBuilder;
import com.garrobex.common.content.UriQuery;
import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class TaskQueryManager extends UriQuery {

    private final List<SelectionBuilder.Clause> addCriteria =
            new ArrayList<SelectionBuilder.Clause>();
    private final List<SelectionBuilder.Clause> removeCriteria =
            new ArrayList<SelectionBuilder.Clause>();

    /**
     * The clause most recently set through setCriterion; null means no clause is in effect.
     */
    private SelectionBuilder.Clause currentCriterion = null;

    public TaskQueryManager(Uri queryUri, Uri broadcastUri) {
        super(queryUri, broadcastUri);
    }

    public TaskQueryManager(TaskQueryManager query) {
        super(query);
        // Only currentCriterion is copied, so the new instance starts with both pending lists
        // empty.
        copyFrom(query);
    }

    protected void copyFrom(TaskQueryManager query) {
        Preconditions.requireNonNullWithMessage(query, "Query to copy from cannot be null");
        currentCriterion = query.currentCriterion;
    }

    protected void addCriterion(final SelectionBuilder.Clause criterion) {
        if (null != criterion) {
            addCriteria.add(criterion);
        } else {
            Logger.d("TNContentQueryManager", "Ignoring attempt to add null criterion");
        }
    }

    protected void removeCriterion(final SelectionBuilder.Clause criterion) {
        if (null != criterion) {
            removeCriteria.add(criterion);
        } else {
            Logger.d("TNContentQueryManager", "Ignoring attempt to remove null criterion");
        }
    }

    /**
     * Both lists are emptied before commit, so each queued clause is applied once; additions go
     * into the transaction before removals.
     */
    protected void commitCriteria() {
        final UriQuery.Transaction transaction = beginTransaction();

        for (final SelectionBuilder.Clause clause : addCriteria) {
            transaction.addClause(clause);
        }
        addCriteria.clear();
        for (final SelectionBuilder.Clause clause : removeCriteria) {
            transaction.removeClause(clause);
        }
        removeCriteria.clear();

        transaction.commit();
    }

    /**
     * Example: with clause A current, setCriterion(B) queues removal of A and addition of B, then
     * commits both in one transaction; setCriterion(null) only removes A.
     */
    public void setCriterion(final SelectionBuilder.Clause criterion) {
        if (null != currentCriterion) {
            removeCriterion(currentCriterion);
        }
        currentCriterion = criterion;
        if (null != currentCriterion) {
            addCriterion(currentCriterion);
        }
        commitCriteria();
    }

    /**
     * Does nothing when no clause is set; with defer true the removal stays queued until a later
     * commitCriteria, for example from the next setCriterion.
     */
    public void clearCriterion(final boolean defer) {
        if (null != currentCriterion) {
            removeCriterion(currentCriterion);
            currentCriterion = null;
            if (!defer) {
                commitCriteria();
            }
        }
    }
}
