package com.garrobex.common.ui.list.swipe;

import com.garrobex.common.ui.bblist.SwipeLayout;

/**
 * Swipe controls a list item exposes. The implementation in SwipeItemHelper forwards each call to
 * its swipe layout.
 */
public interface SwipeActions {

    public void setLeftSwipeEnabled(boolean enabled);

    public void setRightSwipeEnabled(boolean enabled);

    /**
     * Set whether swiping is enabled true if enabled, false if not
     * @param enabled
     */
    public void setSwipeEnabled(boolean enabled);

    public void performAction(SwipeLayout.SwipeListener listener, Object data);

    public void setPerformActionOnCancel(boolean performAction);
}
