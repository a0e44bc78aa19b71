package com.garrobex.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app's registered themes, one per profile: "dark" (the default, as its callers take
 * it: ThemeUtils.isDefaultProfile picks the dark row, toolbar and picker styles) and "light" (the
 * alternate). The current profile is the {@code pk_dark_theme} preference, which other screens read
 * as the dark-theme setting too.
 */
public final class ThemeManager {

    private static final String LIGHT_PROFILE = "light";
    private static final String DARK_PROFILE = "dark";
    private static final String DARK_THEME_PREFERENCE = "pk_dark_theme";

    private static ThemeManager instance;

    private final SharedPreferences preferences;
    private final Map<String, ThemeOptions> themes = new HashMap<>();

    private ThemeManager(final Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized ThemeManager getInstance(final Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getLightThemeBase() {
        return android.support.v7.appcompat.R.style.Theme_AppCompat_Light;
    }

    public int getDarkThemeBase() {
        return android.support.v7.appcompat.R.style.Theme_AppCompat;
    }

    /**
     * A theme on the dark base becomes the dark profile's theme, any other the light one's. A
     * second registration for a profile replaces the first.
     */
    public void registerTheme(final Context context, final ThemeOptions options) {
        themes.put(options.getBaseTheme() == getDarkThemeBase() ? DARK_PROFILE : LIGHT_PROFILE, options);
    }

    public String getDefaultProfileName() {
        return DARK_PROFILE;
    }

    public String getAlternateProfileName() {
        return LIGHT_PROFILE;
    }

    public String getDefaultProfile() {
        return getDefaultProfileName();
    }

    public String getCurrentProfile() {
        return preferences.getBoolean(DARK_THEME_PREFERENCE, false) ? DARK_PROFILE : LIGHT_PROFILE;
    }

    /**
     * Takes effect for activities created afterwards.
     */
    public void setCurrentProfile(final String profileName) {
        preferences.edit().putBoolean(DARK_THEME_PREFERENCE, DARK_PROFILE.equals(profileName)).apply();
    }

    /**
     * Lays the current profile's base, style and no-action-bar style over the activity's theme.
     * Must run before the activity's super.onCreate. Does nothing while no theme is registered, so
     * the manifest theme stays.
     */
    public void applyNoActionBarTheme(final Activity activity) {
        ThemeOptions options = themes.get(getCurrentProfile());
        if (options == null) {
            options = themes.get(getDefaultProfile());
        }
        if (options != null) {
            activity.setTheme(options.getBaseTheme());
            final Resources.Theme theme = activity.getTheme();
            theme.applyStyle(options.getStyle(), true);
            theme.applyStyle(options.getNoActionBarTheme(), true);
        }
    }

    /**
     * The light profile takes the colour resource; the dark profile reads the attribute from the
     * context's theme.
     */
    public int resolveColour(final Context context, final int darkAttr, final int lightColour) {
        if (getCurrentProfile().equals(LIGHT_PROFILE)) {
            return context.getResources().getColor(lightColour);
        }
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(darkAttr, value, true);
        return value.data;
    }
}
