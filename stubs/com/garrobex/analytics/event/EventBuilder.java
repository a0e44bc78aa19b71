package com.garrobex.analytics.event;

import android.os.RemoteException;

import com.garrobex.analytics.client.AnalyticsClient;
import com.garrobex.analytics.event.exception.EventValidationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics library's event builder (see AnalyticsClient). An event has fields
 * (its name, category, timing and the like) and parameters; build() validates both: the config
 * names an app, every field is set and not blank, and every parameter has a name and a null,
 * String, Number or Boolean value.
 */
public abstract class EventBuilder {

    private final AnalyticsConfig config;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    protected EventBuilder(AnalyticsConfig config) {
        this.config = config;
    }

    protected void putField(String name, Object value) {
        fields.put(name, value);
    }

    public EventBuilder addParameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Event build() throws EventValidationException {
        if (config == null || isBlank(config.appName) || isBlank(config.appId)) {
            throw new EventValidationException("The config must name the app and its id.");
        }
        final Map<String, Object> event = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            final Object value = field.getValue();
            if (value == null || value instanceof String && isBlank((String) value)) {
                throw new EventValidationException("Missing " + field.getKey());
            }
            event.put(field.getKey(), value);
        }
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            final Object value = parameter.getValue();
            if (isBlank(parameter.getKey())) {
                throw new EventValidationException("A parameter has no name.");
            }
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                throw new EventValidationException("Unsupported value of " + parameter.getKey());
            }
        }
        event.put("parameters", new LinkedHashMap<>(parameters));
        return new Event(config, event);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A validated event, ready to send.
     */
    public static final class Event {

        private final AnalyticsConfig config;
        private final Map<String, Object> content;

        Event(AnalyticsConfig config, Map<String, Object> content) {
            this.config = config;
            this.content = content;
        }

        /** Returns false when the client is not initialized. */
        public boolean send() throws RemoteException {
            return AnalyticsClient.send(config.appName, config.appId, content);
        }
    }
}
