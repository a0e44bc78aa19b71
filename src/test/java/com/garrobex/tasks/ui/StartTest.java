/*
 * Follows the launcher start through the pre-launch activity. That activity finishes and,
 * depending on the licence state set before it, starts the main list or nothing. launch() runs
 * this first step and returns the started intent; open() builds the list from it and idles the
 * main looper so posted work runs. The tests cover paid, not paid and trial starts, and the
 * process being killed by a permissions broadcast.
 */
package com.garrobex.tasks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.list.TasksMainListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** The start from the launcher, behind the licence gate, to the main list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfrastructureSetup.install();
    }

    /** Starts the manifest's launcher and returns the activity it hands on to, or null. */
    private Intent launch() {
        // The launcher intent is resolved from the manifest, so the test starts the same activity
        // the home screen would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity prelaunch = Robolectric.buildActivity(TasksPreLaunchActivity.class, launcher).setup().get();
        // Idling lets the pre-launch activity's posted work run before its finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prelaunch.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    private static ActivityController<TasksMainListActivity> open(Intent intent) {
        ActivityController<TasksMainListActivity> list = Robolectric.buildActivity(TasksMainListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void paidStartReachesTheMainList() {
        ConciergeTestState.setState(ConciergeState.PAID);
        Intent next = launch();
        assertEquals(TasksMainListActivity.class.getName(), next.getComponent().getClassName());
        TasksMainListActivity list = open(next).get();
        assertFalse(list.isFinishing());
        // In the paid state the list starts no nag or any other activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void unpaidStartIsRefused() {
        ConciergeTestState.setState(ConciergeState.NOT_PAID);
        // Refused means nothing was started at all; launch() still requires the pre-launch
        // activity to have finished.
        assertNull(launch());
    }

    @Test
    public void trialShowsTheNagOnResume() throws InterruptedException {
        ConciergeTestState.setState(ConciergeState.TRIAL);
        ActivityController<TasksMainListActivity> controller = open(launch());
        TasksMainListActivity list = controller.get();
        // Drops what the application recorded during the first start, so only the resume's work is
        // looked at.
        shadowOf(app).clearNextStartedActivities();
        // The first resume comes while the gate is pending; the nag check runs on the next one.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult nag = shadowOf(list).getNextStartedActivityForResult();
        // The request code must match, since any result from the nag comes back to the list under
        // that code.
        assertEquals(1024, nag.requestCode);
        assertEquals("com.garrobex.concierge.action.SHOW_NAG", nag.intent.getAction());
        assertFalse(list.isFinishing());
        // The drawer's loader reloads in the background with the subscribe row.
        String subscribe = list.getString(R.string.commonui_purchase_app);
        // Polls up to 200 times, 10 ms of real sleep plus a looper idle each round; the whole
        // window is searched because the row sits in the drawer.
        for (int i = 0; i < 200 && !texts(list.getWindow().getDecorView()).contains(subscribe); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(list.getWindow().getDecorView()).contains(subscribe));
    }

    @Test
    public void permissionsRevokedBroadcastEndsTheProcess() {
        ConciergeTestState.setState(ConciergeState.PAID);
        open(launch());
        // Idling delivers the broadcast to the app's registered receiver.
        app.sendBroadcast(new Intent("com.garrobex.infrastructure.INSUFFICIENT_PERMISSIONS"));
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowProcess records the kill request instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Depth-first, in child order, building a new list at each level and merging the children's
     * texts into it.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
