package com.garrobex.widget.alertview;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * An alert that displays a message with a button and allows the user to perform an optional action.
 * </p>
 * <p>
 * The duration defaults to 0 milliseconds, unless #setDuration(long) is used to override this default.
 * </p>
 * <p>
 * SnackBar usage example:
 *
 * <pre>
 * SnackBarAlert alert = new SnackBarAlert.Builder().setMessage(&quot;Hello&quot;).setButtonText(&quot;Ok&quot;).build();
 * </pre>
 *
 * </p>
 **/
public final class SnackBarAlert extends InternalAlert {

    /**
     * Label for a snack bar button, from text or a resource id; type stays NONE until one of them
     * is set.
     */
    static final class Button {

        enum ButtonType {
            NONE, TEXT
        }

        CharSequence contentDescription;
        CharSequence text;
        int textResId;
        ButtonType type = ButtonType.NONE;

        @Override
        public boolean equals(final Object o) {
            if (o != null) {
                if (o == this) {
                    return true;
                } else if (o instanceof Button) {
                    final Button other = (Button) o;
                    boolean equal = true;
                    // Text and description are compared only when set on this side; type and
                    // textResId must always match.
                    if (this.text != null) {
                        equal = this.text.equals(other.text);
                    }
                    if (this.contentDescription != null) {
                        equal = equal && this.contentDescription.equals(other.contentDescription);
                    }
                    return equal && type == other.type && this.textResId == other.textResId;
                }

            }
            return false;
        }

        /**
         * Sets the button text using a string.
         *
         * @param text
         *            text to be displayed
         */
        public void setText(final CharSequence text) {
            InternalAlert.checkText(text);
            if (text == null || text.length() == 0) {
                throw new IllegalArgumentException("Cannot set an empty text for the button");
            }
            // Setting text clears any resource id, and setTextResId does the reverse, so only one
            // source is set at a time.
            this.type = ButtonType.TEXT;
            this.text = text;
            this.textResId = 0;
        }

        /**
         * Sets the button text using a string resource id.
         *
         * @param resId
         *            a string resource id.
         */
        public void setTextResId(final int resId) {
            InternalAlert.checkResourceId(resId);
            this.type = ButtonType.TEXT;
            this.text = null;
            this.textResId = resId;
        }

        /**
         * Sets the button content description. This is used mostly for accessibility purpose.
         *
         * @param str
         *            the content description
         */
        public void setContentDescription(final CharSequence str) {
            InternalAlert.checkText(str);
            this.contentDescription = str;
        }
    }

    /**
     * Fluent builder pattern used to build an Alert instance.
     */
    public static class Builder {

        /**
         * Every call works on this single instance and build() returns it, so setters called after
         * build still change that alert, and throw once it is realized.
         */
        private final SnackBarAlert alert = new SnackBarAlert();

        /**
         * Adds an action, as a proxy for {@link SnackBarAlert#addAction(com.garrobex.widget.alertview.AlertAction)}
         *
         * @param action
         *            action to add
         * @return this builder
         */
        public Builder addAction(final AlertAction action) {
            this.alert.addAction(action);
            return this;
        }

        /**
         * @see SnackBarAlert#setMessage(CharSequence)
         */
        public Builder setMessage(final CharSequence message) {
            this.alert.setMessage(message);
            return this;
        }

        /**
         * @see SnackBarAlert#setMessageResId(int)
         */
        public Builder setMessageResId(final int internalResId) {
            this.alert.setMessageResId(internalResId);
            return this;
        }

        /**
         * @see SnackBarAlert#setButtonText(CharSequence)
         */
        public Builder setButtonText(final CharSequence text) {
            this.alert.setButtonText(text);
            return this;
        }

        /**
         * @see SnackBarAlert#setButtonResId(int)
         */
        public Builder setButtonResId(final int resId) {
            this.alert.setButtonResId(resId);
            return this;
        }

        /**
         * @deprecated Use {@link #setButtonDescription(CharSequence)}.
         * @see #setButtonDescription(CharSequence)
         */
        @Deprecated
        public Builder setButtonDescriptionDeprecated(final CharSequence description) {
            return setButtonDescription(description);
        }

        /**
         * @see SnackBarAlert#setButtonDescription(CharSequence)
         */
        public Builder setButtonDescription(final CharSequence description) {
            this.alert.setButtonDescription(description);
            return this;
        }

        /**
         * @see SnackBarAlert#setActionText(CharSequence)
         */
        public Builder setActionText(final CharSequence text) {
            this.alert.setActionText(text);
            return this;
        }

        /**
         * @see SnackBarAlert#setActionResId(int)
         */
        public Builder setActionResId(final int resId) {
            this.alert.setActionResId(resId);
            return this;
        }

        /**
         * @see SnackBarAlert#setActionDescription(CharSequence)
         */
        public Builder setActionDescription(final CharSequence description) {
            this.alert.setActionDescription(description);
            return this;
        }

