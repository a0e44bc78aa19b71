/*
 * Runs runtime permission requests. Each request is first checked against permissions already
 * held, and only the missing ones lead onward: either to a notification that opens
 * PermissionRequestActivity through a PendingIntent, or to that activity being launched directly
 * with the id under which the request sits in a static registry. Results come back through
 * dispatchResult, which either sends the request to its PendingIntent or calls the listener's
 * granted, rationale or denied callback. Grant state for permissions that need verification is
 * written to one shared preferences file and mirrored in a static in-memory cache, and
 * isPermissionGranted reads the cache first. All state is static, so every caller in the process
 * shares it.
 */
package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.garrobex.concierge.R;

import j2.PendingIntentFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionManager {

    /**
     * Requests waiting for PermissionRequestActivity, keyed by the id storeRequest hands out;
     * removeRequest drops an entry and dispatches its result.
     */
    private final static SparseArray<PermissionRequest> pendingRequests = new SparseArray<PermissionRequest>();
    /**
     * Last id handed out. It is incremented before use, so the first stored request gets id 1 and
     * 0 never keys an entry.
     */
    private static int requestCounter = 0;

    /**
     * A cache of granted permissions.
     * <p/>
     * The cache stores the values associated to permissions that support verification.
     * <p/>
     * It allow avoiding systematic interrogation of shared preferences when a lot of check operations occurs
     * over a short duration.
     */
    private static HashMap<String, Boolean> permissionCache = new HashMap<>();

    public static void requestPermissions(PermissionRequest request) {
        // A request may be submitted only once. Any permission already out of Unknown makes it
        // rejected, including one an earlier call here marked Granted.
        if (hasResolvedPermissions(request)) {
            throw new IllegalArgumentException("RuntimePermission instances should not be reused.");
        }

        // If every permission is held, or the list is empty, the request completes at once without
        // any UI. Otherwise the held ones stay marked Granted and the request goes to the
        // notification path when it carries a PendingIntent, or to the activity path when it has a
        // listener. With neither, nothing happens.
        if (grantPermissionsIfHeld(request)) {
            notifyAllGranted(request);
        } else if (request.getPendingIntent() != null) {
            showNotification(request);
        } else if (request.getListener() != null) {
            if (!request.isSilent()) {
                // A non-silent listener request records that the flow has run once;
                // showNotification posts nothing until this flag is set.
                SharedPreferences prefs = request.getContext().getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", 0);
                if (!prefs.getBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", false)) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", true).apply();
                }
            }
            // The request must be stored first, because launchRequestActivity reads it back from
            // pendingRequests by id.
            launchRequestActivity(storeRequest(request));
        }
    }

    public static void launchBlockedActivity(Context context) {
        Intent intent = new Intent(context, BbciSkullAndCrossbonesActivity.class);

        // An Activity context starts the activity in its own task; any other context needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Returns true if any permission of the request has already left the unknown state.
     */
    static boolean hasResolvedPermissions(PermissionRequest request) {
        for (RuntimePermission permission : request.getPermissions()) {
            if (permission.getState() != RuntimePermission.State.Unknown) {
                return true;
            }
        }
        return false;
    }

    public static void saveGrantState(Context context, String permissionName, boolean isGranted, boolean needToVerify) {
        SharedPreferences sp = context.getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", 0);
        // Both flags are stored under keys built from the permission name, e.g.
        // "android.permission.CAMERA.granted" and "android.permission.CAMERA.verify.again".
        sp.edit()
                .putBoolean(permissionName + ".granted", isGranted)
                .putBoolean(permissionName + ".verify.again", needToVerify)
                .apply();
        // isPermissionGranted reads this cached value before the stored verify.again flag, so
        // while the process lives, needToVerify has no effect on later checks of this permission.
        permissionCache.put(permissionName, isGranted);
    }

    private static void launchRequestActivity(int requestId) {
        PermissionRequest request = pendingRequests.get(requestId);
        Intent intent = new Intent(request.getContext(), PermissionRequestActivity.class);
        // Only the id travels in the intent; the request object itself stays in pendingRequests.
        intent.putExtra("permissionRequestId", requestId);

        if (!(request.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        request.getContext().startActivity(intent);
    }

    private static boolean grantPermissionsIfHeld(PermissionRequest request) {
        boolean allGranted = true;
        // The loop runs over a copy of the list. Permissions that are not held keep their current
        // state, and only held ones are set to Granted. The flag starts true, so an empty list
        // counts as all granted.
        List<RuntimePermission> permissions = new ArrayList<RuntimePermission>(request.getPermissions());

        for (RuntimePermission permission : permissions) {
            if (isPermissionGranted(request.getContext(), permission)) {
                permission.setState(RuntimePermission.State.Granted);
            } else {
                allGranted = false;
            }
        }

        return allGranted;
    }

    private static void showNotification(PermissionRequest request) {
        Context context = request.getContext();

        // Besides giving the null test below, extractRequest dispatches a result when the
        // request's own intent carries a parcelled request. It also throws if that intent is
        // non-null while the request has no listener.
        final PermissionRequest requestByIntent = extractRequest(request.getIntent(), request.getListener());

        // The notification is posted only after a non-silent listener request has set the
        // has_been_run flag, and only when the request's intent carried no request.
        if (context.getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", 0).getBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", false) &&
                null == requestByIntent) {
            final Intent intent = new Intent(request.getContext(), PermissionRequestActivity.class);
            // The whole request is parcelled into the activity intent, unlike the activity path,
            // which passes only an id.
            intent.putExtra("permissionRequest", request);

            // The request code and the notification id are both 919191, and FLAG_UPDATE_CURRENT
            // replaces the extras of an earlier PendingIntent with the same code. So only one such
            // notification shows, and it opens the latest request.
            final PendingIntent pi = PendingIntent.getActivity(request.getContext(), 919191, intent, PendingIntentFlags.get(PendingIntent.FLAG_UPDATE_CURRENT));

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(request.getContext(), "com.garrobex.runtimepermissions")
                    .setContentIntent(pi).setSmallIcon(request.getNotificationIcon())
                    .setContentTitle(request.getNotificationTitle() == 0 ? context.getString(R.string.apiconcierge_notification_default_title) : context.getString(request.getNotificationTitle()))
                    .setContentText(request.getNotificationText() == 0 ? String.format(context.getString(R.string.apiconcierge_notification_default_text),
                            context.getApplicationInfo().loadLabel(context.getPackageManager())) : context.getString(request.getNotificationText()))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(request.getNotificationText() == 0 ? String.format(context.getString(R.string.apiconcierge_notification_default_text),
                            context.getApplicationInfo().loadLabel(context.getPackageManager())) : context.getString(request.getNotificationText())));

            final Notification notification = builder.build();

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 shows a notification only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists leaves a single channel, so
                // this runs on every post.
                manager.createNotificationChannel(new NotificationChannel("com.garrobex.runtimepermissions",
                        context.getString(R.string.runtimepermissions_request_title), NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(919191, notification);
        }
    }

    static int storeRequest(PermissionRequest request) {
        synchronized (PermissionManager.class) {
            requestCounter++;
        }

        pendingRequests.put(requestCounter, request);
        return requestCounter;
    }

    static PermissionRequest getRequest(int requestId) {
        return pendingRequests.get(requestId);
    }

    static void removeRequest(int requestId) {
        PermissionRequest request = pendingRequests.get(requestId);

        // An unknown or already removed id does nothing, so each stored request has its result
        // dispatched at most once through this method.
        if (request != null) {
            pendingRequests.remove(requestId);
            dispatchResult(request);
        }
    }

    /**
     * Returns the real value from the core system, without taking in account any overrides.
     */
    public static boolean hasSystemPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, RuntimePermission permission) {
        boolean granted = false;
        String permissionName = permission.getName();

        boolean systemGranted = hasSystemPermission(context, permissionName);

        // A system denial is final, and so is a system grant for a permission that needs no
        // verification. Only a system-granted permission that needs verification goes on to the
        // cache and then to the preferences.
        if (!systemGranted || !permission.needsVerification()) {
            granted = systemGranted;
        } else {
            SharedPreferences sp = context.getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", 0);

            //First try to check in the cache if the value has already been obtained
            if (permissionCache.containsKey(permission.getName())) {
                granted = permissionCache.get(permissionName);
            } else if (!sp.getBoolean(permission.getName() + ".verify.again", true)) {
                granted = sp.getBoolean(permission.getName() + ".granted", false);
            }
        }

        return granted;
    }

    /**
     * Tries to extract the current request from the given intent.
     *
     * @param intent   the intent that may carry a request
     * @param callback the listener to attach to the extracted request
     * @return the request carried by the intent, or null
     */
    static PermissionRequest extractRequest(Intent intent, PermissionListener callback) {
        // A null intent returns null before the listener is checked, so a null listener is
        // rejected only when there is an intent.
        if (intent == null) {
            return null;
        }

        if (callback == null) {
            throw new IllegalArgumentException("Expect non-null listener");
        }

        if (!intent.hasExtra("permissionRequest")) {
            return null;
        }

        PermissionRequest request = intent.getParcelableExtra("permissionRequest");

        if (request == null) {
            return null;
        }

        // Re-attach listener silently.
        PermissionRequest.Builder builder = new PermissionRequest.Builder(request);

        // Determine if we've completed this set of requests.
        dispatchResult(builder.setListener(callback).setPendingIntent(null).build());
        // The parcelled request is returned, not the rebuilt copy with the listener and no
        // PendingIntent; that copy was used only for dispatching.
        return request;
    }

    private static void notifyAllGranted(PermissionRequest request) {
        // The notification is cancelled even when there is no listener to tell.
        cancelNotification(request);
        if (request.getListener() != null) {
            request.getListener().onPermissionsGranted(request);
        }
    }

    private static void cancelNotification(PermissionRequest request) {
        final NotificationManager manager = (NotificationManager) request.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id that showNotification posts under.
        manager.cancel(919191);
    }

    private static void dispatchResult(PermissionRequest request) {
        List<RuntimePermission> remaining = new ArrayList<RuntimePermission>();
        boolean hasRationale = false;
        boolean hasDenied = false;

        // Check if we have any rationale to show.
        for (RuntimePermission permission : request.getPermissions()) {
            // Each permission not granted is counted as needing rationale or as denied, and is
            // reported in either case.
            if (!permission.isGranted()) {
                if (permission.shouldShowRationale()) {
                    hasRationale = true;
                } else {
                    hasDenied = true;
                }
                remaining.add(permission);
            }
        }

        // With a PendingIntent, the result goes to it as a parcelled request with code 919191, and
        // none of the listener callbacks run.
        if (request.getPendingIntent() != null) {
            Intent intent = new Intent();
            intent.putExtra("permissionRequest", request);

            try {
                request.getPendingIntent().send(request.getContext(), 919191, intent);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent is only logged, and the notification handling below
                // still runs.
                Log.e("PermissionManager", e.getMessage(), e);
            }

            // The notification stays while any permission is not granted.
            if (!hasRationale && !hasDenied) {
                cancelNotification(request);
            }
        } else {
            // Report the permissions that are still not granted to the listener.
            RuntimePermission[] p = remaining.toArray(new RuntimePermission[remaining.size()]);

            // Rationale takes precedence. If one permission needs rationale and another is simply
            // denied, only onRationaleRequired is called, with both in the array. This branch
            // requires a non-null listener.
            if (hasRationale) {
                request.getListener().onRationaleRequired(request, p);
            } else if (hasDenied) {
                request.getListener().onPermissionsDenied(request, p);
            } else {
                cancelNotification(request);
                final Intent intent = new Intent("com.garrobex.runtimepermissions.RUNTIME_PERMISSIONS_GRANTED");
                intent.setData(Uri.parse("package://" + request.getContext().getPackageName()));
                request.getContext().sendBroadcast(intent);
                request.getListener().onPermissionsGranted(request);
            }
        }
    }
}
