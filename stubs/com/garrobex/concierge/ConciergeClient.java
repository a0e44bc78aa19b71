package com.garrobex.concierge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the client of the Concierge billing service (a separate app, not available here).
 * The service answers a package's state on a later pass of the main looper: until then the state is
 * INIT, after that NOT_PAID. Only test code changes it, through the package-private setState.
 */
public final class ConciergeClient {

    private static final String CONCIERGE_PACKAGE = "com.garrobex.concierge";

    private static ConciergeClient instance;

    private final Map<String, ConciergeState> states = new HashMap<>();
    private final List<ConciergeStateCallback> callbacks = new ArrayList<>();

    private ConciergeClient() {
    }

    public static synchronized ConciergeClient getInstance() {
        if (instance == null) {
            instance = new ConciergeClient();
        }
        return instance;
    }

    /**
     * The first call for a package asks the service and returns INIT; the callbacks hear when the
     * answer is in.
     */
    public synchronized ConciergeState getState(Context context, final String packageName) {
        ConciergeState state = states.get(packageName);
        if (state == null) {
            state = ConciergeState.INIT;
            states.put(packageName, state);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (states.get(packageName) == ConciergeState.INIT) {
                        setState(packageName, ConciergeState.NOT_PAID);
                    }
                }
            });
        }
        return state;
    }

    /** Test code only (see src/test): sets the state of a package and tells the callbacks. */
    void setState(String packageName, ConciergeState state) {
        List<ConciergeStateCallback> toNotify;
        synchronized (this) {
            states.put(packageName, state);
            toNotify = new ArrayList<>(callbacks);
        }
        for (ConciergeStateCallback callback : toNotify) {
            callback.onStateChanged(packageName);
        }
    }

    public synchronized void registerCallback(ConciergeStateCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void unregisterCallback(ConciergeStateCallback callback) {
        callbacks.remove(callback);
    }

    /** The service's nag screen for the package; the caller starts it for a result. */
    public Intent getNagIntent(Activity activity, String packageName, boolean nagDisabled) {
        return createIntent("com.garrobex.concierge.action.SHOW_NAG", packageName, nagDisabled);
    }

    /** The service's purchase screen for the package. */
    public Intent getPurchaseIntent(Context context, String packageName, boolean nagDisabled) {
        return createIntent("com.garrobex.concierge.action.PURCHASE", packageName, nagDisabled);
    }

    private static Intent createIntent(String action, String packageName, boolean nagDisabled) {
        return new Intent(action)
                .setPackage(CONCIERGE_PACKAGE)
                .putExtra("com.garrobex.concierge.extra.PACKAGE_NAME", packageName)
                .putExtra("com.garrobex.concierge.extra.NAG_DISABLED", nagDisabled);
    }
}
