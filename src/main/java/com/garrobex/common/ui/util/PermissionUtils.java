package com.garrobex.common.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.garrobex.common.PlatformChecks;
import com.garrobex.common.ui.R;
import com.garrobex.runtimepermissions.BbciSkullAndCrossbonesActivity;
import com.garrobex.runtimepermissions.LearnMoreActivity;
import com.garrobex.runtimepermissions.PermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.PermissionRequestActivity;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class which provides a number of runtime permission helpers, including handling of
 * the INTERNET runtime permission when Google services are not enabled.
 */
public final class PermissionUtils {

    /**
     * Does nothing when Google services are enabled. Otherwise every INTERNET entry is removed and
     * exactly one is appended, so the list must be modifiable.
     */
    public static void addInternetPermission(final Context context,
                                      final List<RuntimePermission> permissions) {
        if (DeviceUtils.isPermissionCheckNeeded()) {
            final Iterator<RuntimePermission> iterator = permissions.iterator();
            while (iterator.hasNext()) {
                if (Manifest.permission.INTERNET.equals(iterator.next().getName())) {
                    iterator.remove();
                }
            }
            // Replace any existing INTERNET entry with one carrying the app's rationale.
            // The rationale string is formatted with the app's label, a string resource or
            // literal text in the manifest; loadLabel resolves either form.
            final CharSequence appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager());
            final String message = String.format(context.getString(
                            R.string.commonui_request_permission_internet),
                    appLabel);
            // Marked both required and critical.
            final RuntimePermission permission =
                    new RuntimePermission.Builder(Manifest.permission.INTERNET)
                            .setRationale(message)
                            .setRequired(true)
                            .setCritical(true)
                            .build();
            permissions.add(permission);
        }
    }

    /**
     * Returns whether the activity is one of the runtime permission activities.
     */
    public static boolean isPermissionActivity(Activity activity) {
        // True for the permission request, learn-more and BbciSkullAndCrossbonesActivity screens.
        return activity instanceof PermissionRequestActivity
                || activity instanceof LearnMoreActivity
                || activity instanceof BbciSkullAndCrossbonesActivity;
    }

    /**
     * Requests the INTERNET permission when Google services are not enabled. If the permission
     * is denied or cannot be granted, the activity is finished and removed from its task.
     *
     * @param activity The current {@link Activity}.
     */
    public static void requestPermissions(final Activity activity) {

        // Nothing to do here if Google services are present.
        if (PlatformChecks.isGoogleServicesEnabled()) {
            return;
        }

        // The list starts empty, so INTERNET is the only permission requested.
        final List<RuntimePermission> permissions = new ArrayList<>();
        PermissionUtils.addInternetPermission(activity, permissions);
        final PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionsGranted(PermissionRequest request) {
                // We will only get called back if permissions have been granted, so move on.
            }

            @Override
            public void onRationaleRequired(final PermissionRequest request,
                    final RuntimePermission[] permissions) {
                // Without the permission the activity is finished and its task removed.
                activity.finishAndRemoveTask();
            }

            @Override
            public void onPermissionsDenied(final PermissionRequest request,
                    final RuntimePermission[] permissions) {
                activity.finishAndRemoveTask();
            }
        };
        // Blocking and mandatory; the listener above ends the activity on denial or
        // unavailability.
        PermissionManager.requestPermissions(
                new PermissionRequest.Builder(activity, permissions, listener).setCancelable(false).
                    setAutoDismiss(false).build());
    }
}
