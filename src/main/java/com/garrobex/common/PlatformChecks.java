package com.garrobex.common;

/**
 * Static checks to determine if certain platform or system features are active
 */
public class PlatformChecks {
    private static String cachedProperty = null;
    private static Boolean googleServicesEnabled = null;
    private static Boolean apperianHijackPresent = null;

    /**
     * Be cautious before using content providers & accounts manager without checking if Google Services is enabled
     */
    public static boolean isGoogleServicesEnabled() {
        // A null value means the check has not run yet. The first result is kept for the life of
        // the process. Concurrent first calls may each run the lookup, and each stores the same
        // answer.
        if (googleServicesEnabled == null) {
            try {
                // SystemProperties is a hidden platform class, so it is reached by reflection.
                String googleServices = (String) Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class).invoke(null, "ro.product.google.services");
                // Only the exact value "disabled" turns this off. Any other value counts as
                // enabled.
                googleServicesEnabled = "disabled".equals(googleServices) ? Boolean.FALSE : Boolean.TRUE;
            } catch (Exception e) {
                // If the property cannot be read at all, services are assumed present.
                googleServicesEnabled = Boolean.TRUE;
            }
        }
        return googleServicesEnabled;
    }


    public static boolean isApperianHijackPresent() {
        // The class probe runs once, and whether the class was found is cached as the answer.
        if (apperianHijackPresent == null) {
            try {
                Class.forName("com.apperian.hijack.HijackApplication");
                apperianHijackPresent = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                apperianHijackPresent = Boolean.FALSE;
            }
        }
        return apperianHijackPresent;
    }

}
