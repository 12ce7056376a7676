/*
 * Writes info messages to the Android log, all under the one fixed tag.
 */
package com.solbetro.develop.library.tools.utils;

import android.util.Log;

/**
 * 日志
 */
public class VMLog {
    private static final String TAG = "VMLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
