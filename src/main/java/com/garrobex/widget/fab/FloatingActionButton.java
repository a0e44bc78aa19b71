package com.garrobex.widget.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A round button in the theme's accent colour that shows one icon; a press shows as a darker
 * ripple.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, accent, true);
        final ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(accent.data);
        setBackground(new RippleDrawable(ColorStateList.valueOf(0x40000000), oval, null));
        setScaleType(ScaleType.CENTER);
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * The resources may be another package's, which owns the icon.
     */
    public void setIcon(final Resources resources, final int iconResId) {
        setImageDrawable(resources.getDrawable(iconResId));
    }
}
