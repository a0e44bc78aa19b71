/*
 * Provides a list view holder that satisfies SwipeActions by forwarding every call, unchanged, to
 * the SwipeLayout stored in its public field.
 */
package com.garrobex.common.ui.list.swipe;

import android.text.style.ForegroundColorSpan;

import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.widget.listview.BBListView;

/**
 * Helper class for swipeable list items.
 */
public class SwipeItemHelper extends SwipeItemBase {

    private static int firstIndex = -1;
    private static int secondIndex = -1;
    private static int thirdIndex = -1;

    private static final StringBuilder textBuilder = new StringBuilder();
    private static final StringBuffer textBuffer = new StringBuffer();

    private static ForegroundColorSpan deleteSpan = null;
    private static ForegroundColorSpan undoSpan = null;

    /**
     * Each SwipeActions method calls straight through to swipeLayout with no null check, so the
     * field must be assigned before any of them is used.
     */
    public static class SwipeItemWrapper extends BBListView.ViewHolder  implements SwipeActions {
        /**
         * Set by whoever builds the holder; this class never assigns it.
         */
        public SwipeLayout swipeLayout;

        @Override
        public void setSwipeEnabled(boolean enabled) {
            swipeLayout.setSwipeEnabled(enabled);
        }

        @Override
        public void performAction(SwipeLayout.SwipeListener listener, Object data) {
            swipeLayout.performAction(listener, data);
        }

        @Override
        public void setRightSwipeEnabled(boolean enabled) {
            swipeLayout.setRightSwipeEnabled(enabled);
        }

        @Override
        public void setPerformActionOnCancel(boolean performAction){
            swipeLayout.setPerformActionOnCancel(performAction);
        }

        @Override
        public void setLeftSwipeEnabled(boolean enabled) {
            swipeLayout.setLeftSwipeEnabled(enabled);
        }

        /**
         * Protected, so only subclasses or code in this package create holders; the ViewHolder
         * superclass is given null.
         */
        protected SwipeItemWrapper() {
            super(null);
        }
    }



}
