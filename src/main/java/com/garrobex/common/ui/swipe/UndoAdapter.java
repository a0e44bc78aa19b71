/*
 * Wraps the adapter supplied by a ListFragmentHost so each row can be swiped: data, ids, view
 * types and observer registration pass to the wrapped adapter, while getView puts each row inside
 * a SwipeLayout2 with a SwipeItemLayout holding the views revealed by the swipe. Those views come
 * from the host when it implements SwipeViewProvider, otherwise from a default layout, and
 * building them sets the swipe direction on the shared UndoTouchListener. Recycled rows keep their
 * wrapper and only have their content rebound.
 */
package com.garrobex.common.ui.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.list.ListFragmentHost;
import com.garrobex.common.ui.list.StickySectionListView.SectionAdapter;

/**
 * Adapter wrapping the adapter of a list so that its items can be swiped.
 */
public class UndoAdapter extends BaseAdapter implements WrapperListAdapter, SectionAdapter {

    /**
     * Stays null when the host is null; the delegating methods dereference it, so a non-null host
     * is a precondition.
     */
    private ListAdapter wrapped;
    private Context mContext;
    private AbsListView listView;
    private UndoTouchListener undoListener;
    private final ListFragmentHost sourceAdapter;

    public UndoAdapter(AbsListView listView, Context context, final ListFragmentHost listFragmentHost, UndoTouchListener undoListener) {
        if (listFragmentHost != null) {
            wrapped = listFragmentHost.getAdapter();
        }
        this.sourceAdapter = listFragmentHost;
        mContext = context;
        this.listView = listView;
        this.undoListener = undoListener;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(final int i) {
        return wrapped.getItem(i);
    }

    @Override
    public long getItemId(final int i) {
        return wrapped.getItemId(i);
    }

    @Override
    public View getView(final int i, final View convertView, final ViewGroup viewGroup) {
        SwipeLayout2 swipeLayout;
        if (convertView == null) {
            // A fresh row: the wrapped adapter gets a null convertView and so builds a new item
            // view.
            final View itemView = wrapped.getView(i, convertView, viewGroup);
            // Container for the views shown while swiping
            final SwipeItemLayout swipeItemLayout = new SwipeItemLayout(mContext);
            View deleteIconLayoutView = null;
            // The direction is stored on the one shared listener, so it applies to all rows and is
            // rewritten whenever a row is created; a null background limits swiping to START,
            // otherwise the background becomes the content view and both directions are allowed.
            if (sourceAdapter instanceof SwipeViewProvider) {
                final SwipeViewProvider swipeViewProvider = (SwipeViewProvider) sourceAdapter;
                final View swipeContent = swipeViewProvider.getSwipeContent();
                final View swipeBackground = swipeViewProvider.getSwipeBackground();
                if (null == swipeBackground) {
                    undoListener.setSwipeDirection(UndoTouchListener.SwipeDirection.START);
                } else {
                    undoListener.setSwipeDirection(UndoTouchListener.SwipeDirection.BOTH);
                    swipeItemLayout.setContentView(swipeBackground);
                }
                swipeItemLayout.setLeftView(swipeContent);
                // The returned view, which may be null, is the click target for the swipe content.
                deleteIconLayoutView = swipeViewProvider.wrapSwipeView(swipeItemLayout.getLeftSwipeView());
            } else {
                final View v = View.inflate(mContext, R.layout.commonui_delete_layout, null);
                deleteIconLayoutView = v.findViewById(R.id.undoIconLayout);

                swipeItemLayout.setLeftView(v);
                undoListener.setSwipeDirection(UndoTouchListener.SwipeDirection.START);
            }
            swipeLayout = new SwipeLayout2(listView, itemView, swipeItemLayout, null, null);
            // The swipable flag is computed only here; the recycled branch below updates the
            // position alone.
            swipeLayout.setPosition(i);
            swipeLayout.setIsSwipable(isItemSwipable(i));

            // setOnClickListener for the undo icon
            if (null != deleteIconLayoutView) {
                deleteIconLayoutView.setOnClickListener(swipeLayout);
            }
        } else {
            // The cast relies on recycled views having come from this adapter; view types are
            // those of the wrapped adapter, so rows are recycled per wrapped type.
            swipeLayout = (SwipeLayout2) convertView;
            swipeLayout.setPosition(i);
            // A recycled row hidden by a completed swipe is kept out of the layout; any other
            // recycled row is shown again.
            if (swipeLayout.isHidden()) {
                swipeLayout.setVisibility(View.GONE);
            } else {
                swipeLayout.setVisibility(View.VISIBLE);
            }
            // The result is ignored, so the wrapped adapter must bind into the content view it is
            // given rather than return a new one.
            wrapped.getView(i, swipeLayout.getContentView(), viewGroup);
        }
        return swipeLayout;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver dataSetObserver) {
        // Change notifications must come from the wrapped adapter, because list observers are
        // registered there and not with this adapter.
        wrapped.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver dataSetObserver) {
        wrapped.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(final int i) {
        return wrapped.isEnabled(i);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(final int i) {
        return wrapped.getItemViewType(i);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public boolean isSectionStart(final int position) {
        // True only for the value 1; isItemSwipable passes a view type here, not a position.
        return position == 1;
    }

    /**
     * Rows whose wrapped view type is 1 are not swipable; for example, position 3 with view type 1
     * gives false, and any negative position gives true without a lookup.
     */
    public boolean isItemSwipable(final int position) {
        int viewType = -1;
        if(position >= 0) {
            viewType = getItemViewType(position);
        }

        // make all elements swipable but the section header (sticky)
        return position < 0 || !isSectionStart(viewType);
    }
}
