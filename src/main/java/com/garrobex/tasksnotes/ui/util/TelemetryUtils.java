package com.garrobex.tasksnotes.ui.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.garrobex.analytics.client.AnalyticsClient;
import com.garrobex.analytics.event.ActionEventBuilder;
import com.garrobex.analytics.event.AnalyticsConfig;
import com.garrobex.analytics.event.EventBuilder;
import com.garrobex.analytics.event.NamedEventBuilder;
import com.garrobex.analytics.event.exception.EventValidationException;
import com.garrobex.common.ui.contenteditor.ContentBinder;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.common.log.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Central utility for sending usage analytics (a. k. a. telemetry). This wraps
 * {@link AnalyticsClient} with some extra convenience methods.
 */
public final class TelemetryUtils {
    /**
     * Set only by init. startTimer and sendTelemetry read config.debugEnabled directly, so init
     * must run before any event is started or sent.
     */
    private static TelemetryConfig config = null;

    /** A version of the action event builder that keeps its formatted parameters for later logging. **/
    public static class TelemetryEvent extends ActionEventBuilder {
        /**
         * buildEvent fills this with the formatted event fields so a timed event can log the same
         * text when it is sent. It stays null for events constructed any other way.
         */
        String paramString = null;

        public TelemetryEvent(final AnalyticsConfig config, final String category,
                final String action) {
            super(config, category, action);
        }
    }

    /** A version of the analytics config that can enable debug logging. **/
    public static class TelemetryConfig extends AnalyticsConfig {
        /**
         * Gates only the success and start-of-timing logs. Failures and exceptions in
         * sendTelemetry are logged whatever this is set to.
         */
        final boolean debugEnabled;

        public TelemetryConfig(final String appName, final String appID, final boolean debugEnabled) {
            super(appName, appID);
            this.debugEnabled = debugEnabled;
        }
    }

    /**
     * Prepare the Analytics utility for use. This must be called before using any other method. The
     * {@code config} must not be {@code null} or the methods in the utility will NPE.
     * @param config The config to use for later calls to Analytics.
     * @param context The context to which {@link AnalyticsClient#initialize} will be applied.
     */
    public static void init(final TelemetryConfig config, final Context context) {
        TelemetryUtils.config = config;
        AnalyticsClient.initialize(context);
    }

    /**
     * Log a click on a generic button or other action that has a string identifier. If log-after-action
     * is required, use {@link #startTimedEvent(String, String, String)} and {@link #sendTimedEvent(TelemetryEvent)}.
     * @param label A string identifying the button or other item that was clicked.
     */
    public static void logButtonClick(final String label) {
        TelemetryUtils.logEvent("button", "clicked", label);
    }

    /**
     * Log a click on a toggle button and the toggle button's state. If log-after-action
     * is required, use {@link #startTimedEvent(String, String, String)} and {@link #sendTimedEvent(TelemetryEvent)}.
     * @param label A string identifying the button or other item that was clicked.
     * @param toggleState The toggle state of the button following the click action.
     */
    public static void logButtonToggle(final String label, final boolean toggleState) {
        final Map<String, Object> params = new HashMap<>();
        // Sent as a boolean parameter under the same "button"/"clicked" category and action as
        // logButtonClick.
        params.put("toggle_state", toggleState);
        sendEventWithOptions("button", "clicked", label, null, null, false, -1, params);
    }

    /**
     * Log an event to indicate that the sort order was changed to {@code sortOrder}.
     * @param sortOrder The sort order that has been selected.
     */
    public static void logSortSelected(final String sortOrder) {
        final Map<String, Object> events = new HashMap<>();
        events.put("sort_order", sortOrder);
        sendEvent("SortSelected", events);
    }

    /**
     * Log an event to indicate that details were saved.
     * @param source A string identifying the source of the details save, "PopupEditor" for the popup editor.
     * @param isNewItem {@code true} if the item may be considered new.
     * @param defaultValues The ContentValues from the saved item.
     * @param ui The ContentBinders from the current UI fields.
     */
    public static void logDetailsSaved(final String source, final boolean isNewItem,
            final ContentValues defaultValues, final Collection<ContentBinder<?>> ui) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(source, "Source must not be null.");

