package com.garrobex.concierge;

import org.robolectric.RuntimeEnvironment;

/**
 * Test-only: sets the Concierge stand-in's state for the app under test (for example PAID or TRIAL,
 * so a test starts behind a passing licence check).
 */
public final class ConciergeTestState {

    private ConciergeTestState() {
    }

    public static void setState(ConciergeState state) {
        ConciergeClient.getInstance().setState(RuntimeEnvironment.getApplication().getPackageName(), state);
    }
}
