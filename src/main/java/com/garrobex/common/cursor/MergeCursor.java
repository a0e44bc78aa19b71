package com.garrobex.common.cursor;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.os.Bundle;

import com.garrobex.common.log.Logger;
import com.dev.utils.checks.Assertions;

/**
 * {@link Cursor} implementation that merges multiple cursors.
 */
public class MergeCursor extends AbstractCursor {
    /**
     * When true, getId packs the index of the source cursor into the top bits of every _id, so
     * equal ids from different children stay distinct.
     */
    private final boolean compositeIds;
    /**
     * This flag is cleared for good the first time a back-filled window falls short of the
     * requested row (see fillWindow).
     */
    private boolean batchFillEnabled = true;

    /**
     * This is the child that holds the current row, and all column reads go to it. It is set to
     * the first non-null child at construction and in refresh, and then by onMove.
     */
    protected Cursor activeCursor = null;
    protected final Cursor[] cursors;
    /**
     * Holds the sum of the non-null children's counts. Only the constructor and refresh change it.
     */
    private int rowCount = 0;
    /**
     * Holds the position of "_id" in the first non-null child, or -1 when that child has no
     * columns. Reads of this column go through getId.
     */
    private int idColumnIndex = -1;
    /**
     * Any change or invalidation in a child recomputes the active cursor and the row count.
     */
    private DataSetObserver refreshObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    /**
     * Create a cursor with compositeIds = false
     *
     * @param cursors the array of cursors to be merged.
     */
    public MergeCursor(Cursor[] cursors) {
        this(cursors, false);
    }

    /**
     * Create a cursor with a given array of cursors to be merged.
     *
     * @param cursors      the array of cursors to be merged.
     * @param compositeIds use composite ids or not.
     */
    public MergeCursor(Cursor[] cursors, boolean compositeIds) {
        this(cursors, compositeIds, null);
    }

    /**
     * Create a cursor with compositeIds and bundle of extra values.
     *
     * @param cursors      the array of cursors to be merged
     * @param compositeIds use composite ids or not.
     * @param extras       extras to set on the cursor; may be null.
     */
    public MergeCursor(Cursor[] cursors, boolean compositeIds, Bundle extras) {
        // The array must be non-null and non-empty. Null entries are allowed and skipped
        // everywhere, but at least one entry must be non-null.
        this.cursors = cursors;
        Assertions.checkNotNull(cursors);
        Assertions.checkArgument(cursors.length > 0);
        this.compositeIds = compositeIds;
        CursorUtils.applyExtras(this, extras);

        // Determine the set of row and index bounds
        for (Cursor c : this.cursors) {
            if (c != null) {
                if (activeCursor == null) {
                    activeCursor = c;
                }

                // This observer is removed again in close.
                c.registerDataSetObserver(refreshObserver);
                rowCount += c.getCount();
            }
        }

        // Sanity check at least one of our cursors is non-null
        if (activeCursor == null) {
            throw new IllegalArgumentException("Cursor array contains all null arrays");
        }

        // Columns are taken from the first non-null child, and every child is expected to share
        // that layout.
        if (activeCursor.getColumnCount() > 0) {
            idColumnIndex = activeCursor.getColumnIndex("_id");
        }
    }


    @Override
    public void close() {
        // Children that are already closed are skipped. Unregistering can throw
        // IllegalStateException when the observer is no longer registered, and the finally block
        // still closes the child.
        for (Cursor mCursor : cursors) {
            if (mCursor == null || mCursor.isClosed()) {
                continue;
            }

            try {
                mCursor.unregisterDataSetObserver(refreshObserver);
            } catch (IllegalStateException e) {
                // ignored; the cursor is closed regardless
            } finally {
                mCursor.close();
            }
        }

        super.close();
    }

    @Override
    public void deactivate() {
        for (Cursor mCursor : cursors) {
            if (mCursor != null) {
                mCursor.deactivate();
            }
        }

        super.deactivate();
    }

