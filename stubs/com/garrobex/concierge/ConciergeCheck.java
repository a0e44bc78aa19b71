package com.garrobex.concierge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

/**
 * Stand-in for the Concierge licence check that gates a started activity. start() asks
 * {@link ConciergeClient} for the activity's package and answers on a later pass of the main
 * looper: PAID or TRIAL pass, any other state fails, and an activity that is finishing or destroyed
 * by then is cancelled. The stand-in exempts no activity from the check.
 */
public abstract class ConciergeCheck {

    private final Activity activity;
    private final String tag;

    public ConciergeCheck(Activity activity, String tag, Set<String> exemptActivities) {
        this.activity = activity;
        this.tag = tag;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    /** Waits for the service while the state is INIT, then reports the result. */
    private void answer() {
        final ConciergeClient concierge = ConciergeClient.getInstance();
        final String packageName = activity.getPackageName();
        final ConciergeState state = concierge.getState(activity, packageName);
        if (state == ConciergeState.INIT) {
            concierge.registerCallback(new ConciergeStateCallback() {
                @Override
                public void onStateChanged(String changedPackage) {
                    if (changedPackage.equals(packageName)) {
                        concierge.unregisterCallback(this);
                        answer();
                    }
                }
            });
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            Log.i(tag, "Concierge check cancelled: " + activity.getComponentName());
            onCheckCancelled();
        } else if (state == ConciergeState.PAID || state == ConciergeState.TRIAL) {
            Log.i(tag, "Concierge check passed: " + state);
            onCheckPassed();
        } else {
            Log.i(tag, "Concierge check failed: " + state);
            onCheckFailed();
        }
    }

    protected abstract void onCheckPassed();

    protected abstract void onCheckFailed();

    public abstract void onCheckCancelled();
}
