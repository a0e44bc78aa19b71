package com.garrobex.problems;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Class for constructing an Intent to invoke the error reporting activity.
 * <p/>
 * The Intent carries the application's label and package name and can be sent as
 * an argument to {@link android.content.Context#startActivity(Intent)
 * Context.startActivity()}.
 */
public final class ProblemReporter {

    //
    // Public methods
    //

    /**
     * Create an Intent for reporting a problem to the error reporting activity.
     *
     * @param context the {@link android.content.Context context}.
     *
     * @return an {@link Intent} object.
     */
    public static Intent createReportIntent(Context context) {
        // Every call builds a new Intent, so a caller can change its extras or flags without
        // affecting other callers.
        return buildReportIntent(context);
    }

    //
    // Internal methods
    //

    /**
     * Return an intent for problem reporting.
     *
     * @param context Application {@link Context context}.
     *
     * @return an {@link Intent} object.
     */
    private static Intent buildReportIntent(Context context) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        // The application label may be a string resource or literal text in the manifest;
        // loadLabel resolves either form.
        final String appName = appInfo.loadLabel(context.getPackageManager()).toString();
        final String packageName = context.getPackageName();

        final Intent preferencesIntent =
                new Intent("com.garrobex.infrastructure.problems.action.REPORT_PROBLEM");

        preferencesIntent.putExtra("com.garrobex.infrastructure.problems.extra.APP_NAME", appName);
        preferencesIntent.putExtra("com.garrobex.infrastructure.problems.extra.PACKAGE_NAME", packageName);

        // NEW_TASK lets this start from a non-Activity context. CLEAR_TASK only takes effect
        // together with NEW_TASK, and it replaces any existing task of the reporting activity.
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The reporter leaves no entry in recents and is dropped from the back stack once the user
        // leaves it.
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return preferencesIntent;
    }
}
