/*
 * Wraps a RecyclerView with a vertical linear layout and a divider, and adds ListView's choice
 * modes on top of it. A GestureDetector, fed by an item touch listener, turns each gesture into a
 * check toggle, a call to the item gesture listener, or the first check of an action mode.
 * gestureTaken decides whether the RecyclerView takes a gesture away from the row. Checks are kept
 * by adapter position and mirrored on visible rows through setActivated. ModeCallback forwards the
 * action mode to the multi-choice listener and clears the checks when it ends.
 */
package com.garrobex.widget.listview;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list over a RecyclerView, which is its first child, with the choice modes of a ListView. A
 * tap on a row goes to the item gesture listener. In CHOICE_MODE_MULTIPLE_MODAL a long press checks
 * the row and starts an action mode, in which taps check and uncheck rows; the rows' own touch
 * handlers then get a cancel instead of the tap. The empty view shows while the adapter has no rows.
 */
public class BBListView extends FrameLayout {

    /**
     * Adapter of the list. The list asks it whether a row can be checked.
     */
    public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {

        /**
         * Told when the list is pinched in or out.
         */
        public interface PinchListener {
            void onPinchIn();

            void onPinchOut();
        }

        private PinchListener pinchListener;

        public void setPinchListener(final PinchListener listener) {
            pinchListener = listener;
        }

        /**
         * Asked on a long press and on a tap in action mode; a row that is already checked can
         * still be unchecked even when this returns false.
         */
        public abstract boolean isItemSelectable(int position);

        public abstract boolean isHeaderType(int viewType);

        public abstract boolean isHeaderPosition(int position);

        public abstract int getDataPosition(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder of one row of the list.
     */
    public static class ItemHolder extends ViewHolder {
        public ItemHolder(final View itemView) {
            super(itemView);
        }
    }

    public interface ItemGestureListener {
        /**
         * @return true if the tap is consumed, so the row's own views get no tap
         */
        boolean onTap(int position, ViewHolder holder);
    }

    /**
     * onItemCheckedStateChanged gets the adapter's item id for the position.
     */
    public interface MultiChoiceModeListener extends AbsListView.MultiChoiceModeListener {
    }

    private final RecyclerView recyclerView;
    private final DividerItemDecoration divider;
    private final GestureDetector gestureDetector;
    /**
     * Holds only true entries, because an uncheck deletes its key, so its size is the number of
     * checked rows.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();
    private final ModeCallback modeCallback = new ModeCallback();

    private Adapter<?> adapter;
    private View emptyView;
    private ItemGestureListener gestureListener;
    private MultiChoiceModeListener choiceListener;
    /**
     * Non-null from the start of the action mode until ModeCallback's onDestroyActionMode.
     */
    private ActionMode actionMode;
    /**
     * In this mode setItemChecked does nothing, so no row can be checked until a mode is set.
     */
    private int choiceMode = ListView.CHOICE_MODE_NONE;
    /** True from a long press, or a tap this list handled, to the end of that gesture. */
    private boolean gestureTaken;

    /**
     * Only the changes that can alter the item count are handled; a range change keeps the same
     * count.
     */
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            updateEmptyView();
        }
    };

    public BBListView(final Context context) {
        this(context, null);
    }

    public BBListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Index 0 keeps the RecyclerView first, so views added later, such as an empty view, draw
        // above it.
        addView(recyclerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Kept in a field so that setDividersEnabled removes and re-adds this same instance.
        recyclerView.addItemDecoration(divider);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                final int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                // A touch outside any row gives no position, so gestureTaken stays false and the
                // row area handles the touch normally.
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                if (actionMode != null) {
                    // gestureTaken is set even when the row cannot change, so in action mode a tap
                    // never reaches the row's own handlers.
                    if (isItemChecked(position) || adapter.isItemSelectable(position)) {
                        setItemChecked(position, !isItemChecked(position));
                    }
                    gestureTaken = true;
                } else if (gestureListener != null) {
                    // The listener's answer decides whether the row's views get a cancel instead
                    // of the tap.
                    gestureTaken = gestureListener.onTap(position, (ViewHolder) recyclerView.getChildViewHolder(child));
                }
                return true;
            }

