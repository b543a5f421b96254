/*
 * Callback pair that reports whether a requested permission was granted or denied.
 */
package com.fenvimex.microcar.tools;

public interface PermissionsResultListener {
    void onPermissionGranted();
    void onPermissionDenied();
}
