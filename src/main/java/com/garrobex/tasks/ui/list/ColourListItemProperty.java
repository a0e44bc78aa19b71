package com.garrobex.tasks.ui.list;

import android.content.Context;
import android.util.AttributeSet;

public class ColourListItemProperty extends ListItemProperty {

    /**
     * Instantiates a new List item property.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ColourListItemProperty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true skips the theme colour filter in setupViews, so this icon keeps its own
     * colours.
     */
    @Override
    protected boolean shouldTintIcon() {
        return true;
    }
}
