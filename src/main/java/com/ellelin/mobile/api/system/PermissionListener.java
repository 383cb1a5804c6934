/*
 * Callback for a permission request; a denial carries a reason string along with the permission.
 */
package com.ellelin.mobile.api.system;

public interface PermissionListener {
    void onPermissionGranted(Permission permission);

    void onPermissionDenied(Permission permission, String blockedOrRestricted);
}
