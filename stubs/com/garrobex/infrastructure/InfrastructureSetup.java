package com.garrobex.infrastructure;

import android.net.Uri;

import com.garrobex.provider.AccountContract;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.unified.UnifiedUris;

import org.robolectric.Robolectric;

/**
 * Stand-in for the installation of the "infrastructure" app beside this one: registers its
 * providers with Robolectric under every authority that the app queries, plain and unified (they
 * are not declared in the app's manifest, which is the app's own). The start command and the tests
 * call {@link #install()} once the application exists.
 */
public final class InfrastructureSetup {
    private InfrastructureSetup() {
    }

    public static InfrastructureProvider install() {
        String authorities = "";
        for (Uri base : new Uri[] {TasksContract.CONTENT_URI, AccountContract.Accounts.CONTENT_URI}) {
            authorities += ";" + base.getAuthority() + ";" + UnifiedUris.toUnifiedUri(base).getAuthority();
        }
        return Robolectric.setupContentProvider(InfrastructureProvider.class, authorities.substring(1));
    }
}
