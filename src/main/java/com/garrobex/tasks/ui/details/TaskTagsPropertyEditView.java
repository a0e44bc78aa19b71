/*
 * Points the shared tags property at the task tags provider, sorts tags by name, and derives the
 * unified tags URI from that same content URI.
 */
package com.garrobex.tasks.ui.details;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.garrobex.taskprovider.contract.TagsContract;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;
import com.garrobex.unified.UnifiedUris;

/**
 * Basic implementation of the tags view.
 */
public class TaskTagsPropertyEditView extends TagsProperty {

    public TaskTagsPropertyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Uri getTagsContentUri() {
        return TagsContract.CONTENT_URI;
    }

    @Override
    protected Uri getUnifiedTagsContentUri() {
        // Built from getTagsContentUri, so both URIs start from the same provider URI.
        return UnifiedUris.toUnifiedUri(getTagsContentUri());
    }

    @Override
    protected String getTagsSortOrder() {
        return "name";
    }
}
