/*
 * Wraps a cursor-backed item adapter and inserts a section header row before each section, so list
 * positions count headers as well as items. Section titles and per-section row counts come from
 * the cursor's extras bundle. rebuildSections turns them into header offsets, and a binary search
 * over those offsets maps a list position to its section and cursor row. A data set observer on
 * the inner adapter clears the position-to-id map and rebuilds sections. Binding refills that map,
 * and the swipe listener uses it to turn row ids back into items for SwipeCallbacks.
 */
package com.garrobex.common.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garrobex.common.filter.CursorFilter;
import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.bblist.IdPositionMap;
import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.common.ui.flag.Flaggable;
import com.garrobex.common.ui.list.swipe.SwipeActions;
import com.garrobex.common.ui.list.swipe.SwipeItem;
import com.garrobex.widget.listview.BBListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * In getItemViewType, 2 marks a header, 1 an item while the style flag is set, and 0 any other
 * item; type 3 is only handled in createItemViewHolder.
 */
public class SectionedListAdapter extends ListCursorAdapter implements SectionIndexer {
    private static final String TAG = "FSLAdapter";

    /**
     * Section header item.
     */
    protected static class SectionHeaderHolder extends BBListView.ItemHolder {
        private TextView titleView;
        protected FrameLayout extrasContainer;

        public SectionHeaderHolder(ViewGroup parent, int headerLayoutId, Flaggable configV2) {
            super(LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false));

            titleView = (TextView) itemView.findViewById(R.id.title);
            extrasContainer = (FrameLayout) itemView.findViewById(R.id.extras_placeholder);

            if (configV2.isFlagged()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            }
        }

