/*
 * Sends the cross-profile state broadcast to this app and checks that its receiver leaves a
 * pending content change behind.
 */
package com.garrobex.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileUnifiedChangeReceiverTest {

    @Test
    public void crossProfileChangeMarksContentChanged() {
        Application context = RuntimeEnvironment.getApplication();
        ProfileUtils.hasPendingContentChange(context); // clears a change that another test left
        // Limited to this app's package, so only its own receivers get it.
        context.sendBroadcast(new Intent("com.garrobex.hybridagent.CROSS_PROFILE_STATE_CHANGED").setPackage(context.getPackageName()));
        // Robolectric delivers the broadcast on the main looper, so the looper must run before the
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProfileUtils.hasPendingContentChange(context));
    }
}
