/*
 * Resolves theme colours through the ThemeManager singleton and compares the current profile with
 * the default one. Each colour getter pairs a theme attribute with a light-palette colour resource
 * and delegates to getThemeColour, which checks the context before resolving.
 */
package com.garrobex.common.ui.util;

import android.content.Context;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.ui.R;
import com.garrobex.theme.ThemeManager;

public final class ThemeUtils {

    /**
     * Drawable tint colour, with the light palette's tint resource as the second argument.
     */
    public static int getTintColourPrimary(Context context) {
        return getThemeColour(context,
                R.attr.commonui_drawableTintColourPrimary,
                R.color.commonui_light_drawableTintColourPrimary);
    }

    public static int getBackgroundColourPrimary(Context context) {
        return getThemeColour(context,
                R.attr.commonui_backgroundColourPrimary,
                R.color.commonui_light_backgroundColourPrimary);
    }

    public static int getBackgroundColourSecondary(Context context) {
        return getThemeColour(context,
                R.attr.commonui_backgroundColourSecondary,
                R.color.commonui_light_backgroundColourSecondary);
    }

    public static int getTextColourPrimary(Context context) {
        return getThemeColour(context,
                R.attr.commonui_textColourPrimary,
                R.color.commonui_light_textColourPrimary);
    }

    public static int getTextColourSecondary(Context context) {
        return getThemeColour(context,
                R.attr.commonui_textColourSecondary,
                R.color.commonui_light_textColourSecondary);
    }

    /**
     * True only when the current profile equals the default profile, by the current profile's
     * equals method.
     */
    public static boolean isDefaultProfile(Context context) {
        return ThemeManager.getInstance(context).getCurrentProfile()
                .equals(ThemeManager.getInstance(context).getDefaultProfile());
    }

    /**
     * Every caller in this class passes an attribute id as darkColour and a colour resource id as
     * lightColour; ThemeManager.resolveColour picks between them.
     */
    public static int getThemeColour(Context context, int darkColour, int lightColour) {
        // Fails fast on a null context, before the singleton lookup uses it.
        Assertions.checkNotNull(context);
        return ThemeManager.getInstance(context).resolveColour(context, darkColour, lightColour);
    }
}
