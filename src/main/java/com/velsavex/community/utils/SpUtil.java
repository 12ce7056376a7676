/*
 * Keeps every value in one private SharedPreferences file, opened by name on each call, behind
 * typed getters and setters. Writes use apply, so the in-memory values change at once and reach
 * disk later.
 */
package com.velsavex.community.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：所有值存放在同一个 SharedPreferences 文件中
 */
public class SpUtil {
    private static final String FILE_NAME = "community";

    private static SharedPreferences sp(Context context) {
        // Android caches the instance per file name, so opening it on every call still returns the
        // same object.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply reports no failure; a read right after it still sees the new value, because reads
        // come from the same in-memory copy.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
