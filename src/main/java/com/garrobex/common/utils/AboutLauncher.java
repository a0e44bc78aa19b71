package com.garrobex.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.log.Logger;

/**
 * Opens the about screen of the app, which the infrastructure app shows (app name, version, rating).
 */
public final class AboutLauncher {

    private AboutLauncher() {
    }

    public static void showAbout(final Context context) {
        final Intent intent = new Intent("com.garrobex.infrastructure.about.action.SHOW_ABOUT");
        intent.putExtra("com.garrobex.extra.PACKAGE_NAME", context.getPackageName());
        // Callers pass the application context, so the screen starts in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("AboutLauncher", e, "Unable to find the about activity.");
        }
    }
}
