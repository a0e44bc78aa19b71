package com.garrobex.widget.alertview;

/**
 * What an alert shows and for how long: a message (with an optional subtitle on the line below),
 * an action button labelled with the title, and the listener that hears the alert.
 */
public final class AlertConfig {

    private final MessageSpecs.MessageSpec message;
    private final ActionConfig primaryAction;
    private final ActionConfig secondaryAction;
    private final long duration;
    private final AlertViewListener listener;

    private AlertConfig(final Builder builder) {
        final CharSequence text = builder.subtitle == null || builder.subtitle.length() == 0
                ? builder.message : builder.message + "\n" + builder.subtitle;
        message = new MessageSpecs.MessageSpec(text, 0);
        primaryAction = new ActionConfig(builder.title);
        secondaryAction = new ActionConfig(null);
        duration = builder.duration;
        listener = builder.listener;
    }

    MessageSpecs.MessageSpec getMessage() {
        return message;
    }

    ActionConfig getPrimaryAction() {
        return primaryAction;
    }

    ActionConfig getSecondaryAction() {
        return secondaryAction;
    }

    boolean hasTwoActions() {
        return primaryAction.actionType != ActionConfig.ActionType.NONE
                && secondaryAction.actionType != ActionConfig.ActionType.NONE;
    }

    /**
     * In milliseconds; zero or less keeps the alert until it is dismissed.
     */
    long getDuration() {
        return duration;
    }

    AlertViewListener getListener() {
        return listener;
    }

    /**
     * One action button of an alert: a text button, or none.
     */
    static final class ActionConfig {
        enum ActionType {
            NONE, TEXT
        }

        final ActionType actionType;
        final CharSequence normalString;
        final int normalResId = 0;
        final CharSequence contentDescription;

        ActionConfig(final CharSequence label) {
            actionType = label == null ? ActionType.NONE : ActionType.TEXT;
            normalString = label;
            contentDescription = label;
        }
    }

    public static final class Builder {
        private CharSequence message;
        private CharSequence subtitle;
        private CharSequence title;
        private long duration;
        private AlertViewListener listener;

        public Builder setMessage(final CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setSubtitle(final CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * The label of the alert's action button; without one the alert has no button.
         */
        public Builder setTitle(final CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDuration(final long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(final AlertViewListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertConfig build() {
            return new AlertConfig(this);
        }
    }
}
