package com.garrobex.theme;

/**
 * One registered theme: the platform base it stands on, the app style laid over that base, and the
 * style that screens with their own toolbar lay over it instead of the window action bar.
 */
public final class ThemeOptions {

    private final int baseTheme;
    private final int style;
    private final int noActionBarTheme;

    private ThemeOptions(final Builder builder) {
        baseTheme = builder.baseTheme;
        style = builder.style;
        noActionBarTheme = builder.noActionBarTheme;
    }

    public int getBaseTheme() {
        return baseTheme;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Falls back to the app style when no no-action-bar style was given.
     */
    public int getNoActionBarTheme() {
        return noActionBarTheme != 0 ? noActionBarTheme : style;
    }

    public static final class Builder {
        private final int baseTheme;
        private final int style;
        private int noActionBarTheme;

        /**
         * @param baseTheme a base from {@link ThemeManager#getLightThemeBase()} or
         *                  {@link ThemeManager#getDarkThemeBase()}; it decides the theme's profile
         * @param style     the app style laid over the base
         */
        public Builder(final int baseTheme, final int style) {
            this.baseTheme = baseTheme;
            this.style = style;
        }

        public Builder setNoActionBarTheme(final int noActionBarTheme) {
            this.noActionBarTheme = noActionBarTheme;
            return this;
        }

        public ThemeOptions build() {
            return new ThemeOptions(this);
        }
    }
}
