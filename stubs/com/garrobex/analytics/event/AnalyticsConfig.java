package com.garrobex.analytics.event;

/**
 * Stand-in for the analytics library's app identity (see AnalyticsClient).
 */
public class AnalyticsConfig {

    final String appName;
    final String appId;

    public AnalyticsConfig(String appName, String appId) {
        this.appName = appName;
        this.appId = appId;
    }
}
