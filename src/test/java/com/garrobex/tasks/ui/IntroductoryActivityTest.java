/*
 * Checks the intro slideshow that can come before the main list. With a unified email account on
 * the device, a first run shows two slides, starts the main list after the last one and writes
 * launch_first_time as false. A later start, or a start without such an account, goes straight to
 * the list. A replay, asked for with the "Replay" extra, only finishes and leaves the preference
 * untouched. Each test runs in the paid licence state.
 */
package com.garrobex.tasks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.list.TasksMainListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroductoryActivityTest {
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        ConciergeTestState.setState(ConciergeState.PAID);
        // The intro's launch_first_time flag is read back from the default shared preferences;
        // Robolectric resets them between tests, so each test begins as a first run.
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void addUnifiedEmailAccount() {
        // Added through Robolectric's account manager shadow; without it the intro is skipped, as
        // the last test shows.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("me@example.com", "com.garrobex.email.unified"));
    }

    private static void assertStartedTheList(IntroductoryActivity intro) {
        Intent list = shadowOf(intro).getNextStartedActivity();
        assertEquals(TasksMainListActivity.class.getName(), list.getComponent().getClassName());
        // Finishing shows the intro hands on to the list rather than staying beneath it.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstRunPagesThroughTheSlidesAndFinishesIntoTheList() {
        addUnifiedEmailAccount();
        IntroductoryActivity intro = Robolectric.setupActivity(IntroductoryActivity.class);
        ViewPager slides = intro.findViewById(R.id.intro_slideshow);
        assertEquals(2, slides.getAdapter().getCount());

        // The first Next moves from slide 0 to slide 1 without finishing; the second Next, on the
        // last slide, ends the intro.
        intro.findViewById(R.id.intro_next).performClick();
        assertEquals(1, slides.getCurrentItem());
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.intro_next).performClick();

        assertStartedTheList(intro);
        // The default passed is true, so reading false proves the flag was written.
        assertFalse(preferences.getBoolean("launch_first_time", true));
        // The next start goes straight on to the list.
        assertStartedTheList(Robolectric.setupActivity(IntroductoryActivity.class));
    }

    @Test
    public void replayEndsWithoutTheListAndKeepsTheFirstRunMark() {
        addUnifiedEmailAccount();
        IntroductoryActivity intro = Robolectric.buildActivity(IntroductoryActivity.class,
                new Intent().putExtra("Replay", true)).setup().get();
        intro.findViewById(R.id.intro_skip).performClick();

        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        // contains is checked instead of the value, to show the key was never written at all.
        assertFalse(preferences.contains("launch_first_time"));
    }

    @Test
    public void withoutAUnifiedEmailAccountTheIntroIsSkipped() {
        assertStartedTheList(Robolectric.setupActivity(IntroductoryActivity.class));
        assertFalse(preferences.getBoolean("launch_first_time", true));
    }
}
