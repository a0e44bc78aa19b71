/*
 * A support-library preference whose row shows the common color indicator layout in its widget
 * area, set when the preference is inflated.
 */
package com.garrobex.common.settings;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.garrobex.common.R;

public class ColorPreferenceCompat extends Preference {

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.common_color_indicator);
    }

}
