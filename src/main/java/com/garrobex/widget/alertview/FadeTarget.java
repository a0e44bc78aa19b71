package com.garrobex.widget.alertview;

/**
 * An alert view that its controller fades.
 */
interface FadeTarget {

    void setFade(FadeState fadeState);

    /**
     * Alphas from 0 (gone) to 1 (opaque) for the background and for the content.
     */
    final class FadeState {
        private final float backgroundAlpha;
        private final float contentAlpha;

        FadeState(final float backgroundAlpha, final float contentAlpha) {
            this.backgroundAlpha = backgroundAlpha;
            this.contentAlpha = contentAlpha;
        }

        float getBackgroundAlpha() {
            return backgroundAlpha;
        }

        float getContentAlpha() {
            return contentAlpha;
        }
    }
}
