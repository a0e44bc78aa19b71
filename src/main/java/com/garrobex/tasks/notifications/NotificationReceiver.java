/*
 * Turns a broadcast that carries a list of reminder bundles into one high-priority notification
 * per bundle. onReceive reads the list from the extras and makes sure the reminder channel exists
 * before any posting. It then hands each bundle to postReminderNotification. That method reads the
 * subject, body, reminder time and entity URI, builds a notification whose tap opens that URI, and
 * posts it under the number taken from the URI's last path segment. Posting again for the same URI
 * uses the same id, so it replaces the earlier notification instead of adding a second one.
 */
package com.garrobex.tasks.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import android.support.v4.app.NotificationCompat;

import com.garrobex.tasks.R;

import com.garrobex.common.log.Logger;
import j2.PendingIntentFlags;

import java.util.ArrayList;
import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * The channel is created only when no channel with this id exists, so an existing channel
     * keeps whatever name, description and importance it already has.
     */
    private void createReminderChannel(final NotificationManager notificationManager, final String channelId,
                                       final String channelName, final String channelDescription) {
        final NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            final NotificationChannel newChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            newChannel.enableLights(true);
            newChannel.enableVibration(true);
            newChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(newChannel);
        }
    }

    /**
     * Builds an activity PendingIntent that opens the task URI with the task item MIME type,
     * started as a new task because a receiver has no activity of its own.
     */
    private PendingIntent buildViewPendingIntent(final Context context, final Uri uri) {
        final Intent intent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(uri, "vnd.android.cursor.item/vnd.blackberry.task")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fresh random request code is drawn on each call, so PendingIntent matching treats two
        // reminders as separate unless two draws happen to be equal.
        final Random random = new Random();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent,
                PendingIntentFlags.get(0));
        return pendingIntent;
    }

    /**
     * Returns the _id portion of the item content uri as an int.
     * @param contentUri the content uri to parse the _id from.
     * @return the parsed _id as int.
     */
    private static int parseTaskId(final Uri contentUri) {
        // A URI ending in /42 yields 42; a last segment that is not a decimal int throws
        // NumberFormatException, which is not caught here or in onReceive, so the remaining
        // bundles are not posted.
        return Integer.parseInt(contentUri.getLastPathSegment());
    }

    private void postReminderNotification(final Context context, final Bundle buildParams,
                                          final NotificationManager notifyMgr, final String notificationChannelId) {
        final String taskSubject = buildParams.getString("subject");
        final String taskBody = buildParams.getString("body");
        // Bundle.getLong returns 0 when the key is absent, so a bundle without a reminder time
        // gets a timestamp of 0.
        final long reminderDate = buildParams.getLong("reminder_date");
        final Uri uri = Uri.parse(buildParams.getString("com.garrobex.tasks.reminder.entity_uri"));

        Logger.info(Logger.TAG, "Posting notification for entity uri: %s", uri.toString());

        // The subject and body fall back to empty strings when absent, and auto-cancel removes the
        // notification once it is tapped.
        final Notification notify = new NotificationCompat.Builder(context, notificationChannelId)
                .setContentIntent(buildViewPendingIntent(context, uri))
                .setContentTitle(taskSubject == null ? "" : taskSubject)
                .setContentText(taskBody == null ? "" : taskBody)
                .setWhen(reminderDate)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.ic_tasks_app_icon_monochromatic)
                .setAutoCancel(true)
                .build();

        // Using the task id as the notification id keeps at most one reminder per task on screen
        // at a time.
        notifyMgr.notify(parseTaskId(uri), notify);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();

        // Without extras or without this key the broadcast is ignored and nothing is logged.
        if (extras != null && extras.containsKey("com.garrobex.tasks.reminder.notification_extras")) {
            final ArrayList<Bundle> bundleList = extras.getParcelableArrayList("com.garrobex.tasks.reminder.notification_extras");

            // An empty list still fetches the manager and creates the channel, but posts nothing.
            if (bundleList != null) {
                Logger.debug(Logger.TAG, "Received Notification broadcast with Intent:%s", intent);
                final NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                final String notificationChannelId = context.getString(R.string.reminders_notification_channel_id);
                final String notificationChannelName = context.getString(R.string.reminders_notification_channel_name);
                final String notificationChannelDescription = context.getString(R.string.reminders_notification_channel_description);

                if (notifyMgr != null) {
                    // The channel has to exist before the loop, because every notification below
                    // is built with this channel id.
                    createReminderChannel(notifyMgr, notificationChannelId, notificationChannelName, notificationChannelDescription);
                    for (final Bundle buildParams : bundleList) {
                        postReminderNotification(context, buildParams, notifyMgr, notificationChannelId);
                    }
                } else {
                    Logger.warn(Logger.TAG, "Unable to post task reminder(s) NotificationManager was null");
                }
            }
        }

    }
}
