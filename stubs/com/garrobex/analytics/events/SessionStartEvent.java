package com.garrobex.analytics.events;

import com.garrobex.analytics.event.AnalyticsConfig;
import com.garrobex.analytics.event.EventBuilder;

/**
 * Stand-in for the analytics library's session start (see AnalyticsClient). The timeout is the
 * idle time, in milliseconds, after which the service would end the session by itself.
 */
public class SessionStartEvent extends EventBuilder {

    public SessionStartEvent(AnalyticsConfig config) {
        super(config);
        putField("event_name", "session_start");
    }

    public SessionStartEvent setTimeout(int timeoutMillis) {
        putField("timeout_ms", timeoutMillis);
        return this;
    }
}
