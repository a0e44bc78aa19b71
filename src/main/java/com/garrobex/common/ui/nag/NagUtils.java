package com.garrobex.common.ui.nag;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.log.Logger;
import com.garrobex.concierge.ConciergeClient;
import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeStateCallback;

public final class NagUtils {

    private static final String LOG_TAG = "LUtils";
    private static final int REQUEST_CODE = 1024;

    /**
     * Activities that implement this interface are notified of the application's Concierge state.
     */
    public interface NagStateListener {
        void onConciergeStateChanged(ConciergeState newState);
    }

    public interface NagHost {
        boolean isNagRequired();

        boolean isNagDisabled();

        boolean isResumed();
    }

    /**
     * Checks the application state via Concierge. If the application is not paid for or in
     * trial, the nag screen may be started on top of this activity.
     *
     * @param activity to do check license state on.
     */
    public static void checkState(final Activity activity, NagHost host) {
        if (activity == null || host == null) {
            Logger.error(LOG_TAG, "null activity or null application", new Object[0]);
            return;
        }

        Logger.info(LOG_TAG, "checkState: %s", activity.getComponentName().toString());

        final ConciergeClient concierge = ConciergeClient.getInstance();
        final String packageName = activity.getPackageName();
        final ConciergeState state = concierge.getState(activity, packageName);

        Logger.info(LOG_TAG, "state: %d", state.ordinal());
        if (state == ConciergeState.INIT) {
            // Concierge is still initializing: wait for the state change and check again.
            concierge.registerCallback(new ConciergeStateCallback() {
                @Override
                public void onStateChanged(String s) {
                    // Ensure the state notification applies to our package
                    if (s.equals(packageName)) {
                        // call again to get the next state
                        Logger.info(LOG_TAG, "onStateChanged");
                        checkState(activity, host);

                        // now, unregister, we don't need this callback any more
                        concierge.unregisterCallback(this);
                    }
                }
            });
        } else {
            // Initialization is complete, state is ready to read
            notifyStateChanged(activity, concierge, host, state);
        }
    }

    /**
     * Handles a state result. The host must be resumed for the state to be handled.
     *
     * @param activity
     * @param concierge
     * @param state
     */
    private static void notifyStateChanged(Activity activity, final ConciergeClient concierge, NagHost host, final ConciergeState state) {

        if (activity == null || host == null || concierge == null) {
            Logger.error(LOG_TAG, "null activity or null application or null concierge", new Object[0]);
            return;
        }

        Logger.info(LOG_TAG, "onStateChanged:%s :%d", activity.getComponentName().toShortString(), state.ordinal());
        if (state == ConciergeState.INIT) {
           Logger.error(LOG_TAG, "Error code: %d", 4);
            return;
        }

        if (!host.isResumed()) {
            Logger.info(LOG_TAG, "Ignoring state change while in background");
            return;
        }

        if (state == ConciergeState.NOT_PAID || state == ConciergeState.TRIAL) {
            showNagIfNeeded(activity, concierge, host);
        }
        if (activity instanceof NagStateListener) {
            ((NagStateListener) activity).onConciergeStateChanged(state);
        }
    }

    /**
     * A new nag screen will be shown on top of the given activity _only_ if the host
     * reports isNagRequired.
     *
     * @param activity - activity that will be considered the parent of the nag activity.
     */
    private static void showNagIfNeeded(Activity activity, ConciergeClient concierge, NagHost host) {

        if (activity == null || host == null || concierge == null) {
            Logger.error(LOG_TAG, "null activity or null application or null concierge", new Object[0]);
            return;
        }

        String packageName = activity.getPackageName();

        if (host.isNagRequired()) {
            Intent nagIntent = concierge.getNagIntent(activity, packageName, host.isNagDisabled());
            if (nagIntent != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.startActivityForResult(nagIntent, REQUEST_CODE);
                }
            } else {
              Logger.info(LOG_TAG, "nagIntent is NULL");
            }
        }
    }

    /**
     * Handles the activity result of the nag screen if the activity's application is a NagHost.
     *
     * @param activity      the activity that received the result
     * @param requestCode   the request code passed back from the nag screen
     * @param resultCode    the result code passed back from the nag screen
     * @param data          the data intent passed back from the nag screen
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        final Application application = activity.getApplication();
        if (application instanceof NagHost) {
            processActivityResult(activity, requestCode, resultCode, data, (NagHost)application);
        } else {
            Logger.error(LOG_TAG, "Cannot handle activity result. Error code: %d", 1);
        }
    }

    /**
     * Handles the result only if requestCode is the one used to start the nag screen. If the
     * purchase was not completed and the state is still NOT_PAID, the app exits.
     *
     * @param activity Activity that started the nag screen.
     * @param requestCode Request code of the result.
     * @param resultCode the result code returned from the nag screen.
     * @param data      the data intent returned from the nag screen, examined to determine
     *                  if the user completed the purchase.
     */
    private static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NagHost host) {
        if (requestCode == REQUEST_CODE) {
            if (activity == null || host == null) {
                Logger.error(LOG_TAG, "null activity or null application", new Object[0]);
                return;    // we will return if either object is null
            }

            if (host.isNagDisabled()) {
                return;
            }

            Logger.info(LOG_TAG, "Got Activity Result: RequestCode:%d ResultCode:%d", requestCode, resultCode);
            ConciergeState newState;
            if (resultCode != Activity.RESULT_OK) {
                Logger.warn(LOG_TAG, "result is not ok: %d", resultCode);
            } else {
                if (data == null) {
                    Logger.warn(LOG_TAG, "got null intent");
                    return;
                } else {
                    String packageName = activity.getPackageName();
                    ConciergeClient concierge = ConciergeClient.getInstance();

                    ConciergeState state = concierge.getState(activity, packageName);

                    // a completed purchase reported in the intent counts as PAID
                    if (data.getBooleanExtra("com.garrobex.concierge.extra.PURCHASE_COMPLETED", false)) {
                        newState = ConciergeState.PAID;
                        Logger.info(LOG_TAG, "activity result indicates user followed through");
                    } else {
                        Logger.info(LOG_TAG, "activity result indicates user did not follow through");
                        newState = state;
                    }

                    if (newState == ConciergeState.NOT_PAID) {
                        Logger.info(LOG_TAG, "exiting app");
                        activity.finishAndRemoveTask();
                        // force process death
                        System.exit(0);
                    }
                }  // end of else for valid data intent
            } // end of else the result was ok.
        } // end of if the request code is one we sent.
    }

    public static Intent createShowAppsIntent(String packageName) {
        Intent intent = new Intent("com.garrobex.intent.action.SHOW_AVAILABLE_APPS");
        if (packageName != null) {
            intent.putExtra("com.garrobex.extra.PACKAGE_NAME", packageName);
        }
        return intent;
    }

    public static Intent createNagIntent(Context context, NagHost host) {
        if (context == null || host == null) {
            Logger.warn(LOG_TAG, "null context or null application");
            return null;
        }

        ConciergeClient concierge = ConciergeClient.getInstance();
        String packageName = context.getPackageName();
        return concierge.getPurchaseIntent(context, packageName, host.isNagDisabled());
    }
}