    /**
     * Column names come from whichever child holds the current row, so all children need the same
     * columns in the same order.
     */
    @Override
    public String[] getColumnNames() {
        return activeCursor.getColumnNames();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return activeCursor.getBlob(columnIndex);
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public double getDouble(int columnIndex) {
        return activeCursor.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return activeCursor.getFloat(columnIndex);
    }

    private long getId() {
        if (compositeIds) {
            // With n children, ids keep their low (63 - n) bits and gain flag bit 63 - i for the
            // child at index i. For 2 children the mask keeps bits 0..60, so id 5 from child 1
            // becomes (1L << 62) | 5 and from child 0 becomes Long.MIN_VALUE | 5.
            long upperBits = 1L << (63 - cursors.length);
            long mask = upperBits;
            mask = mask - 1L;

            long cursorId = activeCursor.getLong(idColumnIndex);

            upperBits = ((1L << 63) >>> getCursorIndex(activeCursor));
            cursorId &= mask;
            cursorId |= upperBits;

            return cursorId;
        } else {
            return activeCursor.getLong(idColumnIndex);
        }
    }

    @Override
    public int getInt(int columnIndex) {
        return activeCursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        // The id column returns the composite id when that mode is on. Every other column is read
        // straight from the child.
        return columnIndex == idColumnIndex ? getId() : activeCursor.getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return activeCursor.getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        // The id column is returned as the decimal text of the same value getLong gives.
        return columnIndex == idColumnIndex ? Long.toString(getId()) : activeCursor.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        return activeCursor.getType(columnIndex);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return true;
    }

    /**
     * Retrieve the index associated with a cursor (if it belongs
     * to the internal list). Returns -1 if it isn't part of the list.
     *
     * @param cursor the cursor to locate
     * @return index associated with cursor
     */
    public int getCursorIndex(Cursor cursor) {
        // This compares by identity, so it matches the same instance, not an equal cursor.
        for (int x = 0; x < cursors.length; x++) {
            if (cursors[x] == cursor) {
                return x;
            }
        }

        return -1;
    }

    @Override
    public boolean isNull(int columnIndex) {
        return activeCursor.isNull(columnIndex);
    }

    @Override
    public void fillWindow(final int position, final CursorWindow window) {
        if (batchFillEnabled) {
            // Filling starts up to 100 rows before the requested row, so moving backward also
            // lands in the window. For example, position 250 starts at 150, and position 30 starts
            // at 0.
            int pos = position - 100;
            // start filling up to 100 rows before the requested position
            pos = Math.max(pos, 0);

            super.fillWindow(pos, window);

            // Example: a fill starting at 150 that holds 80 rows ends at 230, short of 250.
            // Batching is then disabled for the rest of this cursor's life, and the window is
            // refilled from the requested row.
            if (pos + window.getNumRows() <= position) {
                // the window did not reach the requested position; fill from it directly
                batchFillEnabled = false;

                super.fillWindow(position, window);
            }
        } else {
            super.fillWindow(position, window);
        }
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        Cursor mCursor = null;

        int location = 0;
        // The loop walks the children while summing their counts, and location ends at the first
        // row of the chosen child. With counts 3 and 5, newPosition 4 maps to row 1 of the second
        // child. Null children hold no rows, and a position past the total selects no child, so
        // the move fails.
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                if (newPosition < (location + cursor.getCount())) {
                    activeCursor = cursor;
                    mCursor = cursor;
                    break;
                }

                location += cursor.getCount();
            }
        }

        // Make sure we can actually move to the new position
        return mCursor != null && mCursor.moveToPosition(newPosition - location);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Observers are attached to each non-null child rather than to this cursor, so they fire
        // on changes in the children.
        for (Cursor mCursor : cursors) {
            if (mCursor != null) {
                mCursor.registerContentObserver(observer);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (Cursor mCursor : cursors) {
            if (mCursor != null) {
                mCursor.registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public boolean requery() {
        // Requery stops at the first child that fails, and later children are not requeried.
        for (Cursor mCursor : cursors) {
            if (mCursor != null && !mCursor.requery()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Recalculate the active cursor and row count, skipping closed cursors.
     */
    protected void refresh() {
        // Closed children count no rows and are never chosen as active. If every child is closed,
        // activeCursor is left null.
        activeCursor = null;
        rowCount = 0;

        for (Cursor cursor : cursors) {
            if (cursor != null) {
                if (cursor.isClosed()) {
                    Logger.d("MergeCursor", "cursor closed " + cursor);
                } else {
                    if (activeCursor == null) {
                        activeCursor = cursor;
                    }
                    rowCount += cursor.getCount();
                }
            }
        }
    }

    @Override
    public Bundle respond(Bundle extras) {
        // Only the child holding the current row receives the request.
        return activeCursor.respond(extras);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (Cursor mCursor : cursors) {
            if (mCursor != null) {
                mCursor.unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (Cursor mCursor : cursors) {
            if (mCursor != null) {
                mCursor.unregisterDataSetObserver(observer);
            }
        }
    }
}
