package com.garrobex.analytics.event;

import android.os.SystemClock;

import com.garrobex.analytics.event.exception.EventValidationException;

/**
 * Stand-in for the analytics library's category/action event (see AnalyticsClient). Label, source,
 * property and value are optional; a timed event also carries the milliseconds from startTiming()
 * to build().
 */
public class ActionEventBuilder extends EventBuilder {

    private long timingStart = -1;

    public ActionEventBuilder(AnalyticsConfig config, String category, String action) {
        super(config);
        putField("category", category);
        putField("action", action);
    }

    public ActionEventBuilder setLabel(String label) {
        putField("label", label);
        return this;
    }

    public ActionEventBuilder setSource(String source) {
        putField("source", source);
        return this;
    }

    public ActionEventBuilder setProperty(String property) {
        putField("property", property);
        return this;
    }

    public ActionEventBuilder setValue(int value) {
        putField("value", value);
        return this;
    }

    public ActionEventBuilder startTiming() {
        timingStart = SystemClock.elapsedRealtime();
        return this;
    }

    @Override
    public Event build() throws EventValidationException {
        if (timingStart >= 0) {
            putField("duration_ms", SystemClock.elapsedRealtime() - timingStart);
        }
        return super.build();
    }
}
