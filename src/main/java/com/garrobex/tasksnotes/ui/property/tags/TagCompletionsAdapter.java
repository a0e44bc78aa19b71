package com.garrobex.tasksnotes.ui.property.tags;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Provides completions for a {@link TagsProperty} by querying a ContentProvider for tags.
 * <p>The query is run by its peer class {@link TagFilter} to avoid blocking calls.
 */
public class TagCompletionsAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final TagsProperty tagsView;
    private final Uri tagsContentUri;
    private final String sortOrder;
    private final Uri unifiedTagsContentUri;
    private final LayoutInflater layoutInflater;
    private ProfileValue profile;
    private List<String> tags = new ArrayList<String>();

    /**
     * Creates a new {@code TagCompletionsAdapter} object.
     *
     * @param context The current context. This is used to create a {@code LayoutInflater} for creating {@code View}
     *                objects and to query for tags.
     * @param tagsView The {@link TagsProperty} that is using this adapter to provide completions.
     * @param tagsContentUri User-specific uri content:// for the tags to filter.
     * @param unifiedTagsContentUri Unified content:// uri for the filter.
     * @param sortOrder The sort order to apply to tags.
     */
    public TagCompletionsAdapter(final Context context, final TagsProperty tagsView, final Uri tagsContentUri, final Uri unifiedTagsContentUri, String sortOrder) {
        this.mContext = context;
        Preconditions.requireNonNullWithMessage(mContext, "Context cannot be null.");

        this.tagsView = tagsView;
        Preconditions.requireNonNullWithMessage(tagsView, "Tags view cannot be null.");

        this.tagsContentUri = tagsContentUri;
        Preconditions.requireNonNullWithMessage(tagsContentUri, "Tags content uri cannot be null.");

        this.unifiedTagsContentUri = unifiedTagsContentUri;
        Preconditions.requireNonNullWithMessage(unifiedTagsContentUri, "Unified tags content uri cannot be null.");

        this.sortOrder = sortOrder;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setProfile(ProfileValue profile) {
        // Null-safe comparison: null to null counts as unchanged, while null to a profile or a
        // profile to null counts as a change.
        boolean changed = (this.profile == null) ? (profile != null) : !this.profile.equals(profile);
        if (changed) {
            // Only the next filter run sees the new profile; completions already shown are not
            // refreshed.
            this.profile = profile;
        }
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(final int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(final int position) {
        String contact = (String) getItem(position);
        if (!TextUtils.isEmpty(contact)) {
            // The id is the tag's hash code, so two different tags can share an id; an empty tag
            // falls back to its position.
            return contact.hashCode();
        }

        Logger.d("TagCompletionsAdapter", "Null/empty tag at position %d. Returning position as item id.",
                position);
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled view that is not a TextView is replaced, because the text is set on the
        // android.R.id.text1 view of simple_list_item_1.
        if (convertView == null || !(convertView instanceof TextView)) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        if (textView != null) {
            final String tag = (String) getItem(position);
            textView.setText(tag);
        }
        else {
            Logger.d("TagCompletionsAdapter", "Unable to find TextView to set tag name on.");
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, so filters do not share state apart from the adapter's
        // fields.
        return new TagFilter();
    }

    /**
     * Implements the queries behind the scene for the tags.
     * <p>The query performed in the {@link #performFiltering(CharSequence)} to avoid blocking.
     */
    private class TagFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();

            // An empty constraint produces an empty list without querying the provider.
            if (TextUtils.isEmpty(constraint)) {
                results.values = new ArrayList<String>();
                results.count = 0;
            }
            else {
                // Android runs performFiltering on a worker thread, so this query does not block
                // the UI thread.
                final List<String> tags = queryTags(constraint);
                results.count = tags.size();
                results.values = tags;
            }

            return results;
        }

        private List<String> queryTags(final CharSequence constraint) {
            List<String> tags = new ArrayList<String>();

            final String[] projection = new String[] { "name" };
            final String selection = String.format(Locale.US, "%s LIKE ?", "name");
            // Prefix match: typing "wo" gives the LIKE argument "wo%".
            final String[] selectionArgs = new String[] { constraint.toString() + '%' };
            Cursor cursor = null;
            try {
                // Without a profile the unified uri is queried; with one, the profile-specific uri
                // is queried for that profile.
                if (profile == null) {
                    cursor = ResolverWrapper.query(mContext, unifiedTagsContentUri, projection, selection, selectionArgs, sortOrder);
                }
                else {
                    cursor = ResolverWrapper.queryForProfile(mContext, profile, tagsContentUri, projection, selection, selectionArgs, sortOrder);
                }

                if (cursor != null && cursor.moveToFirst()) {
                    final int nameColumnIndex = cursor.getColumnIndex("name");
                    do {
                        tags.add(cursor.getString(nameColumnIndex));
                    }
                    while (cursor.moveToNext());

                    // Filtering happens only when the cursor returned rows; a null or empty cursor
                    // leaves the empty list.
                    tags = excludeExistingTags(tags);
                }
            }
            finally {
                // The cursor is closed even when the query or a read throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return tags;
        }

        private List<String> excludeExistingTags(final List<String> tagsFromProvider) {
            // Going through a LinkedHashSet drops duplicates and keeps the sortOrder of the query,
            // so completions come back in query order.
            final Set<String> providerSet = new LinkedHashSet<String>(tagsFromProvider);
            final Set<String> displayedSet = new HashSet<String>(tagsView.getTagsFromView());
            // Tags already in the view are not offered again; for example provider [a, b, a] with
            // view [b] gives [a].
            providerSet.removeAll(displayedSet);
            return new ArrayList<String>(providerSet);
        }

        @Override
        protected void publishResults(CharSequence charSequence, final FilterResults filterResults) {
            // Runs on the UI thread and replaces the list wholesale; values is always the non-null
            // List<String> built in performFiltering.
            tags = (List<String>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
