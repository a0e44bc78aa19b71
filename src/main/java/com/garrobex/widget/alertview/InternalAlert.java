package com.garrobex.widget.alertview;

/**
 * Internal support class representing common functionalities for any alert posted to the application by the application itself.
 *
 */
abstract class InternalAlert extends Alert {

    /**
     * Zero means no resource id; checkResourceId only accepts ids greater than 0.
     */
    static final int DEFAULT_RESOURCE_ID = 0;

    /**
     * Encapsulates content that is typically displayed in an alert.
     *
     */
    static class Content {

        boolean cancelable;
        int resourceId = DEFAULT_RESOURCE_ID;
        CharSequence charSequence;

        @Override
        public boolean equals(final Object o) {
            if (o != null) {
                if (o == this) {
                    return true;
                } else if (o instanceof Content) {
                    final Content other = (Content) o;
                    // A null message on this side matches any other message; resource id and
                    // cancelable must always match.
                    return (charSequence != null ? charSequence.equals(other.charSequence) : true) && (resourceId == other.resourceId) && (cancelable == other.cancelable);
                }

            }
            return false;
        }

        /**
         * Called by the alert before it gets displayed, ensuring the content has been fully defined.
         */
        void validate() {
            // A message needs either text or a resource id; validation fails only when neither is
            // set.
            if (charSequence == null && resourceId == DEFAULT_RESOURCE_ID) {
                throw new IllegalStateException("Alert has no message set");
            }
        }
    }

    // The default content
    final InternalAlert.Content content = new InternalAlert.Content();

    static void checkResourceId(final int resId) {
        if (resId <= 0) {
            throw new IllegalArgumentException("Resource ids must be greater than 0");
        }
    }

    /**
     * Rejects both null and empty text, with separate error messages.
     */
    static void checkText(final CharSequence text) {
        if (text == null) {
            throw new IllegalArgumentException("Cannot set null string");
        } else if (text.length() == 0) {
            throw new IllegalArgumentException("Cannot set an empty string");
        }
    }

    /**
     * Sets the message to a string.
     *
     * @param message
     *            Text to be displayed
     */
    public void setMessage(final CharSequence message) {
        checkNotRealized();
        checkText(message);
        // Text and resource id are exclusive: setting one clears the other, so validate sees
        // exactly one source.
        this.content.charSequence = message;
        this.content.resourceId = DEFAULT_RESOURCE_ID;
    }

    /**
     * Sets the message to a string.
     *
     * @param internalResId
     *            a string resource id.
     */
    public void setMessageResId(final int internalResId) {
        checkNotRealized();
        checkResourceId(internalResId);
        this.content.charSequence = null;
        this.content.resourceId = internalResId;
    }

    /**
     * Sets whether the alert is cancelable or not. Default is false.
     */
    public void setCancelable(final boolean cancelable) {
        // Not guarded by checkNotRealized, so this can be changed after realization.
        this.content.cancelable = cancelable;
    }

    InternalAlert.Content getContent() {
        return this.content;
    }
}
