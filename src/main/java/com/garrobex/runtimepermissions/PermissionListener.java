package com.garrobex.runtimepermissions;

/**
 * Receives the outcome of a {@link PermissionRequest} from {@link PermissionManager}. The
 * permissions passed are the ones still not granted.
 */
public abstract class PermissionListener {

    public abstract void onPermissionsGranted(PermissionRequest request);

    public abstract void onPermissionsDenied(PermissionRequest request, RuntimePermission[] permissions);

    /**
     * Not granted, though the user may still be asked again. Counts as denied unless overridden.
     */
    public void onRationaleRequired(PermissionRequest request, RuntimePermission[] permissions) {
        onPermissionsDenied(request, permissions);
    }

    /**
     * The user left a cancelable request unanswered. Does nothing unless overridden.
     */
    public void onCancelled(PermissionRequest request) {
    }
}
