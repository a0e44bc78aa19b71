package com.garrobex.common.ui.swipe;

import android.view.View;

/**
 * Interface to control the content of the item showing the undo action in particular.
 * @deprecated
 */
@Deprecated
public interface SwipeViewProvider {

    /**
     * Prepare the view to show any feedback on the swipe of the view.
     *
     * @param swipeView the actual content of the swipe action
     * @return the view that receives clicks on the swipe content, or null
     */
    View wrapSwipeView(final View swipeView);

    /**
     * This view is the one below the main item while the user swipes.
     *
     * @return the view to show for deletion
     */
    View getSwipeContent();

    /**
     * @return the background view, or null if swiping is only allowed towards the start
     */
    View getSwipeBackground();

}
