package com.garrobex.common.ui.util;

import android.os.Build;

import com.garrobex.common.PlatformChecks;

public final class DeviceUtils {

    /**
     * Returns whether the app is running on a BlackBerry device.
     *
     * @return {@code true} if running on a BlackBerry device, {@code false} otherwise
     */
    public static boolean isBlackBerryDevice() {
        // Case-sensitive, exact match against the lowercase brand string.
        return "blackberry".equals(Build.BRAND);
    }

    /**
     * Returns {@code true} if a permission check must be performed in this application,
     * {@code false} otherwise.
     * <p>
     * This is the case when Google services are not enabled.
     */
    public static boolean isPermissionCheckNeeded() {
        // Checks are needed exactly when Google services are not enabled.
        return !PlatformChecks.isGoogleServicesEnabled();
    }
}