        public void setData(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Pinch-in is forwarded as onLoadStarted and pinch-out as onLoadFinished; with no handler both
     * just log.
     */
    protected LoadCallbacks pinchHandler;
    protected boolean headerSelectable = true;
    /**
     * Rows matching firstCheck get left swipe disabled and rows matching lastCheck get right swipe
     * disabled, in bindViewHolder.
     */
    private CursorFilter<Cursor> firstCheck;
    private CursorFilter<Cursor> lastCheck;
    /**
     * Maps list position to row _ID or header title hash; filled while binding and cleared
     * whenever the inner adapter changes or is invalidated.
     */
    public IdPositionMap positionIdMap;
    boolean alternateViewType;
    /**
     * Last value returned by getItemCount, used to remove that many rows when the cursor goes
     * away.
     */
    int cachedItemCount = 0;
    /**
     * Once selectItem stores a value other than -1, isItemSelectable returns false for every
     * position.
     */
    private int lockedPosition = -1;
    private String[] sectionTitles;
    /**
     * List position of each header, ascending; counts [3, 2] give offsets [0, 4].
     */
    private int[] sectionOffsets;
    private int headerLayoutId;
    private CursorItemAdapter innerAdapter;
    /**
     * Non-header rows that match headerCheck are reported as not selectable.
     */
    private CursorFilter<Cursor> headerCheck;

    private SwipeCallbacks actionListener;
    private LoadStateListener emptyListener;
    /**
     * Set on every data change and consumed by the next getItemCount call, so the empty state is
     * reported once per change.
     */
    private boolean emptyCheckPending;
    private boolean wasInvalidated;
    private SwipeLayout.SwipeListener swipeListener;
    private Context mContext;
    private Flaggable styleConfig;

    @Override
    public void onBindViewHolder(BBListView.ViewHolder holder, int position) {
        bindViewHolder((BBListView.ItemHolder) holder, position);
    }

    @Override
    public BBListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Section header adapter.
     *
     * @param context        Context
     * @param innerAdapter   item adapter to make list section-able.
     * @param headerLayoutId Layout ID for section header
     */
    public SectionedListAdapter(Context context, int headerLayoutId, CursorItemAdapter innerAdapter, Flaggable config) {
        setup(context, innerAdapter, headerLayoutId, config);
    }

    /**
     * config must be non-null, since its flag is read here and again on each change; sections are
     * built now only if the inner adapter already has rows.
     */
    private void setup(Context context, CursorItemAdapter innerAdapter, int headerLayoutId, Flaggable config) {
        if (innerAdapter == null) {
            throw new IllegalArgumentException("listAdapter cannot be null.");
        }
        this.innerAdapter = innerAdapter;
        this.headerLayoutId = headerLayoutId;
        this.mContext = context;

        this.styleConfig = config;
        alternateViewType = styleConfig.isFlagged();
        positionIdMap = new IdPositionMap();
        if (innerAdapter.getCount() > 0) {
            rebuildSections();
        }

        innerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Clearing wasInvalidated lets the next getItemCount report an empty list; the
                // style flag is re-read so item view types follow it.
                wasInvalidated = false;
                emptyCheckPending = true;
                alternateViewType = styleConfig.isFlagged();
                positionIdMap.clear();
                rebuildSections();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                wasInvalidated = true;
                emptyCheckPending = true;
                positionIdMap.clear();
                // With no cursor, only the previously reported rows are removed and the section
                // arrays keep their old contents.
                if (innerAdapter.getCursor() == null) {
                    notifyItemRangeRemoved(0,cachedItemCount);
                } else {
                    rebuildSections();
                    notifyDataSetChanged();
                }
            }
        });

        // Each callback casts the id to long, since bindViewHolder passes the row _ID, and looks
        // up its position; -1 means the row has not been bound since the last clear, and the event
        // is dropped.
        swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onExpanded(final SwipeItem view, final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1) {
                    actionListener.onItemExpanded(view, getItem(position));
                }
            }

            @Override
            public void onCollapsed(final SwipeItem view, final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1) {
                    actionListener.onItemCollapsed(view, getItem(position));
                }
            }

            @Override
            public void onBound(final SwipeItem view, final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1 && actionListener != null) {
                    actionListener.onItemBound(view, getItem(position));
                }
            }

            @Override
            public void onSwiped(final SwipeItem view, final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1 && actionListener != null) {
                    actionListener.onItemSwiped(view, getItem(position));
                }
            }

            @Override
            public void onDismissed(final SwipeItem view, final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1 && actionListener != null) {
                    actionListener.onItemDismissed(view, getItem(position));
                }
            }

            // A secondary dismissal is reported through the same onItemDismissed callback as a
            // normal one.
            @Override
            public void onSecondaryDismissed(final SwipeItem view, final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1 && actionListener != null) {
                    actionListener.onItemDismissed(view, getItem(position));
                }
            }

            @Override
            public void onRemoved(final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1) {
                    actionListener.onItemRemoved(getItem(position));
                }
            }

            @Override
            public void onSelectionChanged(Object id, boolean selected) {
                actionListener.setItemSelected(id, selected);
            }

            @Override
            public void onRestored(final Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);
                if (position != -1) {
                    actionListener.onItemRestored(getItem(position));
                }
            }

            @Override
            public SwipeLayout.SwipeStatus getSwipeConfig(Object id) {
                long objId = (long) id;
                int position = positionIdMap.getPosition(objId);

                if (position != -1) {
                    return actionListener.getItemSwipeLayout(getItem(position));
                }

                // No swipe configuration for ids that have no known position.
                return null;
            }
        };

        setPinchListener(new BBListView.Adapter.PinchListener() {
            @Override
            public void onPinchIn() {
                onPinchZoomIn();
            }

            @Override
            public void onPinchOut() {
                onPinchZoomOut();
            }
        });
    }

    public void onPinchZoomIn() {
        if (pinchHandler != null) {
            pinchHandler.onLoadStarted();
        } else {
            Logger.d(TAG, "Pinch Filter handler not set");
        }
    }

    public void onPinchZoomOut() {
        if (pinchHandler != null) {
            pinchHandler.onLoadFinished();
        } else {
            Logger.d(TAG, "Pinch Filter handler not set");
        }
    }

    @Override
    public void registerCursorCallbacks(CursorFilter<Cursor> cb) {
        firstCheck = cb;
    }

    @Override
    public void unregisterCursorCallbacks(CursorFilter<Cursor> cb) {
        lastCheck = cb;
    }

    @Override
    public void setCursorLoader(CursorFilter<Cursor> cb) {
        headerCheck = cb;
    }


    @Override
    public boolean isItemSelectable(int position) {
        // A locked selection blocks selection of every row, headers included.
        if (lockedPosition != -1) {
            return false;
        }

        boolean result = true;
        // 2 is the section header view type
        if(getItemViewType(position) == 2 && !headerSelectable) {
            return false;
        }

        int section = getSectionForPosition(position);
        int headerPos = getPositionForSection(section);
        // Subtracts the headers up to and including this section; with offsets [0, 4], position 6
        // is in section 1 and maps to cursor row 4.
        int cursorPos = position - section - 1;

        // Headers reach this point only when headerSelectable is true.
        if (headerPos == position) {
            return result;
        }

        Cursor data = (Cursor) innerAdapter.getItem(cursorPos);
        if (data == null) {
            Logger.e(TAG, "Non header item returned as null for position" + cursorPos);
            return false;
        }


        if (headerCheck != null) {
            result = !headerCheck.matches(data);
        }

        return result;
    }

    @Override
    public void setSwipeCallbacks(SwipeCallbacks cb) {
        actionListener = cb;
    }

    @Override
    public void setLoadStateListener(LoadStateListener listener) {
        emptyListener = listener;
    }

    /**
     * Build internal mappings for section delimiters.
     */
    private void rebuildSections() {
        Cursor c = innerAdapter.getCursor();

        if (c != null) {
            Bundle data = c.getExtras();
            ArrayList<String> titles = data.getStringArrayList("sect_titles");
            sectionTitles = (titles != null) ? new String[titles.size()] : new String[0];
            ArrayList<Integer> counters = data.getIntegerArrayList("sect_counts");
            sectionOffsets = (counters != null) ? new int[counters.size()] : new int[0];

            // Each header takes one slot, so the next section starts after count plus one: counts
            // [3, 2] give starts 0 and 4, headers at 0 and 4, items at 1 to 3 and 5 to 6.
            int sectionStart = 0;

            for (int i = 0; i < sectionTitles.length; i++) {
                sectionTitles[i] = titles.get(i);
                sectionOffsets[i] = sectionStart; // Section zero always starts at zero. The extra space is for header.
                sectionStart += counters.get(i) + 1;
            }
        }
    }

    /**
     * Hook applied only to the displayed text; header ids are still hashed from the untransformed
     * title.
     */
    protected String transformTitle(String title) {
        return title;
    }

    /**
     * A position is a header exactly when it equals the start of the section it falls in.
     */
    @Override
    public int getItemViewType(int position) {
        // 2: section header, 1: alternate item, 0: normal item
        return (getPositionForSection(getSectionForPosition(position)) == position) ? 2
                : ((alternateViewType) ? 1 : 0);
    }

    @Override
    public boolean isHeaderType(int viewType) {
        return viewType == 2;
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return isHeaderType(getItemViewType(position));
    }

    @Override
    public int getSectionStart(int position) {
        return getPositionForSection(getSectionForPosition(position));
    }

    /**
     * Header rows are added only when there is at least one item, so an empty cursor yields zero
     * rows even if titles exist.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (innerAdapter != null) {
            count = innerAdapter.getCount(); // items
            if (count != 0 && sectionTitles != null) {
                count += sectionTitles.length;
            }
        }

        // Reports empty only when the last event was a change rather than an invalidation and no
        // rows remain.
        if (emptyCheckPending) {
            emptyCheckPending = false;
            if (emptyListener != null) {
                emptyListener.onLoadStateChanged(!wasInvalidated && count == 0);
            }
        }

        cachedItemCount = count;

        return count;
    }

    /**
     * Ids recorded at bind time win; otherwise the cursor's _ID column is read for items and a
     * title hash is used for headers, and -1 remains if neither applies or the read fails.
     */
    @Override
    public long getItemId(int position) {
        long rawId = -1;

        rawId = positionIdMap.getId(position);
        if (rawId != -1) {
            return rawId;
        } else {
            Object data = getItem(position);
            if (data instanceof Cursor) {
                Cursor cursor = (Cursor) data;
                try {
                    int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                    rawId = cursor.getLong(idIndex);
                } catch (CursorIndexOutOfBoundsException e) {
                    Logger.e(TAG, e.getMessage());
                }
            } else if (data instanceof String) {
                final String dataStr = (String) data;
                rawId = hashTitleId(dataStr);
            }
        }
        return rawId;
    }

    /**
     * Forces the title hash to zero or below: 42 becomes -42, and -7 stays -7.
     */
    private long hashTitleId(String dataStr) {
        long rawId;
        rawId = dataStr.hashCode();
        if (rawId > 0) {
            rawId *= -1;
        }
        return rawId;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Returns the header position of a section, or -1 for an index outside the titles.
     */
    @Override
    public int getPositionForSection(int position) {
        //Just being safe in case caller sends un protected argument.
        return position >= 0 && position < sectionTitles.length ? sectionOffsets[position] : -1;
    }

    /**
     * The bounds check calls getItemCount, which may fire a pending empty-state report.
     */
    @Override
    public int getSectionForPosition(int position) {
        int result = -1;
        if (position < 0 || position >= getItemCount()) {
            return result;
        }

        // With offsets [0, 4], position 2 is not found and the insertion point is 1, giving -2, so
        // the result is 0; position 6 has insertion point 2, giving -3 and section 1.
        result = Arrays.binarySearch(sectionOffsets, position);
        return result < 0 ? (-result - 2) : result; // No exact match: binarySearch returns -(insertion point) - 1,
        // so the position belongs to the section just before the insertion point.
    }

    /**
     * Override to create custom central views
     *
     * @param parent   parent ViewGroup
     * @param viewType view type (2: section header, 3: extras). Can be used for further subclassing.
     * @return Holder
     */
    public BBListView.ItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BBListView.ItemHolder holder = null;
        if (viewType == 2) {
            holder = createSectionHeader(parent, viewType, headerLayoutId, styleConfig);
        } else if (viewType == 3) {
            holder = createExtrasHolder(parent, headerLayoutId);
        } else {
            holder = innerAdapter.newHolder(innerAdapter.getCursor(), parent);
        }

        return holder;
    }

    /**
     * Override to supply extras holder.
     */
    protected BBListView.ItemHolder createExtrasHolder(ViewGroup parent, int headerLayoutId) {
        return null;
    }

    protected BBListView.ItemHolder createSectionHeader(ViewGroup parent, int viewType, int headerLayoutId, Flaggable config) {
        return new SectionHeaderHolder(parent, headerLayoutId, config);
    }

    /**
     * Headers are recognised by holder class here, not by view type, so a custom header holder
     * must extend SectionHeaderHolder.
     */
    public void bindViewHolder(BBListView.ItemHolder holder, int position) {
        final int sectionIndex = getSectionForPosition(position);
        if (holder instanceof SectionHeaderHolder) {
            bindSectionHeader(mContext, holder, position, sectionIndex);
        } else {
            Cursor cursor = innerAdapter.getCursor();
            // Cursor row is the list position minus the headers before it; failing to move there
            // throws with the counts involved.
            if (cursor.moveToPosition(position - sectionIndex - 1)) {
                long objId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                // Recording the id here is what lets the swipe listener map its events back to
                // this position.
                positionIdMap.put(position, objId);
                // Swipe is re-armed in both directions on every bind, then the two filters disable
                // a side, so reused holders do not keep an earlier row's restrictions.
                if (holder instanceof SwipeActions) {
                    ((SwipeActions) holder).setPerformActionOnCancel(true);
                    ((SwipeActions) holder).performAction(swipeListener, objId);
                    ((SwipeActions) holder).setSwipeEnabled(true);
                    if ((firstCheck != null) && (firstCheck.matches(cursor))) {
                        ((SwipeActions) holder).setLeftSwipeEnabled(false);
                    }
                    if ((lastCheck != null) && (lastCheck.matches(cursor))) {
                        ((SwipeActions) holder).setRightSwipeEnabled(false);
                    }
                }
                // The cursor is still positioned on this row when the inner adapter binds it.
                innerAdapter.bindHolder(holder, cursor);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position + " section=" + sectionIndex + " cnt=" + cursor.getCount());
            }
        }
    }

    /**
     * The id is hashed from the raw title, matching what getItemId computes for the same header.
     */
    protected void bindSectionHeader(Context context, BBListView.ItemHolder holder, int position, int sectionIndex) {
        SectionHeaderHolder section = (SectionHeaderHolder) holder;
        String dataStr = (String) getSections()[sectionIndex];
        section.setData(transformTitle(dataStr));

        long rawId = hashTitleId(dataStr);

        positionIdMap.put(position, rawId);
    }

    /**
     * Headers yield their title String and items yield the inner adapter's item for the shifted
     * row, which is how getItemId tells them apart.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        int section = getSectionForPosition(position);
        int headerPos = getPositionForSection(section);

        if (headerPos == position) {
            item = getSections()[section];
        } else {
            item = innerAdapter.getItem(position - section - 1);
        }
        return item;
    }

    @Override
    public void selectItem(int position) {
        lockedPosition = position;
    }

    /**
     * Position 0 returns 0 directly instead of the formula's -1; other positions subtract the
     * headers up to their section.
     */
    @Override
    public int getDataPosition(int position) {
        if (position == 0) {
            return 0;
        }
        int section = getSectionForPosition(position);

        return position - section - 1;
    }

    /**
     * Delegates to the inner adapter; sections are rebuilt only when the inner adapter then
     * notifies the observer registered in setup.
     */
    public void swapCursor(Cursor cursor) {
        innerAdapter.swapCursor(cursor);
    }

}
