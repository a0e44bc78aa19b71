package com.garrobex.analytics.event;

/**
 * Stand-in for the analytics library's event known by its name (see AnalyticsClient).
 */
public class NamedEventBuilder extends EventBuilder {

    public NamedEventBuilder(AnalyticsConfig config, String name) {
        super(config);
        putField("event_name", name);
    }
}