        final Map<String, Object> params = buildSaveParams(isNewItem, defaultValues, ui);
        // Exact, case-sensitive match. Any other source, including a different casing, is reported
        // as "DetailsSaved".
        final String event = source.equals("PopupEditor") ? "PopupSaved" : "DetailsSaved";
        sendEvent(event, params);
    }

    /**
     * Build the parameters for a save event.
     * @param isNewItem {@code true} if the item may be considered new.
     * @param defaultValues The ContentValues from the saved item.
     * @param ui The ContentBinders from the current UI fields.
     * @return The generated parameters.
     */
    private static Map<String, Object> buildSaveParams(final boolean isNewItem, final ContentValues defaultValues,
            final Collection<ContentBinder<?>> ui) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(defaultValues, "Default values must not be null.");
        Preconditions.requireNonNullWithMessage(ui, "UI fields must not be null.");

        // For each ContentBinder, generate the params.
        final Map<String, Object> params = new HashMap<>();
        for (final ContentBinder<?> binder : ui) {
            // Each binder gets a fresh ContentValues, so a value written by one binder is never
            // compared under another binder's key.
            final ContentValues contentValues = new ContentValues();
            binder.collectValue(contentValues);

            final String key = binder.getKey();
            // A binder keyed "title" yields "title_updated" and "title_set". If binders share a
            // key, the last one in iteration order overwrites the others' entries.
            params.put(key + "_updated", binder.isDirty());
            // True when the UI value differs from the saved default. With Objects.equals, a key
            // missing on both sides counts as unchanged, and a key present on only one side counts
            // as set.
            params.put(key + "_set", !Objects.equals(defaultValues.get(key), contentValues.get(key)));
        }
        // Added after the binder loop, so it is present even for an empty binder collection.
        params.put("is_new", isNewItem);
        return params;
    }

    /**
     * Record that an external entrypoint for the popup editor was started.
     * This will log basic size information of the shared data.
     *
     * @param titleLength  size of the share title
     * @param stringLength size of the shared text
     * @param mimeType     shared data type
     */
    public static void logPopupEditorLaunched(final int titleLength, final int stringLength, final String mimeType) {
        final Map<String, Object> params = new HashMap<>();

        params.put("share_title_length", titleLength);
        params.put("share_string_length", stringLength);
        params.put("share_string_mimetype", mimeType);

        sendEvent("PopupEditorLaunched", params);
    }

    /**
     * Send a basic event with a category, action and label.
     * @param category The event category.
     * @param action The event action.
     * @param label The event label.
     */
    public static void logEvent(final String category, final String action, final String label) {
        // -1 is only a placeholder. With valueSet false, no value is put on the event.
        sendEventWithOptions(category, action, label, null, null, false, -1, null);
    }

    /**
     * Send a basic event with a category, action, source and value.
     * @param category The event category.
     * @param action The event action.
     * @param source The event source.
     * @param value The event value.
     */
    public static void logEventWithValue(final String category, final String action, final String source,
            final int value) {
        // No label is set. The value is always sent, including 0 and negative numbers.
        sendEventWithOptions(category, action, null, source, null, true, value, null);
    }

    /**
     * Start and return a TelemetryEvent that can be sent later via {@link #sendTimedEvent(TelemetryEvent)}.
     * @param category The event category.
     * @param action The event action.
     * @param label The event label.
     * @return A TelemetryEvent which is timestamped when it's created.
     */
    public static TelemetryEvent startTimedEvent(final String category, final String action, final String label) {
        return startTimer(category, action, label, null, null, false, -1, null);
    }

    /**
     * Send an existing timed TelemetryEvent, obtained via startTimedEvent.
     *
     * @param event a TelemetryEvent which was previously started by {@link #startTimedEvent(String, String, String)}
     */
    public static void sendTimedEvent(final TelemetryEvent event) {
        // Logs the string captured when the event was built. Parameters added to the event
        // afterwards do not show in the log.
        sendTelemetry(event, event.paramString);
    }

    /**
     * Send a generic event with a set of parameters.
     * @param event The event name to send, which will be set as 'event_name'.
     * @param params The parameters that will be added to this event.
     */
    public static void sendEvent(final String event, final Map<String, Object> params) {
        // Create builder
        final NamedEventBuilder builder = new NamedEventBuilder(config, event);

        // Export params into a new map for printing
        final Map<String, Object> exportMap = new HashMap<>();
        // event_name exists only in the logged map. The builder gets the name through its
        // constructor.
        exportMap.put("event_name", event);

        // Add supplied params and send analytics
        addParams(builder, params, exportMap);
        // Formatted after addParams, so a supplied param called "event_name" replaces this entry
        // in the log but not the name that is sent.
        final String exportString = formatMap(exportMap);
        sendTelemetry(builder, exportString);
    }

    /**
     * Send a basic event with options.
     *
     * @param category The event category.
     * @param action   The event action.
     * @param label    The event label.
     * @param source   The event source.
     * @param property The event property.
     * @param valueSet {@code true} if {@code value} is set.
     * @param value    The event value, only used if {@code valueSet} is {@code true}.
     * @param params   The parameters that will be added to this event.
     */
    private static void sendEventWithOptions(final String category, final String action, final String label,
            final String source, final String property, final boolean valueSet, final int value,
            final Map<String, Object> params) {
        // Build a TelemetryEvent and send it.
        final TelemetryEvent event = buildEvent(category, action, label, source, property, valueSet, value, params);
        sendTelemetry(event, event.paramString);
    }

    /**
     * Create a TelemetryEvent and immediately start the timer.
     *
     * @param category The event category.
     * @param action   The event action.
     * @param label    The event label.
     * @param source   The event source.
     * @param property The event property.
     * @param valueSet {@code true} if {@code value} is set.
     * @param value    The event value, only used if {@code valueSet} is {@code true}.
     * @param params   The parameters that will be added to this event.
     * @return a TelemetryEvent whose timer is started. This should be sent using
     * {@link #sendTimedEvent(TelemetryEvent)}.
     */
    private static TelemetryEvent startTimer(final String category, final String action, final String label,
            final String source, final String property, final boolean valueSet, final int value,
            final Map<String, Object> params) {
        // Build the event
        final TelemetryEvent event = buildEvent(category, action, label, source, property, valueSet, value, params);

        // Start the timer
        event.startTiming();
        // config is dereferenced here, so starting a timed event before init throws.
        if (config.debugEnabled) {
            Logger.info("TelemetryUtils", "Started timing: %s", event.paramString);
        }
        return event;
    }

    /**
     * Build a generic event.
     *
     * @param category The event category.
     * @param action   The event action.
     * @param label    The event label.
     * @param source   The event source.
     * @param property The event property.
     * @param valueSet {@code true} if {@code value} is set.
     * @param value    The event value.
     * @param params   The parameters that will be added to this event.
     * @return The built event that can be sent with {@link #sendTelemetry(EventBuilder, String)}.
     */
    private static TelemetryEvent buildEvent(final String category, final String action, final String label,
            final String source, final String property, final boolean valueSet, final int value,
            final Map<String, Object> params) {
        // Build the event
        final TelemetryEvent event = new TelemetryEvent(config, category, action);

        // Export params into a new map for printing
        final Map<String, Object> exportMap = new HashMap<>();
        // category and action are always exported. The optional fields below go onto the event and
        // into the log only when present, so null values never reach the builder.
        exportMap.put("category", category);
        exportMap.put("action", action);
        if (label != null) {
            event.setLabel(label);
            exportMap.put("label", label);
        }
        if (source != null) {
            event.setSource(source);
            exportMap.put("source", source);
        }
        if (property != null) {
            event.setProperty(property);
            exportMap.put("property", property);
        }
        // The flag decides, not the value, so 0 and -1 can still be sent as real values.
        if (valueSet) {
            event.setValue(value);
            exportMap.put("value", value);
        }
        // Params are added after the standard fields. A param named, for example, "label"
        // overwrites that entry in the log string while being sent as a separate parameter.
        addParams(event, params, exportMap);

        // Export the params to a TelemetryEvent member so we can log them later
        event.paramString = formatMap(exportMap);
        return event;
    }

    /**
     * Given a {@code Map<String, Object>}, add all of the values to a builder as parameters.
     *
     * @param builder       A builder to which the parameters should be added.
     * @param paramsToAdd   The parameters to add to the builder.
     * @param parameterList A map to which all of the added parameters should be copied so that
     *                      they can be logged.
     */
    private static void addParams(final EventBuilder builder, final Map<String, Object> paramsToAdd,
            final Map<String, Object> parameterList) {
        // A null map adds nothing. Each entry is copied to parameterList in the same pass, so the
        // log shows exactly what the builder received.
        if (paramsToAdd != null) {
            for (Map.Entry<String, Object> entry : paramsToAdd.entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                builder.addParameter(key, value);
                parameterList.put(key, value);
            }
        }
    }

    /**
     * Finalise a builder or timed event with all of its parameters and send it.
     * In debug mode, a log is also generated.
     * @param builder The initialised builder to send. This could be a TelemetryEvent.
     * @param exportString The string that should be logged. This is obtained from the map.
     */
    public static void sendTelemetry(final EventBuilder builder, final String exportString) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(builder, "Builder cannot be null.");

        // Send the event
        try {
            // A false return and both caught exceptions are only logged, so callers never see a
            // failed send or these two exceptions.
            if (builder.build().send()) {
                if (config.debugEnabled) {
                    Logger.info("TelemetryUtils", "Sent telemetry data: %s", exportString);
                }
            } else {
                Logger.info("TelemetryUtils", "Failed to send telemetry data: %s", exportString);
            }
        } catch (RemoteException e) {
            Logger.info("TelemetryUtils", e, "RemoteException when sending telemetry data: %s", exportString);
        } catch (EventValidationException e) {
            Logger.info("TelemetryUtils", e, "EventValidationException when sending telemetry data: %s", exportString);
        }
    }

    /**
     * Format a map as a String, that can later be logged easily with one LogCat statement.
     * @param map The map to format.
     * @return A pretty format for the map's elements.
     */
    private static String formatMap(final Map<String, Object> map) {
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        if (map != null) {
            // HashMap has no defined order, so key order in the log can vary between events.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                builder.append("\n\t").append(entry.getKey()).append(':').append(entry.getValue());
            }
        }
        // A map holding only event_name "X" formats as "{", "\tevent_name:X", "}" on three lines.
        // A null or empty map gives "{" and "}" on two lines.
        builder.append("\n").append("}");
        return builder.toString();
    }
}