        /**
         * @see SnackBarAlert#setDuration(long)
         */
        public Builder setDuration(final long millis) {
            this.alert.setDuration(millis);
            return this;
        }

        /**
         * @see SnackBarAlert#setDurationPreset(Duration)
         */
        public Builder setDurationPreset(final Duration duration) {
            this.alert.setDurationPreset(duration);
            return this;
        }

        /**
         * Returns the configured alert.
         *
         * @return the {@code SnackBarAlert} instance built by this builder.
         */
        public SnackBarAlert build() {
            return this.alert;
        }
    }

    /**
     * Null until one of the setAction methods creates it; hasActionButton reports whether it
     * exists.
     */
    private Button actionButton;
    /**
     * Always present; its type stays NONE until text or a resource id is set.
     */
    private final Button button = new SnackBarAlert.Button();
    private long duration = 0L;

    Button getButton() {
        return this.button;
    }

    Button getActionButton() {
        return this.actionButton;
    }

    boolean hasActionButton() {
        return this.actionButton != null;
    }

    @Override
    public boolean equals(final Object o) {
        if (o != null && o instanceof SnackBarAlert) {
            final SnackBarAlert other = (SnackBarAlert) o;
            // Two alerts without an action button are equal on that part.
            final boolean actionEquals = this.actionButton == null ? other.actionButton == null : this.actionButton.equals(other.actionButton);
            // Only the buttons and duration are compared here; the message content and actions are
            // not.
            return this.button.equals(other.button) && actionEquals && this.duration == other.duration;
        }
        return false;
    }

    /**
     * Sets the button text using a string.
     *
     * @param str
     *            text to be displayed
     */
    public void setButtonText(final CharSequence str) {
        checkNotRealized();
        this.button.setText(str);
    }

    /**
     * Sets the button text using a string resource id.
     *
     * @param resId
     *            a string resource id.
     *
     */
    public void setButtonResId(final int resId) {
        checkNotRealized();
        this.button.setTextResId(resId);
    }

    /**
     * Sets the button content description. This is used mostly for accessibility purpose.
     *
     * @param str
     *            the content description
     */
    public void setButtonDescription(final CharSequence str) {
        checkNotRealized();
        this.button.setContentDescription(str);
    }

    /**
     * Sets the action using for a text string.
     *
     * @param str
     *            string to be displayed
     */
    public void setActionText(final CharSequence str) {
        checkNotRealized();
        // Created by whichever action setter runs first, so action text, resource id and
        // description can be set in any order.
        if (this.actionButton == null) {
            this.actionButton = new Button();
        }
        this.actionButton.setText(str);
    }

    /**
     * Sets the action using for a string res id.
     *
     * @param resId
     *            string res id to be displayed
     */
    public void setActionResId(final int resId) {
        checkNotRealized();
        if (this.actionButton == null) {
            this.actionButton = new Button();
        }
        this.actionButton.setTextResId(resId);
    }

    /**
     * Sets the action content description. This is used mostly for accessibility purpose.
     *
     * @param str
     *            the content description
     */
    public void setActionDescription(final CharSequence str) {
        checkNotRealized();
        if (this.actionButton == null) {
            this.actionButton = new Button();
        }
        this.actionButton.setContentDescription(str);
    }

    /**
     * Sets the duration of the visual alert in milliseconds. Default is 0.
     *
     * @param ms
     *            number of milliseconds to display for.
     */
    public void setDuration(final long ms) {
        checkNotRealized();
        // Zero is accepted and is the default.
        if (ms < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }
        this.duration = ms;
    }

    /**
     * Sets the duration of the visual alert to one of the preset values.
     *
     * @param preset
     *            preset duration
     */
    public void setDurationPreset(final Duration preset) {
        checkNotRealized();
        // Checked here so a missing preset gives IllegalArgumentException before getMillis is
        // called.
        if (preset == null) {
            throw new IllegalArgumentException("Duration cannot be null");
        }
        // Going through setDuration means the preset's value must also be non-negative.
        setDuration(preset.getMillis());
    }

    long getDuration() {
        return this.duration;
    }

    private void validateAlert() {
        // Throws IllegalStateException when neither message text nor a message resource id was
        // set.
        super.content.validate();
    }

    @Override
    View realize(final Context context, ViewGroup parent, final AlertHost alertHost, int[] backgroundIds) {
        // Validation runs before markRealized, so an alert rejected for a missing message can
        // still be changed and realized again.
        validateAlert();
        markRealized();
        // The view is built here directly, without calling createView.
        return new SnackBarView(context, this, alertHost, backgroundIds);
    }

    /**
     * Not used by this alert, whose view is created in realize().
     *
     * @param context
     *            context to use
     * @param parent
     *            parent
     * @return always null
     */
    @Override
    protected View createView(final Context context, final ViewGroup parent) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

    }
}
