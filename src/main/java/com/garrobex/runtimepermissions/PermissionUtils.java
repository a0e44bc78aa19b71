/*
 * Static helpers for the permission flow. They check an array of grant results, turn a permission
 * list into a name array, look up a permission by name, and open the system settings screen for an
 * app. Each helper checks its input for null through Assertions before doing any work.
 */
package com.garrobex.runtimepermissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dev.utils.checks.Assertions;

import java.util.List;

abstract class PermissionUtils {
    static boolean allGranted(int[] grantResults) {
        Assertions.checkNotNull(grantResults);

        // For example, {} gives false, {GRANTED, DENIED} gives false and {GRANTED, GRANTED} gives
        // true.
        if (grantResults.length < 1) {
            return false; // At least one must be present.
        }

        // All requests must be granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    static String[] toNameArray(List<RuntimePermission> permissions) {
        Assertions.checkNotNull(permissions);
        String[] permissionNames = new String[permissions.size()];

        // Names keep the list order, so index i of the result matches index i of the list.
        for (int i = 0; i < permissionNames.length; i += 1) {
            permissionNames[i] = permissions.get(i).getName();
        }

        return permissionNames;
    }

    static RuntimePermission findPermission(List<RuntimePermission> permissions,
                                                   String permissionName) {
        Assertions.checkNotNull(permissions);
        Assertions.checkNotNull(permissionName);

        for (int i = 0; i < permissions.size(); i++) {
            RuntimePermission permission = permissions.get(i);

            // Returns the first exact, case-sensitive name match, or null when none matches.
            if (permission.getName().equals(permissionName)) {
                return permission;
            }
        }

        return null;
    }

    static void openAppSettings(Uri uri, Context context) {
        Assertions.checkNotNull(context);
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // CLEAR_TASK only takes effect together with NEW_TASK, and clears any existing task
            // before the settings screen opens; EXCLUDE_FROM_RECENTS keeps that screen out of the
            // recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // If no activity handles the app details screen, the general list of applications
            // opens instead, without the uri and with only NEW_TASK.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
