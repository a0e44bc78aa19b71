/*
 * Watches the lifecycle of every activity in the process to gate it behind a ConciergeCheck and
 * then a runtime permission request, and counts started activities to keep a foreground flag for
 * nag checks. On start, an activity joins a pending set and starts its own check, unless the other
 * half of the list/popup pair is already pending. A passing check registers the
 * permissions-revoked receiver, then either finishes a profile activity or requests the subclass's
 * permissions. A pending activity that gets paused is marked, and on its next resume its loaders
 * are destroyed and a recreation is posted. A failed check or denied permissions finish the
 * activity, and also remove its task when it is the root.
 */
package com.garrobex.tasksnotes.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.TypedValue;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.nag.NagUtils;
import com.garrobex.common.ui.util.PermissionUtils;
import com.garrobex.concierge.ConciergeCheck;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.runtimepermissions.PermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.RuntimePermission;
import com.garrobex.tasksnotes.ui.details.BasePopupActivity;
import com.garrobex.tasksnotes.ui.list.MainListActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Nags are always required and never disabled, and isResumed answers from the process-wide
 * foreground flag rather than from any one activity.
 */
public abstract class TaskNotesApplication extends Application implements NagUtils.NagHost {

    /**
     * Shared with every {@link ConciergeCheck} created for a started activity.
     */
    private final Set<String> exemptActivities = new HashSet<>();

    /**
     * Application.onCreate runs once per process, so one tracker holds the counter and sets below
     * for every activity.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Register activity lifecycle callbacks so that we can ensure that the runtime
        // permissions have been granted as the user navigates around the app.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    /**
     * Lifecycle callbacks arrive on the main thread, which is why a plain int and HashSets are
     * used here with no locking.
     */
    private final class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        /** Holds the number of activities in the "started" state. */
        private int startedCount;

        /**
         * Activities whose check or permission request has not yet ended. Pause marking and the
         * nag check both test membership here.
         */
        private final Set<Activity> pendingPermissionActivities = new HashSet<>();

        /**
         * Pending activities that were paused. On their next resume they are recreated instead of
         * nag-checked.
         */
        private final Set<Activity> recreateOnResume = new HashSet<>();

