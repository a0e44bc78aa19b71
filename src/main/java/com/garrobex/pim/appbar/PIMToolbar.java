/*
 * Toolbar that builds a ToolbarDecorator and, once setToolbarTintColor stores a colour, ignores
 * later background tint lists whose default colour differs, so that colour stays.
 */
package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.garrobex.ui.appbar.BaseToolbar;

import toolbardecor.ToolbarDecorator;

public class PIMToolbar extends BaseToolbar {
    /**
     * Zero means no colour is locked; any other value is the only default colour accepted.
     */
    private int tintColor;
    public PIMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ToolbarDecorator createDecorator(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new ToolbarDecorator(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tintList) {
        // Null lists still pass; with red locked, a blue list is dropped and a red one applied.
        if (tintList != null && this.tintColor != 0 && tintList.getDefaultColor() != this.tintColor)
            return;
        super.setBackgroundTintList(tintList);
    }

    /**
     * The field is set before the call, or the old lock would reject the new colour.
     */
    public void setToolbarTintColor(int color) {
        tintColor = color;
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
