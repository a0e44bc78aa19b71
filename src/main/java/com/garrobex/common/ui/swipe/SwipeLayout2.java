package com.garrobex.common.ui.swipe;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Layout that wraps a content view and a menu view, and reveals the menu when the content view
 * is swiped.
 */
public class SwipeLayout2 extends FrameLayout implements View.OnClickListener {

    /**
     * 0 means closed and 1 means open. isOpen() reads it, and computeScroll() uses it to choose
     * which scroller to advance.
     */
    private int state = 0;

    /** Holder for target view. */
    private View contentView;

    /** The menu revealed behind the content view. */
    private SwipeItemLayout menuView;

    /** The list view this {@link SwipeLayout2} belongs to. */
    private AbsListView listView;

    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetectorCompat gestureDetector;

    /** Interpolator for closing the menu. */
    private Interpolator closeInterpolator;

    /** Interpolator for opening the menu. */
    private Interpolator openInterpolator;

    private ScrollerCompat closeScroller;
    private ScrollerCompat openScroller;

    /** The position of the view in the adapter. */
    private int position;

    /**
     * X where the current touch went down. Swipe distance is downX minus the current x, so a
     * positive distance means a leftward swipe.
     */
    private int downX;

    /** Minimum fling distance, in pixels, that opens the menu. */
    private int swipeThresholdPx = dpToPx(200);

    /** Horizontal velocity a fling must go below to open the menu. */
    private int flingVelocityPx = -dpToPx(500);

    /** Track whether this swipeview needs to be rendered as hidden when asked. */
    private boolean hidden;

    /** Track whether longswipe is turned on/off. */
    private boolean longSwipe;

    /**
     * Set by onFling for a long, fast leftward fling. Cleared on every down, so it only describes
     * the current gesture.
     */
    private boolean flinged;

    /** Track whether swiping is allowed on this item. */
    private boolean swipable;

    /**
     * Content offset when the close started. computeScroll subtracts the scroller's progress from
     * it, so the offset runs down to 0. For example, left -300 gives 300, then 300 - currX goes
     * from 300 to 0.
     */
    private int closeStartX;