        /**
         * Built on the main thread during onCreate, so posted work runs on the main looper after
         * the current callback returns.
         */
        private final Handler handler = new Handler();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            applyTaskDescription(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Runs on every start, including a restart after stop; the set ignores a duplicate
            // add, but a new gate is still created whenever trackActivity returns true.
            ensurePermissions(activity);
            startedCount++;
            // When A launches B, B starts (count 2) before A stops (count 1), so the count never
            // reaches zero and no transition fires.
            if (startedCount == 1 && !activity.isChangingConfigurations()) {
                onEnterForeground();
            }
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            if (recreateOnResume.contains(activity)) {
                // The mark is removed first, so each pause leads to at most one recreation
                // attempt.
                recreateOnResume.remove(activity);
                boolean loadersDestroyed = LoaderManagerWrapper.destroyLoaders(activity);
                // Recreation happens only when destroyLoaders reports true; otherwise the activity
                // resumes as it is.
                if (loadersDestroyed) {
                    // Recreate the activity on a later pass of the looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("ActivityLifeCycleCallbacks",
                                    "Recreating: %s", activity.toString());
                            // This runs from the posted runnable, outside the resume callback that
                            // scheduled it.
                            activity.recreate();
                        }
                    });
                }
            } else {
                // Pending or about-to-be-recreated activities skip the nag check, so it runs only
                // once their gate is settled.
                if (shouldCheckPermissions(activity)) {
                    NagUtils.checkState(activity, TaskNotesApplication.this);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (pendingPermissionActivities.contains(activity)) {
                // A non-pending activity that pauses is not marked, so its next resume goes to the
                // nag check.
                recreateOnResume.add(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // The last stop during a configuration change does not clear the foreground flag.
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                onEnterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Untracking also drops the paired list or popup entry, and clearing the recreate mark
            // keeps destroyed instances out of both sets.
            untrackActivity(activity);
            recreateOnResume.remove(activity);
            LoaderManagerWrapper.clearActivity(activity);
        }

        private void requestRuntimePermissions(Activity activity) {
            String[] permissionNames = getRuntimePermissionNames();
            ArrayList<RuntimePermission> permissions = new ArrayList<>(permissionNames.length);
            for (String permissionName : permissionNames) {
                // Every name becomes a required permission with subclass-supplied flags; an empty
                // name array still sends a request with an empty list.
                RuntimePermission permission = new RuntimePermission.Builder(permissionName)
                        .setRequestFlags(getRequestFlags(permissionName))
                        .setRequired(true)
                        .build();
                permissions.add(permission);
            }

            PermissionListener permissionListener = createPermissionListener(activity);
            PermissionRequest request = new PermissionRequest.Builder(activity, permissions, permissionListener)
                    .setCancelable(true)
                    .setAutoDismiss(true)
                    .build();

            // onCheckPassed has just untracked this activity, so it is re-added here to stay
            // pending, and pause-marked, until the listener settles.
            pendingPermissionActivities.add(activity);
            PermissionManager.requestPermissions(request);
        }

        /**
         * Cancelling and granting only end tracking and leave the activity open; denying ends in
         * finishTask.
         */
        private PermissionListener createPermissionListener(final Activity activity) {
            // Only denial finishes the activity; the other two outcomes end tracking and leave it
            // open.
            return new PermissionListener() {
                @Override
                public void onCancelled(PermissionRequest request) {
                    untrackActivity(activity);
                }
                @Override
                public void onPermissionsGranted(PermissionRequest request) {
                    untrackActivity(activity);
                }
                @Override
                public void onPermissionsDenied(PermissionRequest request, RuntimePermission[] permissions) {
                    finishTask(activity);
                }
            };
        }

        private void ensurePermissions(Activity activity) {
            // With a false result the activity may still have been added as pending, but it gets
            // no gate of its own.
            if (trackActivity(activity)) {
                ConciergeCheck permissionGate = createPermissionGate(activity);
                permissionGate.start();
            }
        }

        private ConciergeCheck createPermissionGate(final Activity activity) {
            // Computed once and captured by all three callbacks of the gate.
            final boolean isProfileActivity = activity instanceof ProfileActivity;
            // Every gate receives the same exemptActivities instance held by the application.
            return new ConciergeCheck(activity, TaskNotesApplication.class.getSimpleName(), exemptActivities) {
                @Override
                protected void onCheckPassed() {
                    // Untracking comes first, so the pending mark clears whichever branch runs
                    // below.
                    untrackActivity(activity);

                    // Runs on every pass, but the flag inside registers the receiver only once.
                    registerPermissionsReceiver();

                    // A profile activity whose launch was redirected to another profile
                    // only gets logged.
                    if (isProfileActivity && ProfileUtils.launchesOtherProfile(activity, activity.getIntent())) {
                        Logger.info("ActivityLifeCycleCallbacks", "Launch redirected to different profile.");
                    } else {
                        // The redirect test runs only for profile activities because of the &&
                        // short-circuit. A profile activity that is not redirected releases its
                        // lock and closes, while any other activity goes on to the permission
                        // request.
                        if (isProfileActivity) {
                            ((ProfileActivity) activity).releaseProfileLock();
                            activity.finish();
                        } else {
                            requestRuntimePermissions(activity);
                        }
                    }
                }
                @Override
                protected void onCheckFailed() {
                    // A failed check closes the activity the same way as denied permissions.
                    finishTask(activity);
                }

                @Override
                public void onCheckCancelled() {
                    // A cancelled gate is not untracked, so a non-profile activity stays pending
                    // until another outcome or its destruction.
                    if (isProfileActivity) {
                        ((ProfileActivity) activity).releaseProfileLock();
                        activity.finish();
                    }
                }

            };
        }

        private void applyTaskDescription(Activity activity) {
            String label = activity.getTitle().toString();
            TypedValue typedValue = new TypedValue();
            // Resolving with references followed leaves the final primary color int in
            // typedValue.data, which becomes the task color.
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(getApplicationInfo().icon)).getBitmap();
            activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon, typedValue.data));
        }

        private void finishTask(Activity activity) {
            // finishAndRemoveTask also removes the task itself; a non-root activity finishes
            // alone, leaving the activities beneath it.
            if (activity.isTaskRoot()) {
                activity.finishAndRemoveTask();
            } else {
                activity.finish();
            }
        }

        private boolean shouldCheckPermissions(Activity activity) {
            // All four tests must pass, so profile activities and permission screens are never
            // nag-checked from here.
            return !(activity instanceof ProfileActivity)
                    && !PermissionUtils.isPermissionActivity(activity)
                    && !pendingPermissionActivities.contains(activity)
                    && !recreateOnResume.contains(activity);
        }

        private boolean trackActivity(Activity activity) {
            // Permission screens are never tracked and never get a gate.
            if (!PermissionUtils.isPermissionActivity(activity)) {
                // For example, a popup starts (pending {popup}, check starts) and then the list
                // starts (pending {popup, list}, no check). When the popup's check passes,
                // untracking the popup removes the list too.
                if (activity instanceof MainListActivity && containsEditorActivity()) {
                    // The popup editor is already pending, so the list does not start a check.
                    pendingPermissionActivities.add(activity);
                    return false;
                } else if (activity instanceof BasePopupActivity && containsListActivity()) {
                    // The list is already pending, so the popup editor does not start a check.
                    pendingPermissionActivities.add(activity);
                    return false;
                } else {
                    pendingPermissionActivities.add(activity);
                    return true;
                }
            }
            return false;
        }

        private boolean containsListActivity() {
            // Linear scan; the set only ever holds activities started but not yet settled.
            for (Activity pendingActivity : pendingPermissionActivities) {
                if (pendingActivity instanceof MainListActivity) {
                    return true;
                }
            }
            return false;
        }

        private boolean containsEditorActivity() {
            for (Activity pendingActivity : pendingPermissionActivities) {
                if (pendingActivity instanceof BasePopupActivity) {
                    return true;
                }
            }
            return false;
        }

        private void untrackActivity(Activity activity) {
            pendingPermissionActivities.remove(activity);
            // Ending one half of the list/popup pair ends the other, since only one of them ran
            // the check.
            if (activity instanceof MainListActivity) {
                removeEditorActivity();
            } else if (activity instanceof BasePopupActivity) {
                removeListActivity();
            }
        }

        private void removeListActivity() {
            for (Activity pendingActivity : pendingPermissionActivities) {
                if (pendingActivity instanceof MainListActivity) {
                    // Returning right after the removal keeps the iterator from advancing over a
                    // modified set, which would throw ConcurrentModificationException; at most one
                    // entry is removed.
                    pendingPermissionActivities.remove(pendingActivity);
                    return;
                }
            }
        }

        private void removeEditorActivity() {
            for (Activity pendingActivity : pendingPermissionActivities) {
                if (pendingActivity instanceof BasePopupActivity) {
                    pendingPermissionActivities.remove(pendingActivity);
                    return;
                }
            }
        }
    }

    /**
     * Kills the process when the permissions revoked broadcast is received.
     */
    private final BroadcastReceiver permissionsRevokedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("Application", "Closing due to BBCI permissions revoked");
            // Kills this process by its own pid, so every activity and service in it ends at once.
            Process.killProcess(Process.myPid());
        }
    };

    /**
     * The IntentFilter for the permissions revoked broadcast.
     */
    private final IntentFilter permissionsRevokedFilter =
            new IntentFilter("com.garrobex.infrastructure.INSUFFICIENT_PERMISSIONS");

    /**
     * Set on the first registration, so later passing gates skip registerReceiver.
     */
    private boolean receiverRegistered = false;

    /**
     * Registers the permissions revoked receiver once.
     */
    private void registerPermissionsReceiver() {
        if (!receiverRegistered) {
            Logger.info("Application", "Registering Permissions Revoked Receiver");
            registerReceiver(permissionsRevokedReceiver, permissionsRevokedFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Written only by the tracker's count transitions and read by isResumed.
     */
    private boolean inForeground = false;

    private void onEnterForeground() {
        Logger.debug("Application", "Now in the foregound");
        inForeground = true;
    }

    private void onEnterBackground() {
        Logger.debug("Application", "Now in the background");
        inForeground = false;
    }

    /**
     * Each returned name is requested as required, so denying any of them finishes the activity.
     */
    protected abstract String[] getRuntimePermissionNames();
    /**
     * Called once per name while the request is built.
     */
    protected abstract int getRequestFlags(String permissionName);

    @Override
    public boolean isNagRequired() {
        return true;
    }

    @Override
    public boolean isNagDisabled() {
        return false;
    }

    @Override
    public boolean isResumed() {
        return inForeground;
    }
}
