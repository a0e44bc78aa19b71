package com.garrobex.common.ui.list.swipe;

/**
 * Marker interface for swipeable items, such as list item views.
 */
public interface SwipeItem {    

}
