package com.garrobex.widget.tags;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One tag of a {@link BaseTags}: its label, and the background its chip is drawn on. Subclasses
 * need a no-argument constructor, since BaseTags creates them from their class.
 */
public abstract class TagBase {
    private Context context;
    private String label;
    Object data;

    void init(final Context context, final String label) {
        this.context = context;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the width by height background of the tag's chip; the label is drawn over it.
     */
    protected abstract Bitmap createTagBackground(int width, int height);

    /**
     * A tag with a blank label is not valid.
     */
    protected boolean isValid() {
        return !label.trim().isEmpty();
    }
}
