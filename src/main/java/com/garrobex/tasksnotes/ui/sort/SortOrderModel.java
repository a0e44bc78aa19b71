/*
 * Holds a fixed array of sort options, tracks which one is selected, and pushes that option's sort
 * clause into a UriQuery. The constructor restores the selection from the preference stored under
 * a sort key and applies it to the query at once. Later, setSelectedIndex changes the query and
 * writes the chosen option's name back to preferences.
 */
package com.garrobex.tasksnotes.ui.sort;

import android.content.Context;

import com.garrobex.common.content.UriQuery;
import com.garrobex.common.ui.list.ListMarker;
import com.garrobex.tasksnotes.ui.util.PreferenceUtils;

/**
 * Simple implementation of a sort order model.
 * <p/>
 * Clients should extend this class or provide their own implementation
 * of {@link SortOrderSource} interface.
 */
public class SortOrderModel implements SortOrderSource {

    /**
     * Pairs a name, which is matched against the stored preference, with a label resource for
     * display, a sort clause for the query, and a list marker.
     */
    public static class SortOptionItem implements SortOption {
        public final String mName;
        public final int labelResId;
        private final Context mContext;
        public final String sortOrder;
        public final ListMarker listSorter;

        public SortOptionItem(String name, int resId, String sortOrder, ListMarker listSorter, Context context) {
            this.mName = name;
            this.labelResId = resId;
            this.sortOrder = sortOrder;
            this.listSorter = listSorter;
            this.mContext = context;
        }

        /**
         * Returns the localized label, so a spinner that shows options through toString displays
         * the label and not the name.
         */
        public String toString() {
            return mContext.getString(labelResId);
        }
    }

    private final SortOptionItem[] options;
    private final UriQuery sortTarget;
    private int selectedIndex = 0;
    private final Context mContext;

    public SortOrderModel(Context context, UriQuery sortTarget, String sortKey, SortOptionItem[] options) {
        mContext = context;
        this.sortTarget = sortTarget;
        this.options = options;
        String name = PreferenceUtils.getSortOrder(context, sortKey);

        // The scan runs from the last option down and stops at the first match, so if two options
        // share a name the higher index wins. If nothing matches, including when the stored name
        // is null, selectedIndex stays 0.
        for (int i = this.options.length - 1; i >= 0; --i) {
            if (this.options[i].mName.equals(name)) {
                selectedIndex = i;
                break;
            }
        }

        // This runs even when nothing matched, so the query starts sorted by the first option. An
        // empty options array throws an index exception here.
        this.sortTarget.setSortOrder(this.options[selectedIndex].sortOrder);
    }

    @Override
    public SortOption[] getOptions() {
        return options;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedName() {
        return options[selectedIndex].mName;
    }

    public void setSelectedIndex(int idx) {
        // Out-of-range indexes and the current index change nothing. For example, with three
        // options and index 1 selected, -1, 3 or 1 leave the query and preference as they are,
        // while 2 updates both.
        if ((idx >= 0) && (idx < options.length) && (idx != selectedIndex)) {
            selectedIndex = idx;
            sortTarget.setSortOrder(options[selectedIndex].sortOrder);
            PreferenceUtils.setSortOrder(mContext, options[selectedIndex].mName);
        }
    }
}
