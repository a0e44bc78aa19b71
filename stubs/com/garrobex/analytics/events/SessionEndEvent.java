package com.garrobex.analytics.events;

import com.garrobex.analytics.event.AnalyticsConfig;
import com.garrobex.analytics.event.EventBuilder;

/**
 * Stand-in for the analytics library's session end (see AnalyticsClient).
 */
public class SessionEndEvent extends EventBuilder {

    public SessionEndEvent(AnalyticsConfig config) {
        super(config);
        putField("event_name", "session_end");
    }
}
