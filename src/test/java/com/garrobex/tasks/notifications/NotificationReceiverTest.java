/*
 * Sends the reminder broadcast with two reminders and checks that each gets its own notification
 * on a high-importance channel, with a tap that views the task's content URI as a task item.
 */
package com.garrobex.tasks.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void postsOneNotificationPerReminderWhoseTapOpensTheTask() {
        Application context = RuntimeEnvironment.getApplication();
        ArrayList<Bundle> reminders = new ArrayList<>();
        for (String subject : new String[] {"Buy milk", "Call Ann"}) {
            Bundle reminder = new Bundle();
            reminder.putString("subject", subject);
            // The URIs end in 7 and 8, as the list grows by one on each pass.
            reminder.putString("com.garrobex.tasks.reminder.entity_uri", "content://com.garrobex.taskprovider/tasks/" + (7 + reminders.size()));
            reminders.add(reminder);
        }
        context.sendBroadcast(new Intent("com.garrobex.tasks.reminder.NOTIFY").setPackage(context.getPackageName())
                .putParcelableArrayListExtra("com.garrobex.tasks.reminder.notification_extras", reminders));
        // The broadcast reaches the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(manager).size());
        // The second reminder is found under id 8, the last segment of its entity URI.
        Notification notification = shadowOf(manager).getNotification(8);
        assertEquals("Call Ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("task_reminders", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("task_reminders").getImportance());
        // The saved intent is what the tap will start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("content://com.garrobex.taskprovider/tasks/8"), tap.getData());
        // The tap carries the task item's MIME type alongside the data URI.
        assertEquals("vnd.android.cursor.item/vnd.blackberry.task", tap.getType());
    }
}
