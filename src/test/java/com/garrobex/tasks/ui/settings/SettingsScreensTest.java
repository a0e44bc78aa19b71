/*
 * Opens settings screens under Robolectric and checks what their preferences do. One test checks
 * that changed values are read back through PreferenceUtils. The other checks the intents that
 * link preferences start. open applies an AppCompat theme before setup, and click builds a fresh
 * screen for every call, then clicks a preference by its position.
 */
package com.garrobex.tasks.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.common.ui.settings.LegalPreferencesActivity;
import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        // Every screen is opened with the PAID state.
        ConciergeTestState.setState(ConciergeState.PAID);
    }

    /** Opens a settings screen from its intent (with an AppCompat theme, which its base needs). */
    static <T extends AppCompatActivity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // The theme is set on the unstarted activity so that onCreate already runs with it; after
        // setup it would be too late.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        return controller.setup().get();
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        // Assumes the preference fragment is the first fragment the screen has added.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Clicks the screen's preference at the index and returns the intent that it started. */
    private static Intent click(Class<? extends AppCompatActivity> screen, int index) {
        AppCompatActivity activity = open(screen, new Intent());
        // The index follows the preferences' order on the screen, so reordering them changes which
        // one is clicked.
        fragment(activity).getPreferenceScreen().getPreference(index).performClick();
        // Robolectric records the started intent without launching it, so the test only inspects
        // it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void changedPreferencesAreTheOnesTheListReads() {
        Activity tasks = open(TasksPreferencesActivity.class, new Intent());
        // Unset, the preference reads as the given default false; the click toggles it to true.
        assertFalse(PreferenceUtils.getBooleanPreference(tasks, "hide_completed", false));
        fragment((AppCompatActivity) tasks).findPreference("hide_completed").performClick();
        assertTrue(PreferenceUtils.getBooleanPreference(tasks, "hide_completed", false));

        AppCompatActivity defaults = open(DisplayDefaultsPreferencesActivity.class, new Intent());
        ((ListPreference) fragment(defaults).findPreference("sort_order_selected")).setValue("title");
        // The stored "title" wins over the "due_date" fallback, showing that the list preference
        // writes the key getSortOrder reads.
        assertEquals("title", PreferenceUtils.getSortOrder(defaults, "due_date"));
    }

    @Test
    public void linkPreferencesOpenTheirTargets() {
        Intent help = click(HelpPreferencesActivity.class, 0);
        // The help entry opens its page with a plain view intent.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.example.com/tasks/help", help.getDataString());

        Intent replay = click(ReplayFeatureActivity.class, 0);
        assertEquals("com.garrobex.tasks.ui.IntroductoryActivity", replay.getComponent().getClassName());
        // The replay entry targets the introductory activity with the Replay flag set.
        assertTrue(replay.getBooleanExtra("Replay", false));

        Intent reminders = click(BackupReminderPreferencesActivity.class, 0);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, reminders.getAction());
        // Backup reminders open the system notification settings for the "task_reminders" channel.
        assertEquals("task_reminders", reminders.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        Intent licences = click(LegalPreferencesActivity.class, 0);
        assertEquals(OpenSourceLicensesActivity.class.getName(), licences.getComponent().getClassName());
        // The second legal entry opens the terms page; click builds a new screen for this call.
        assertEquals("https://www.example.com/tasks/terms", click(LegalPreferencesActivity.class, 1).getDataString());
    }
}
