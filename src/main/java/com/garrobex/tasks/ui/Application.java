/*
 * Application entry point for the tasks app. It declares that no runtime permissions are requested
 * and registers light and dark themes, each with its own no-action-bar style. It then starts
 * telemetry and opens an analytics session.
 */
package com.garrobex.tasks.ui;

import com.garrobex.theme.ThemeManager;
import com.garrobex.theme.ThemeOptions;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.Analytics;
import com.garrobex.tasksnotes.ui.TaskNotesApplication;

public class Application extends TaskNotesApplication {

    @Override
    protected String[] getRuntimePermissionNames() {
        // An empty list means no runtime permissions are requested.
        return new String[0];
    }

    @Override
    protected int getRequestFlags(String permission) {
        // With no permissions declared, any name that reaches this method is unknown, so it fails.
        throw new IllegalArgumentException("Unknown permission rationale: " + permission);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ThemeManager themeManager = ThemeManager.getInstance(this);
        // Each base theme gets its own no-action-bar style, so the two registrations stay in
        // parallel.
        themeManager.registerTheme(this, new ThemeOptions.Builder(themeManager.getLightThemeBase(), R.style.TasksStyle_Light)
                .setNoActionBarTheme(R.style.tasksnotesui_Light_NoActionBar).build());
        themeManager.registerTheme(this, new ThemeOptions.Builder(themeManager.getDarkThemeBase(), R.style.TasksStyle_Dark)
                .setNoActionBarTheme(R.style.tasksnotesui_Dark_NoActionBar).build());

        // init runs before startSession, so the session event is sent through telemetry that has
        // already been set up.
        Analytics.init(this);
        Analytics.startSession();
    }
}
