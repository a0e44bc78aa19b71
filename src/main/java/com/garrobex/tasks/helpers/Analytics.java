/*
 * Wraps the telemetry utilities so the app can report sessions and swipe deletions with one shared
 * app config. Application.onCreate calls init and then startSession. Event helpers pass a name and
 * an attribute map to the telemetry layer.
 */
package com.garrobex.tasks.helpers;

import android.content.Context;

import com.garrobex.analytics.events.SessionEndEvent;
import com.garrobex.analytics.events.SessionStartEvent;
import com.garrobex.tasksnotes.ui.util.TelemetryUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *   Class that interacts with the underlying telemetry/analytics SDKs
 */

public final class Analytics {
    /**
     * One config is shared by init and both session events, so all of them report the same app
     * identity.
     */
    private static final TelemetryUtils.TelemetryConfig appInfo = new TelemetryUtils.TelemetryConfig("com_example_tasks", "1.6.1.15188", false);

    public static void init(Context context) {
        TelemetryUtils.init(appInfo, context);
    }

    public static void startSession() {
        // The timeout argument is 60 * 15 * 1000 = 900000.
        TelemetryUtils.sendTelemetry(new SessionStartEvent(appInfo).setTimeout(60 * 15 * 1000), "starting session");
    }

    public static void endSession() {
        TelemetryUtils.sendTelemetry(new SessionEndEvent(appInfo), "ending session");
    }

    public static void trackSwipeToDelete(Boolean rightToLeft) {
        Map<String, Object> attributes = new HashMap<>();
        // The boxed Boolean is stored as it is, so a null argument becomes a null attribute value.
        attributes.put("right_to_left", rightToLeft);
        TelemetryUtils.sendEvent("SwipeToDelete", attributes);
    }
}
