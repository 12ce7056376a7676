/*
 * One shared instance reads the permissions declared in the app's manifest and checks each against
 * the current grants. If all are granted it calls onGranted at once; otherwise it asks the system
 * for the missing ones. The user's answer arrives in the activity's permission result callback,
 * because the action is not kept here.
 */
package com.velsavex.community.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the permissions the manifest names that are not yet granted.
 */
public class PermissionsManager {

    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * With every manifest permission granted, action.onGranted runs at once; otherwise the missing
     * ones are requested from the user.
     */
    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        String[] requested;
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        List<String> missing = new ArrayList<>();
        // requestedPermissions is null when the manifest declares none; the list then stays empty
        // and onGranted runs.
        if (requested != null) {
            for (String permission : requested) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            // Request code 1 identifies this request in the activity's result callback.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }
}
