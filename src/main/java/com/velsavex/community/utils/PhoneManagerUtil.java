/*
 * Returns the app's own versionName from the package manager, and passes the lookup's checked
 * exception on to the caller.
 */
package com.velsavex.community.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class PhoneManagerUtil {

    /** 当前应用的版本名，即清单中的 versionName */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
