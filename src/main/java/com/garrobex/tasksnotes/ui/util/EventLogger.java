package com.garrobex.tasksnotes.ui.util;

/**
 * Usage events of the popup editor and the quick entry bar, sent through {@link TelemetryUtils}.
 */
public final class EventLogger {

    private EventLogger() {
    }

    /**
     * Log an event known by its name, such as "popup/save".
     * @param event The event name.
     */
    public static void logEvent(final String event) {
        TelemetryUtils.sendEvent(event, null);
    }

    /**
     * Log an activation of the quick entry bar.
     * @param textLength The length of the suggested text that the editor starts with.
     * @param fromSuggestion {@code true} if a suggestion activated the bar, {@code false} for a tap.
     */
    public static void logQuickEntry(final int textLength, final boolean fromSuggestion) {
        TelemetryUtils.logEventWithValue("quick_entry", "activated", fromSuggestion ? "suggestion" : "tap",
                textLength);
    }
}