    /**
     * @param listView The {@link AbsListView} that the item is shown in.
     * @param content The base view that is the target of the swipe.
     * @param menu The menu that should be displayed when swiped.
     * @param closeInterpolator The interpolator for closing the view, as it swipes back
     *                          to its default state. If this parameter is null, the default
     *                          {@link Interpolator} will be used.
     * @param openInterpolator The interpolator for opening the view, as it swipes to reveal the
     *                         secondary menu view. If this parameter is null, the default
     *                         {@link Interpolator} will be used.
     */
    public SwipeLayout2(AbsListView listView, View content, SwipeItemLayout menu,
            Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(content.getContext());
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;

        contentView = content;
        menuView = menu;
        this.listView = listView;

        initView();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Forwarded to the menu so both views report the same adapter position.
     */
    public void setPosition(int position) {
        this.position = position;
        menuView.setPosition(position);
    }

    private void initView() {
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                flinged = false;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {

                // Either event may be null, so both are checked before reading x. Both conditions
                // must hold: moved left by more than swipeThresholdPx, and velocity below
                // flingVelocityPx.
                if (e1 != null && e2 != null && e1.getX() - e2.getX() > swipeThresholdPx
                        && velocityX < flingVelocityPx) {
                    flinged = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        if (closeInterpolator != null) {
            closeScroller = ScrollerCompat.create(getContext(), closeInterpolator);
        } else {
            closeScroller = ScrollerCompat.create(getContext());
        }
        if (openInterpolator != null) {
            openScroller = ScrollerCompat.create(getContext(), openInterpolator);
        } else {
            openScroller = ScrollerCompat.create(getContext());
        }

        // Content without a positive id is given 1. The menu is always given 2.
        if (contentView.getId() < 1) {
            contentView.setId(1);
        }

        menuView.setId(2);
        // The menu starts hidden; moveContent shows it once the content moves.
        menuView.setVisibility(GONE);
        addView(contentView);
        addView(menuView);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Handles touch data for this item to provide the swiping behaviour.
     *
     * @param e The motion event to handle.
     * @return {@code false} if the menu was closed on release, {@code true} otherwise.
     */
    public boolean handleTouch(MotionEvent e) {
        // The detector sees every event first, so onFling can set flinged during ACTION_UP before
        // the release branch below reads it.
        gestureDetector.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the touch started so that we know which way is swiped.
                downX = (int) e.getX();
                flinged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A new x coordinate is made available as we scroll, let's draw our swipe
                // animation now.
                int swipeX = (int) (downX - e.getX());
                // When already open, the offset continues from the open position. With a 300px
                // menu, dragging 50px right gives 250.
                if (state == 1) {
                    swipeX += menuView.getWidth();
                }
                moveContent(swipeX);
                break;
            case MotionEvent.ACTION_UP:
                // More than half the menu width leftward, or a qualifying fling, opens the menu;
                // with a 300px menu that is over 150px. The next branch is reached only with
                // flinged false, so there the rightward distance alone decides.
                if (flinged || downX - e.getX() > (menuView.getWidth() / 2)) {
                    setLongSwipe(true);

                    // Horizontal fling or halfway swipe, open the menu
                    openMenu();
                } else if (flinged || downX - e.getX() < (-(menuView.getWidth() / 2))) {
                    // Halfway swipe in the opposite direction.
                    setLongSwipe(true);
                    openOppositeMenu();
                } else {
                    setLongSwipe(false);
                    closeMenu();
                    // This is the only path that returns false, matching the documented
                    // close-on-release result.
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /** @return The open state of the menu. */
    public boolean isOpen() {
        return state == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    /**
     * Positive moveX shifts the content left and shows the menu's left view. Negative shows the
     * menu content, and zero hides the menu again.
     */
    private void moveContent(int moveX) {
        if (menuView.getVisibility() == GONE) {
            menuView.setVisibility(VISIBLE);
        }

        // Nothing has moved, so the menu behind the content is hidden.
        if (moveX == 0) {
            menuView.setVisibility(GONE);
        } else if (moveX < 0) {
            menuView.showContent();
        } else {
            menuView.showLeftView();
        }

        // The content's left edge is placed at -moveX, keeping its current top and stretching to
        // the measured height.
        contentView.layout(-moveX, contentView.getTop(), contentView.getWidth() - moveX,
                getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        // Advance the running open or close animation.
        if (state == 1) {
            // The open scroller's x is used directly as the offset. postInvalidate keeps
            // computeScroll running until the scroller finishes.
            if (openScroller.computeScrollOffset()) {
                moveContent(openScroller.getCurrX());
                postInvalidate();
            }
        } else {
            if (closeScroller.computeScrollOffset()) {
                moveContent(closeStartX - closeScroller.getCurrX());
                postInvalidate();
            }
        }
    }

    /** Close the open swipe menu. */
    public void closeMenu() {
        state = 0;
        // Current offset of the content. The close animation runs it back to 0 over 350 ms.
        closeStartX = -contentView.getLeft();

        closeScroller.startScroll(0, 0, closeStartX, 0, 350);
        postInvalidate();
    }

    /** Open the hidden SwipeItemLayout menu. */
    public void openMenu() {
        state = 1;

        // Animates from the current offset to the menu width over 50 ms. A left of -100 with a
        // 300px menu runs the offset from 100 to 300.
        openScroller.startScroll(-contentView.getLeft(), 0,
                menuView.getWidth() + contentView.getLeft(), 0, 50);
        postInvalidate();
    }

    /** Open the hidden, opposite SwipeItemLayout menu. */
    public void openOppositeMenu() {
        state = 1;
        // A negative dx of the full content width moves the offset toward the right, sliding the
        // content off to the right.
        openScroller.startScroll(-contentView.getLeft(), 0, -contentView.getWidth(),
                0, 50);
        postInvalidate();
    }

    /** @return The {@link View} set in the constructor of {@link SwipeLayout2}. */
    public View getContentView() {
        return contentView;
    }

    /** @return The {@link SwipeItemLayout} set in the constructor of {@link SwipeLayout2}. */
    public SwipeItemLayout getMenuView() {
        return menuView;
    }

    /**
     * Takes DPs and correctly transforms to pixels for the given context.
     *
     * @param dp The dp value to convert to pixels.
     * @return dp transformed to px for the current context.
     */
    private int dpToPx(int dp) {
        // The result is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children fill the whole layout. The content is brought to the front so the menu
        // sits behind it until the content moves.
        contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        menuView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        bringChildToFront(contentView);
    }

    public boolean isLongSwipe() {
        return longSwipe;
    }

    public void setLongSwipe(boolean longSwipe) {
        this.longSwipe = longSwipe;
    }

    @Override
    public void onClick(View v) {
        // Ensure that the movement is smooth back to the start.
        closeMenu();
        // Cancels any property animation running on this layout after the close starts.
        animate().cancel();
    }

    public void setHidden(boolean state) {
        hidden = state;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param isSwipable Whether or not the item is swipable
     */
    public void setIsSwipable(boolean isSwipable) {
        this.swipable = isSwipable;
    }

    /**
     * @return Returns whether or not this layout is swipable.
     */
    public boolean isSwipable() {
        return this.swipable;
    }
}
