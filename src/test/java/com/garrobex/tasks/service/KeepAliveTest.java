/*
 * Checks under Robolectric the pieces that keep the process alive. One is a service that asks to
 * be restarted and runs in the foreground under an ongoing notification. The other is a content
 * provider registered under its own authority that answers queries with no cursor.
 */
package com.garrobex.tasks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ContentProviderClient;
import android.net.Uri;

import com.garrobex.tasks.provider.KeepAliveProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void serviceRunsStickyInTheForegroundUnderThePersistentNotification() {
        KeepAliveService service = Robolectric.setupService(KeepAliveService.class);
        // START_STICKY asks the system to recreate the service after its process is killed; a
        // restart of that kind can hand over a null intent, which is what is passed here.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("common_channel", notification.getChannelId());
        assertEquals("Running in the background", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The ongoing flag is a bit in the flags mask, so it is tested with a bitwise and rather
        // than equality.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void providerAnswersItsAuthorityWithNoData() throws Exception {
        Uri uri = Uri.parse("content://com.garrobex.tasks.keepalive");
        // acquireContentProviderClient resolves the authority through the manifest;
        // try-with-resources releases the client even when an assertion fails.
        try (ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(uri)) {
            assertTrue(client.getLocalContentProvider() instanceof KeepAliveProvider);
            assertNull(client.query(uri, null, null, null, null));
        }
    }
}
