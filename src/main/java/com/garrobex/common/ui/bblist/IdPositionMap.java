package com.garrobex.common.ui.bblist;

import android.support.v4.util.LongSparseArray;
import android.util.SparseLongArray;

/**
 * Maps between positions and item IDs.
 */
public class IdPositionMap {
    /** Map from item ID to position. */
    private LongSparseArray<Integer> idToPosition = new LongSparseArray<Integer>();

    /** Map from position to item ID. */
    private SparseLongArray positionToId = new SparseLongArray();

    /**
     * Put an item into the cache.
     *
     * @param position The position of the item.
     * @param id The item's ID.
     */
    public void put(final int position, final long id) {
        // An ID put again keeps only its latest position.
        idToPosition.put(id, Integer.valueOf(position));
        // append is fastest when positions arrive in ascending order; out-of-order positions still
        // land correctly.
        positionToId.append(position, id);
    }

    /**
     * Get the position of the item with the given ID, or -1 if it is not known.
     */
    public int getPosition(final Long id) {
        // A null id throws when unboxed. An unknown ID gives -1.
        return idToPosition.get(id.longValue(), Integer.valueOf(-1)).intValue();
    }

    /**
     * Get the ID of the item at the given position.
     */
    public long getId(final int position) {
        // An unknown position gives -1.
        return positionToId.get(position, -1L);
    }

    /**
     * Clear the map of entries.
     */
    public void clear() {
        if (idToPosition != null) {
            idToPosition.clear();
        }
        if (positionToId != null) {
            positionToId.clear();
        }
    }
}
