/*
 * Turns horizontal drags on list rows into swipe gestures and reports finished swipes to a
 * SwipeEventListener. The constructor installs this object as the list's touch listener, adds a
 * scroll listener that pauses swiping during touch scrolling, and sets an UndoAdapter that wraps
 * each row in a SwipeLayout2. onTouch hit-tests the row on ACTION_DOWN, marks a swipe on
 * ACTION_MOVE once horizontal travel passes the touch slop, and on ACTION_UP picks a direction
 * from distance or fling speed; a long swipe then reaches completeSwipe, at once for END or after
 * a delayed animation for START. The gesture fields are shared across events and cleared by
 * resetTouchState.
 */
package com.garrobex.common.ui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garrobex.common.ui.list.ListFragmentHost;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Touch listener class and gesture helper for swiping list items. This is complimentary to
 * SwipeEventListener, which is notified when an item has been swiped.
 */
public final class UndoTouchListener implements View.OnTouchListener {
    /**
     * Set on ACTION_MOVE once the drag qualifies and cleared by resetTouchState; ACTION_UP picks a
     * dismiss direction only while it is true.
     */
    private boolean swiping;
    /**
     * Adapter position of the touched row, or INVALID_POSITION after a reset.
     */
    private int swipedPosition;
    private AbsListView listView;
    /**
     * A value below 2 makes onTouch read the list width; for example, a width of 0 at the first
     * touch is stored and read again on the next event.
     */
    private int swipeWidth = 1; // force calculation

    /**
     * Raw screen coordinates of the down event; downX also follows the finger while the drag
     * points in a disallowed direction.
     */
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animDuration;

    private int undoMessageWhat;

    private SwipeEventListener swipeListener;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;

