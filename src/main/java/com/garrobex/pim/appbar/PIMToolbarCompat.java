/*
 * Compat toolbar with the same tint lock: setToolbarTintColor records a colour, and
 * setBackgroundTintList then ignores non-null lists whose default colour differs from it.
 */
package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.garrobex.ui.appbar.BaseToolbarCompat;

import toolbardecor.ToolbarDecorator;

public class PIMToolbarCompat extends BaseToolbarCompat {
    /**
     * Stays 0 until setToolbarTintColor runs, leaving every tint list unfiltered.
     */
    private int tintColor;

    public PIMToolbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PIMToolbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ToolbarDecorator createToolbarDecorator(AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes because this factory receives no style resource.
        return new ToolbarDecorator(this, attrs, defStyleAttr, 0);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tintList) {
        // Example: with tintColor set to green, a list defaulting to grey returns early, while
        // null still clears the tint.
        if (tintList != null && this.tintColor != 0 && tintList.getDefaultColor() != this.tintColor)
            return;
        super.setBackgroundTintList(tintList);
    }

    public void setToolbarTintColor(int color) {
        // Assigned first so the list built from it matches the lock and is applied.
        this.tintColor = color;
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
