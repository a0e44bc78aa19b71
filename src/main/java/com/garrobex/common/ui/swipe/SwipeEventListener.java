package com.garrobex.common.ui.swipe;

import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.common.ui.list.swipe.SwipeItem;

/**
 * Interface for lists that support individual item swipe control.
 */
public interface SwipeEventListener {

    /**
     * The item is swiped out.
     * @param undoItem the magic object stored and passed by the ui
     */
    void onItemDismissed(Object undoItem);

    /**
     * The item is restored.
     * @param undoItem the magic object stored and passed by the ui
     */
    void onItemRestored(Object undoItem);

    /**
     * Return the status of the swipe.
     *
     * @see SwipeLayout.SwipeStatus
     * @param undoItem the magic object used to dismiss the item
     * @return the swipe status for this item
     */
    SwipeLayout.SwipeStatus getSwipeStatus(final Object undoItem);

    /**
     * Sets whether the item is expanded.
     *
     * @param undoItem the magic object passed to the undo callbacks
     * @param expanded true if the item is expanded
     */
    void setItemExpanded(final Object undoItem, boolean expanded);

    /**
     * This swipelayout has been shown on-screen.
     * @param item the swipelayout that is being shown
     * @param undoItem the magic object passed to the undo callbacks
     */
    void onItemShown(final SwipeItem item, final Object undoItem);

    /**
     * The undo view of the item has been shown.
     * @param item the swipelayout linked to this action
     * @param undoItem the magic object passed to the undo callbacks
     */
    void onUndoShown(final SwipeItem item, final Object undoItem);

    /**
     * The action on the item has been undone.
     * @param item the swipelayout linked to this action
     * @param undoItem the magic object passed to the undo callbacks
     */
    void onItemUndone(final SwipeItem item, final Object undoItem);

    /**
     * The item has been swiped to the side considered being the 'end' side for the layout
     * direction, which is the right side in LTR.
     * @param item the swipelayout linked to this action, may be null
     * @param undoItem the magic object passed to the undo callbacks
     */
    void onSwipedEnd(final SwipeItem item, final Object undoItem);

    /**
     * The item has been swiped to the side considered being the 'start' side for the layout
     * direction, which is the left side in LTR.
     * @param item the swipelayout linked to this action, may be null
     * @param undoItem the magic object passed to the undo callbacks
     */
    void onSwipedStart(final SwipeItem item, final Object undoItem);
}
