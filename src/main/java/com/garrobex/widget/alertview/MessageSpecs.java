package com.garrobex.widget.alertview;

/**
 * Holder of the message part of an alert config.
 */
final class MessageSpecs {

    private MessageSpecs() {
    }

    /**
     * A message given as text, or as a string resource when the text is empty.
     */
    static final class MessageSpec {
        final CharSequence text;
        final int resourceId;

        MessageSpec(final CharSequence text, final int resourceId) {
            this.text = text;
            this.resourceId = resourceId;
        }
    }
}
