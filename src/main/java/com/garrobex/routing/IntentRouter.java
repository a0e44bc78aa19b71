package com.garrobex.routing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dev.utils.checks.Assertions;
import com.garrobex.profile.ProfileValue;
import com.garrobex.profile.ProfileUtils;

/**
 * Dispatches intents meant for a service, either to a normal Service, a Profiled Service, or through the
 * Infrastructure app's StartServiceReceiver based on the Intent component package.
 */
public final class IntentRouter {

    /**
     * Dispatches an intent. If the Intent targets the Infrastructure package, it is wrapped and broadcast to the
     * Infrastructure StartServiceReceiver, in the given Profile if one is set. Otherwise, if the Profile parameter is
     * non null, the Intent is started as a service in that Profile. If the Profile parameter is null, the Intent is
     * started as a normal Android service.
     *
     * @param context the context that will be used to send the intent.
     * @param profile the {@link ProfileValue} object for the target user, or null, if the user is the current active user.
     * @param intent the Intent to dispatch.
     */
    public static void dispatch(final Context context, final ProfileValue profile, final Intent intent) {
        // The null checks run first, so a null context or intent is rejected before any routing or
        // sending.
        Assertions.checkNotNull( context );
        Assertions.checkNotNull( intent );

        // An intent with no explicit component is never routed through Infrastructure. It always
        // takes the service path below.
        final ComponentName component = intent.getComponent();

        if (component != null && "com.garrobex.infrastructure".equals(component
                .getPackageName())) {
            // The receiver gets the original intent as EXTRA_INTENT inside an explicit broadcast.
            final Intent broadcast = wrapInInfrastructureIntent(intent);

            if (profile != null) {
                // Only receivers holding the internal permission can get this broadcast, both here
                // and in the no-profile branch.
                ProfileUtils.sendBroadcast(context, profile, broadcast, "com.garrobex.pim.permission.INTERNAL");
            } else {
                context.sendBroadcast(broadcast, "com.garrobex.pim.permission.INTERNAL");
            }
        } else {
            // A null profile means the current active user.
            if (profile != null) {
                ProfileUtils.startService(context, profile, intent);
            } else {
                context.startService(intent);
            }
        }
    }

    private static Intent wrapInInfrastructureIntent(final Intent intent) {
        final Intent routerIntent = new Intent();
        routerIntent.setComponent(new ComponentName("com.garrobex.infrastructure", "com.garrobex.infrastructure.receiver.StartServiceReceiver"));
        routerIntent.putExtra(Intent.EXTRA_INTENT, intent);
        return routerIntent;
    }
}