    /**
     * Commits every pending undo and empties the list when a message's what equals
     * undoMessageWhat.
     */
    private class UndoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == undoMessageWhat) {
                for (PendingUndo undo : pendingActions) {
                    undo.commit();
                }
                pendingActions.clear();
            }
        }
    }

    private int undoTimeout = 150;

    private List<PendingUndo> pendingActions;
    private float density;

    public abstract static class PendingUndo {
        public void commit() {

        }
    }

    public UndoTouchListener(AbsListView listView, ListFragmentHost sourceAdapter,
                             SwipeEventListener swipeListener) {
        this(listView, sourceAdapter, swipeListener, UndoMode.MULTI_UNDO);
    }

    /**
     * True while the list is touch-scrolling; new gestures are refused on ACTION_DOWN and moves
     * are ignored.
     */
    private boolean swipeDisabled;
    private boolean hasCheckedItems;
    /**
     * Row view found by the ACTION_DOWN hit test; null after resetTouchState or when the touched
     * row is open.
     */
    private View touchedView;
    private Handler mHandler = new UndoHandler();
    private String singleMessage = "Item deleted";
    private String multiMessage = "%d items deleted";
    private boolean undoEnabled = true;

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView            The list view whose items should be dismissable.
     * @param swipeListener       The callback to be invoked when an item has been swiped.
     * @param undoMode            The style of undo to use:
     *                            {@link UndoTouchListener.UndoMode#SINGLE_UNDO},
     *                            {@link UndoTouchListener.UndoMode#MULTI_UNDO}, or
     *                            {@link UndoTouchListener.UndoMode#COLLAPSED_UNDO}.
     * @param listFragmentHost    A fragment host that provides the adapter of the list.
     */
    public UndoTouchListener(AbsListView listView,
                             final ListFragmentHost listFragmentHost,
                             SwipeEventListener swipeListener,
                             UndoMode undoMode) {
        if (listView == null) {
            throw new IllegalArgumentException("listview must not be null.");
        }
        this.listView = listView;
        this.swipeListener = swipeListener;
        this.undoMode = undoMode;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = listView.getContext().getResources()
                .getInteger(android.R.integer.config_longAnimTime);
        density = this.listView.getResources().getDisplayMetrics().density;
        // Replaces any touch listener, scroll listener and adapter already set on the list; the
        // adapter receives this listener so it can set the swipe direction as rows are built.
        this.listView.setOnTouchListener(this);
        this.listView.setOnScrollListener(createScrollListener());
        this.listView.setAdapter(
                new UndoAdapter(this.listView, this.listView.getContext(), listFragmentHost, this));

        dismissedPositions = new ArrayList<Integer>(10);
    }

    private SortedSet<Object> pendingPositions = new TreeSet<Object>();
    /**
     * Incremented for each long swipe and decremented when its delayed animation is cancelled.
     */
    private int pendingCount = 0;
    private UndoMode undoMode;

    private void setEnabled(boolean enable) {
        swipeDisabled = !enable;
    }

    /**
     * Positions whose delayed animation was cancelled; onAnimationEnd finds the entry, skips
     * completion and removes it.
     */
    private ArrayList<Integer> dismissedPositions;

    public enum UndoMode {
        /**
         * Single undo mode. Shows separate undo bar per dismissal. Dismissals
         * 'erase' previous undo bars.
         */
        SINGLE_UNDO,

        /**
         * Multiple undo mode. Shows separate undo bar per dismissal. Allows
         * multiple undo bars to be displayed at one time.
         */
        MULTI_UNDO,

        /**
         * Collapsed undo mode. Shows single undo bar for all dismissals.
         * Dismissals 'erase' previous undo bar.
         */
        COLLAPSED_UNDO
    }

    /**
     * Specifies which direction to swipe
     */
    public enum SwipeDirection {
        /**
         * Allow both directions for swiping.
         */
        BOTH,

        /**
         * Allow swiping towards the 'start' of the layout direction. In LTR, start is left.
         */
        START,

        /**
         * Allow swiping towards the 'end' of the layout direction. In LTR, end is right.
         */
        END
  }

    /**
     * @param swipeDirection the style of swiping.
     * @see com.garrobex.common.ui.swipe.UndoTouchListener.SwipeDirection
     */
    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Swiping is off only in SCROLL_STATE_TOUCH_SCROLL; idle and fling states turn it
                // back on.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // no-op
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While any list item is checked, swipe handling is bypassed and the event goes to the
        // view's own handler.
        hasCheckedItems = listView.getCheckedItemCount() > 0;
        if (hasCheckedItems) {
            return view.onTouchEvent(motionEvent);
        }

        if (swipeWidth < 2) {
            swipeWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (swipeDisabled) {
                    return false;
                }
                //Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);

                    if (rect.contains(x, y)) {
                        touchedView = child;
                        break;
                    }
                }
                if (touchedView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    // Only a view with a parent is looked up; otherwise swipedPosition keeps its
                    // previous value.
                    if (touchedView.getParent() != null) {
                        swipedPosition = listView.getPositionForView(touchedView);
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                    // An open row consumes the gesture with touchedView cleared, so its later
                    // events return true early; a row that cannot be swiped returns false;
                    // otherwise the down event goes both to the row and to the list, so pressing
                    // still works.
                    if (touchedView instanceof SwipeLayout2) {
                        if (((SwipeLayout2) touchedView).isOpen()) {
                            touchedView = null;
                            return true;
                        }
                        if (! ((SwipeLayout2) touchedView).isSwipable()) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                            return false;
                        }
                        ((SwipeLayout2) touchedView).handleTouch(motionEvent);
                        view.onTouchEvent(motionEvent);
                        return true;
                    }
                }
                // The touched view is not a SwipeLayout2, or nothing was hit, so the list handles
                // the event as usual.
                return view.onTouchEvent(motionEvent);
            }

            case MotionEvent.ACTION_CANCEL: {
                resetTouchState();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (touchedView == null) {
                    return true;
                }
                // The cast assumes the hit row is a SwipeLayout2; an open row leaves the gesture
                // state untouched and returns false.
                if (velocityTracker == null || ((SwipeLayout2) touchedView).isOpen()) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;

                // A drag in a disallowed direction is treated as a tap: state is cleared and the
                // list gets the up event.
                if (!isSwipeAllowed(deltaX)) {
                    resetTouchState();
                    return view.onTouchEvent(motionEvent);
                }

                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismissRight = false;
                // Distance is tested first: more than half the width, by integer division,
                // dismisses in the sign of deltaX, so a width of 1080 gives 540 and deltaX -600
                // leaves dismissRight false. A fling needs speed in range, more horizontal than
                // vertical, and deltaX of at least 20% of the width; deltaX is signed, so a
                // 1000-pixel list needs at least +200 and leftward flings never pass this branch.
                if (Math.abs(deltaX) > swipeWidth / 2 && swiping) {
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity
                        && velocityY < velocityX && swiping && deltaX >= swipeWidth * 0.2F) {
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // Right maps to END and everything else, including no qualifying swipe, to START,
                // without the RTL correction used by isSwipeAllowed.
                SwipeDirection swipeOutDirection = dismissRight ? SwipeDirection.END : SwipeDirection.START;
                SwipeLayout2 swipeLayout2 = null;
                if (touchedView instanceof SwipeLayout2) {
                    swipeLayout2 = (SwipeLayout2) touchedView;
                    swipeLayout2.handleTouch(motionEvent);
                }
                // Whether the swipe completes is decided by the row's isLongSwipe, not by the
                // distance and fling tests above, which only choose the direction.
                if (swipeLayout2.isLongSwipe()) {
                    final View item = touchedView;
                    // Copied because resetTouchState clears the fields before the callbacks run.
                    final int position = swipedPosition;
                    ++pendingCount;
                    if (swipeOutDirection == SwipeDirection.END) {
                        completeSwipe(item, position, swipeOutDirection);
                    } else {
                        // the swipe is completed once the delayed animation ends
                        touchedView.animate().translationX(dismissRight ? swipeWidth : -swipeWidth)
                                .setStartDelay(3000).setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Animator calls onAnimationCancel before onAnimationEnd,
                                        // so a cancelled run finds its position here, skips
                                        // completion and removes the entry, while an uncancelled
                                        // run completes the swipe.
                                        if (!dismissedPositions.contains(position)) {
                                            completeSwipe(item, position, swipeOutDirection);
                                        } else {
                                            dismissedPositions.remove((Integer) position);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        --pendingCount;
                                        dismissedPositions.add(position);
                                        pendingPositions.clear();
                                    }
                                });
                    }
                } else {
                    // Not a long swipe: the row slides back and fades fully in.
                    touchedView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animDuration)
                            .setListener(null);
                }
                resetTouchState();
                return view.onTouchEvent(motionEvent);
            }

            case MotionEvent.ACTION_MOVE: {
                if (touchedView == null) {
                    return true;
                }
                // Returns false without consuming when tracking stopped, swiping is paused, or the
                // row is open.
                if (velocityTracker == null || swipeDisabled || ((SwipeLayout2) touchedView).isOpen()) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // downX follows the finger while it moves the disallowed way, so a reversal is
                // measured from the turning point; for example, with START allowed in LTR, a move
                // from 100 to 160 sets downX to 160, and returning to 120 gives deltaX -40.
                if (!isSwipeAllowed(deltaX)) {
                    downX = motionEvent.getRawX();
                } else {
                    // A swipe starts once horizontal travel exceeds the slop while vertical travel
                    // stays within it; after that swiping stays true until reset even if the
                    // finger drifts vertically.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) <= touchSlop) {
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);

                        // A synthesized cancel makes the list drop its own press and scroll
                        // handling for this gesture.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT |
                                MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                }
                // During a swipe each move goes to the row and is consumed.
                if (swiping) {
                    if (touchedView instanceof SwipeLayout2) {
                        ((SwipeLayout2) touchedView).handleTouch(motionEvent);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void resetTouchState() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        touchedView = null;
        swipedPosition = AdapterView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * Multiplying by -1 in RTL turns physical movement into layout direction: in LTR with START,
     * deltaX -50 passes, and in RTL with START, deltaX +50 passes. BOTH allows every delta, while
     * START and END reject a delta of zero. Before API 17 the layout is treated as LTR.
     */
    private boolean isSwipeAllowed(float deltaX) {
        boolean shouldSwipeRight = true;
        // correct for RTL languages where swiping left means an 'end' swipe.
        int layoutDirection = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = (listView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? -1 : 1;
        }
        switch (swipeDirection) {
            case START: {
                shouldSwipeRight = (layoutDirection * deltaX) < 0;
                break;
            }
            case END: {
                shouldSwipeRight = (layoutDirection * deltaX) > 0;
                break;
            }
            default:
                break;
        }
        return shouldSwipeRight;
    }

    // notifies the listener of the swipe and hides the item.
    private void completeSwipe(final View item, final int position,
                               final SwipeDirection swipeOutDirection) {
        // The listener is told only while the list is attached to a window, with a null item and
        // the adapter item at the position; the row is marked hidden in either case, which
        // UndoAdapter turns into GONE when the view is recycled.
        final ViewGroup.LayoutParams lp = item.getLayoutParams();
        final int originalHeight = item.getHeight();
        if (listView.isAttachedToWindow()) {
            if (swipeOutDirection == SwipeDirection.START) {
                swipeListener.onSwipedStart(null, listView.getItemAtPosition(position));
            } else if (swipeOutDirection == SwipeDirection.END) {
                swipeListener.onSwipedEnd(null, listView.getItemAtPosition(position));
            }
        }
        ((SwipeLayout2) item).setHidden(true);
    }

}
