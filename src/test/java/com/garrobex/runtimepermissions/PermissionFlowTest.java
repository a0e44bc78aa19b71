/*
 * Drives the runtime-permission flow as a user would: a request starts the request screen, whose
 * prompt shows the rationale, and its buttons lead to the system request, a learn-more screen, a
 * denial, or a blocking screen for a critical permission. A request with a pending intent, made
 * after the screen has been run once, is asked in a notification instead. Each test reads the
 * listener's answers, the activities started through the application and the notifications posted.
 */
package com.garrobex.runtimepermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The runtime-permission request flow with a permission the system has not granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Records each listener call in order, so a test can compare the whole sequence.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(PermissionRequest request) {
            answers.add("granted");
        }

        @Override
        public void onPermissionsDenied(PermissionRequest request, RuntimePermission[] permissions) {
            // Only the first denied permission is recorded, as each test asks for a single one.
            answers.add("denied " + permissions[0].getName());
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera starts denied, so a request for it has to go through the prompt and the system
        // request.
        shadowOf(app).denyPermissions(CAMERA);
    }

    private static List<RuntimePermission> ask(String name, boolean critical) {
        // One required permission with the rationale that press() expects in the prompt; critical
        // decides whether a denial starts the blocking screen.
        return Collections.singletonList(new RuntimePermission.Builder(name).setRationale("Needed to work").setRequired(true).setCritical(critical).build());
    }

    /** Opens the request screen that the flow started, and presses one of its prompt's buttons. */
    private PermissionRequestActivity open(Intent started, int button) {
        // The flow must have started the request screen and not some other activity.
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        // setup() brings the screen up to resume, so its prompt is showing when the button is
        // pressed.
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        press(button);
        return screen;
    }

    private static void press(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt must show the request's rationale before its button is pressed.
        assertEquals("Needed to work", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(button).performClick();
        // Runs what the click posted to the main looper, such as finishing or starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Allow hands the permission to the system's request; its grant reaches the listener. */
    private void allowAndGrant(PermissionRequestActivity screen) {
        // Allow must have reached the system request, made with request code 1.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The grant is set before the result is delivered, so a check made while handling the
        // result finds the permission held.
        shadowOf(app).grantPermissions(CAMERA);
        screen.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A finished request closes its screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allowGrantsThroughTheListener() {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        PermissionManager.requestPermissions(new PermissionRequest.Builder(host, ask(CAMERA, false), listener).build());
        allowAndGrant(open(shadowOf(app).getNextStartedActivity(), DialogInterface.BUTTON_POSITIVE));
        assertEquals(Collections.singletonList("granted"), answers);
    }

    @Test
    public void denyReachesTheListenerAndACriticalPermissionBlocks() {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        PermissionManager.requestPermissions(new PermissionRequest.Builder(host, ask(CAMERA, true), listener).build());
        // The neutral button is Learn more: it starts the learn-more screen while the request
        // screen waits.
        PermissionRequestActivity screen = open(shadowOf(app).getNextStartedActivity(), DialogInterface.BUTTON_NEUTRAL);
        Intent learnMore = shadowOf(app).getNextStartedActivity();
        assertEquals(LearnMoreActivity.class.getName(), learnMore.getComponent().getClassName());
        Robolectric.buildActivity(LearnMoreActivity.class, learnMore).setup();

        press(DialogInterface.BUTTON_NEGATIVE); // the prompt is asked again after Learn more
        // Deny tells the listener which permission was refused.
        assertEquals(Collections.singletonList("denied " + CAMERA), answers);
        assertTrue(screen.isFinishing());
        // Because the permission is critical, the denial also starts the blocking screen, whose
        // message begins with the cannot-run text.
        Intent blocked = shadowOf(app).getNextStartedActivity();
        assertEquals(BbciSkullAndCrossbonesActivity.class.getName(), blocked.getComponent().getClassName());
        Activity blockedScreen = Robolectric.buildActivity(BbciSkullAndCrossbonesActivity.class, blocked).setup().get();
        assertTrue(((TextView) blockedScreen.findViewById(R.id.runtimepermissions_message)).getText().toString().startsWith("Tasks cannot run"));
    }

    @Test
    public void backgroundRequestPostsANotificationWhoseScreenAnswersThePendingIntent() {
        // FLAG_MUTABLE lets the flow add the answered request as an extra when it sends this
        // reply.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply").setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        // All held, no listener: nothing to tell, and nothing posted.
        PermissionManager.requestPermissions(new PermissionRequest.Builder(app, Collections.<RuntimePermission>emptyList(), null).setPendingIntent(reply).build());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // Once the user has been through the request screen, a missing permission is asked in a notification.
        app.getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", 0).edit()
                .putBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", true).commit();
        PermissionManager.requestPermissions(new PermissionRequest.Builder(app, ask(CAMERA, false), null).setPendingIntent(reply).build());
        // The permission notification is found under a fixed id.
        Notification notification = shadowOf(manager).getNotification(919191);
        assertEquals("Permissions needed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tasks needs permissions to work. Tap to review them.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 8 drops a notification without a channel; a target of 31+ needs a mutability flag.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // The notification's tap intent opens the same request screen.
        allowAndGrant(open(shadowOf(notification.contentIntent).getSavedIntent(), DialogInterface.BUTTON_POSITIVE));
        // The last broadcast is the answer sent through the reply pending intent.
        Intent answer = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("reply", answer.getAction());
        PermissionRequest answered = answer.getParcelableExtra("permissionRequest");
        // The request comes back in the permissionRequest extra, with its permission marked
        // granted.
        assertTrue(answered.getPermissions().get(0).isGranted());
        // Answering also removes the notification.
        assertEquals(0, shadowOf(manager).size());
    }

    /** As common.ui.util.PermissionUtils asks for INTERNET: held by the system, yet the user's word is asked once and kept. */
    @Test
    public void aCriticalPermissionTheSystemHoldsIsAskedOnceAndTheAnswerKept() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        PermissionManager.requestPermissions(new PermissionRequest.Builder(host, ask(Manifest.permission.INTERNET, true), listener)
                .setCancelable(false).setAutoDismiss(false).build());
        PermissionRequestActivity screen = open(shadowOf(app).getNextStartedActivity(), DialogInterface.BUTTON_POSITIVE);
        // Allow on a permission the system already holds makes no system request, and the screen
        // still finishes.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(screen.isFinishing());

        // The second request starts no screen; the kept answer goes straight to the listener,
        // which hears two grants.
        PermissionManager.requestPermissions(new PermissionRequest.Builder(host, ask(Manifest.permission.INTERNET, true), listener).build());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("granted", "granted"), answers);
    }
}