            @Override
            public void onLongPress(final MotionEvent e) {
                final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                final int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                // Without a multi-choice listener the row is still checked, but no action mode
                // starts. Example: long press on row 3 with a listener checks row 3, starts the
                // mode, and reports row 3 as checked.
                if (choiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL && actionMode == null
                        && position != RecyclerView.NO_POSITION && adapter.isItemSelectable(position)) {
                    gestureTaken = true;
                    setItemChecked(position, true);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Reset at each down, so a gesture taken earlier does not swallow the next
                    // one.
                    gestureTaken = false;
                }
                gestureDetector.onTouchEvent(e);
                // Once this returns true, the RecyclerView takes the rest of the gesture, the row
                // gets a cancel, and later events arrive at onTouchEvent below.
                return gestureTaken;
            }

            @Override
            public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
                // Keeps the detector fed after interception, so it still sees the rest of the
                // gesture.
                gestureDetector.onTouchEvent(e);
            }
        });
    }

    public void setAdapter(final Adapter<?> adapter) {
        // The old adapter is unhooked, so its later changes no longer touch the empty view.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(emptyObserver);
        }
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setItemGestureListener(final ItemGestureListener listener) {
        gestureListener = listener;
    }

    public void setEmptyView(final View view) {
        emptyView = view;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // No adapter counts as empty.
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    public void setDividersEnabled(final boolean enabled) {
        // Removing first means enabling twice still leaves one divider.
        recyclerView.removeItemDecoration(divider);
        if (enabled) {
            recyclerView.addItemDecoration(divider);
        }
    }

    /**
     * @param mode one of ListView's CHOICE_MODE_NONE, _SINGLE, _MULTIPLE and _MULTIPLE_MODAL
     */
    public void setChoiceMode(final int mode) {
        // Changing the mode neither clears existing checks nor ends an action mode.
        choiceMode = mode;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void setMultiChoiceModeListener(final MultiChoiceModeListener listener) {
        choiceListener = listener;
    }

    /**
     * A position with no entry reads as false.
     */
    public boolean isItemChecked(final int position) {
        return checkedPositions.get(position);
    }

    /**
     * Checks or unchecks a row. In CHOICE_MODE_MULTIPLE_MODAL the first check starts the action
     * mode, and each change is told to the multi-choice listener.
     */
    public void setItemChecked(final int position, final boolean value) {
        // Repeating a row's current state is a no-op, so the listener never hears a change that
        // did not happen.
        if (choiceMode == ListView.CHOICE_MODE_NONE || isItemChecked(position) == value) {
            return;
        }
        if (choiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL && value && actionMode == null && choiceListener != null) {
            // startActionMode returns null when the mode is not created, for example when the
            // listener's onCreateActionMode returns false.
            actionMode = startActionMode(modeCallback);
        }
        if (value) {
            if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                // This keeps at most one row checked; the multiple modes add to the existing
                // checks.
                clearChoices();
            }
            checkedPositions.put(position, true);
        } else {
            checkedPositions.delete(position);
        }
        // Rows off screen have no holder, so only a visible row's activated state changes here.
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.setActivated(value);
        }
        // The listener hears a change only while an action mode is running.
        if (actionMode != null && choiceListener != null) {
            choiceListener.onItemCheckedStateChanged(actionMode, position, adapter.getItemId(position), value);
        }
    }

    public int getCheckedItemCount() {
        return checkedPositions.size();
    }

    public SparseBooleanArray getCheckedItemPositions() {
        // The list's own array is returned, not a copy, so later checks show through it.
        return checkedPositions;
    }

    private void clearChoices() {
        checkedPositions.clear();
        // Only attached rows are deactivated.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setActivated(false);
        }
    }

    /**
     * Passes the action mode to the multi-choice listener, and clears the checks when it ends.
     */
    private class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            // With no listener the answer is false, so no action mode is created.
            return choiceListener != null && choiceListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return choiceListener != null && choiceListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            return choiceListener != null && choiceListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // The listener may finish the mode again from here; that second call ends at once.
            if (actionMode == null) {
                return;
            }
            // Cleared before the listener runs, so a nested finish stops at the check above.
            actionMode = null;
            if (choiceListener != null) {
                choiceListener.onDestroyActionMode(mode);
            }
            // The checks are cleared after the listener, so its onDestroyActionMode can still read
            // them.
            clearChoices();
        }
    }
}
