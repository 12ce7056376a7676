package com.velsavex.community.runtimepermissions;

/**
 * Told the outcome of a permission request.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
