/*
 * Checks that a folder-permissions broadcast causes one change notification on the
 * infrastructure's notify URI only when the main activity registered with MainActivityRef is still
 * running. A finished registered activity gives no notification. Two broadcasts sent to the
 * running one before the looper idles give one.
 */
package com.garrobex.tasksnotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import com.garrobex.infrastructure.InfrastructureSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import w3.MainActivityRef;

@RunWith(RobolectricTestRunner.class)
public class FolderPermissionsChangedReceiverTest {
    /**
     * Counts onChange calls; with a null handler the observer is called directly by whichever
     * thread notifies.
     */
    private int reloads;

    @Test
    public void broadcastReloadsTheRunningMainActivityOnlyWhenItsPermittedFoldersChange() {
        InfrastructureSetup.install();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Descendant notifications are included, so changes under this URI are counted too.
        main.getContentResolver().registerContentObserver(Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        reloads++;
                    }
                });
        // A main activity that has finished (e.g. one left by an earlier test) no longer runs.
        Activity finished = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivityRef.register(finished);
        finished.finish();
        // Limiting the intent to the app's own package delivers it to the app's receiver.
        Intent changed = new Intent("com.garrobex.folder.FOLDER_PERMISSIONS_CHANGED").setPackage(main.getPackageName());
        main.sendBroadcast(changed);
        // Idling delivers the queued broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The registered activity has finished, so nothing is reloaded.
        assertEquals(0, reloads);

        MainActivityRef.register(main);
        main.sendBroadcast(changed);
        // Both broadcasts are queued before the looper runs, yet only one reload is counted.
        main.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reloads);
    }
}
