package com.garrobex.common.ui.bblist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.garrobex.common.ui.list.swipe.SwipeItem;

/**
 * Row layout whose first child follows a horizontal swipe. A swipe in an enabled direction that is
 * released past a third of the width slides the child out and tells the listener given to
 * performAction: a rightward swipe as onCollapsed, a leftward one as onExpanded. A shorter swipe
 * slides the child back.
 */
public class SwipeLayout extends FrameLayout implements SwipeItem {

    /**
     * Swipe state of one item, handed out by a list's delegate. None is defined yet.
     */
    public interface SwipeStatus {
    }

    /**
     * Told about the swipes of the layout, with the data given to performAction.
     */
    public interface SwipeListener {
        void onExpanded(SwipeItem view, Object data);

        void onCollapsed(SwipeItem view, Object data);

        void onBound(SwipeItem view, Object data);

        void onSwiped(SwipeItem view, Object data);

        void onDismissed(SwipeItem view, Object data);

        void onSecondaryDismissed(SwipeItem view, Object data);

        void onRemoved(Object data);

        void onRestored(Object data);

        void onSelectionChanged(Object data, boolean selected);

        SwipeStatus getSwipeConfig(Object data);
    }

    private final int touchSlop;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean performActionOnCancel;
    private SwipeListener listener;
    private Object data;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(final boolean enabled) {
        leftSwipeEnabled = enabled;
        rightSwipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(final boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(final boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    /**
     * @param performAction whether a swipe past the threshold that is cancelled still counts
     */
    public void setPerformActionOnCancel(final boolean performAction) {
        performActionOnCancel = performAction;
    }

    /**
     * Binds the layout to the listener and data of its row, and shows the row unswiped.
     */
    public void performAction(final SwipeListener listener, final Object data) {
        this.listener = listener;
        this.data = data;
        slideTo(0, false);
        listener.onBound(this, data);
    }

    public boolean isSwipeShown() {
        return getChildCount() > 0 && getChildAt(0).getTranslationX() != 0;
    }

    /**
     * A tap on a swiped row only brings it back.
     */
    public boolean interceptsTap() {
        return isSwipeShown();
    }

    public boolean onTap() {
        slideTo(0, true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping) {
            final float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && isSwipeAllowed(dx)) {
                swiping = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping) {
                    onInterceptTouchEvent(ev);
                }
                if (swiping) {
                    slideTo(isSwipeAllowed(dx) ? dx : 0, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    final boolean done = (ev.getActionMasked() == MotionEvent.ACTION_UP || performActionOnCancel)
                            && isSwipeAllowed(dx) && Math.abs(dx) > getWidth() / 3f;
                    if (done) {
                        slideTo(dx > 0 ? getWidth() : -getWidth(), true);
                        if (listener != null) {
                            if (dx > 0) {
                                listener.onCollapsed(this, data);
                            } else {
                                listener.onExpanded(this, data);
                            }
                        }
                    } else {
                        slideTo(0, true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean isSwipeAllowed(final float dx) {
        return dx > 0 ? rightSwipeEnabled : dx < 0 && leftSwipeEnabled;
    }

    private void slideTo(final float x, final boolean animate) {
        if (getChildCount() == 0) {
            return;
        }
        final View content = getChildAt(0);
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(x).setDuration(200).start();
        } else {
            content.setTranslationX(x);
        }
    }
}
