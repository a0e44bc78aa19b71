package com.garrobex.analytics.client;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the client of the analytics service (a separate app, not available here). It
 * records each event it is sent in the log under the tag "AnalyticsClient", one line per event.
 */
public final class AnalyticsClient {

    private static Context context;

    private AnalyticsClient() {
    }

    public static synchronized void initialize(Context context) {
        AnalyticsClient.context = context.getApplicationContext();
    }

    /**
     * Records a validated event. Returns false, recording nothing, before initialize.
     */
    public static synchronized boolean send(String appName, String appId, Map<String, Object> event) {
        if (context == null) {
            return false;
        }
        Log.i("AnalyticsClient", appName + " " + appId + " " + event);
        return true;
    }
}
