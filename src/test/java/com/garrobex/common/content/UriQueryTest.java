/*
 * Checks how a URI query combines selection clauses, collects their arguments, extends its path
 * and tells its observers of a change, with the changes made inside a transaction told only once,
 * at commit.
 */
package com.garrobex.common.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriQueryTest {
    /**
     * Counts the observer's calls, starting from zero in each test instance.
     */
    private int changes;

    @Test
    public void clausesJoinInParenthesesAndTransactionNotifiesOnceOnCommit() {
        UriQuery query = new UriQuery(Uri.parse("content://tasks/items"));
        query.addObserver(q -> changes++);
        assertNull(query.getSelection());

        SelectionBuilder.Clause account = new SelectionBuilder.Clause("accountKey=?", new String[] {"3"});
        UriQuery.Transaction transaction = query.beginTransaction();
        transaction.addClause(account);
        transaction.addClause(new SelectionBuilder.Clause("complete=? OR reminder_set=?", new String[] {"0", "1"}));
        transaction.setPath("filter/milk");
        assertEquals(0, changes);
        transaction.commit();

        assertEquals(1, changes);
        // Each clause is wrapped in parentheses before the AND, so the second clause's OR stays
        // inside its own group; the arguments follow clause order, 3 then 0 and 1.
        assertEquals("(accountKey=?) AND (complete=? OR reminder_set=?)", query.getSelection());
        assertArrayEquals(new String[] {"3", "0", "1"}, query.getSelectionArgs());
        assertEquals("content://tasks/items/filter/milk", query.getUri().toString());

        // A removal made outside a transaction notifies at once, taking the count from 1 to 2.
        query.removeClause(account);
        assertEquals("(complete=? OR reminder_set=?)", query.getSelection());
        assertEquals(2, changes);
    }
}
