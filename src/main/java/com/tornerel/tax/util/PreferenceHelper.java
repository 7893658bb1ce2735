/*
 * Reads and writes key-value pairs in private SharedPreferences files through one shared instance.
 * The overloads without a file name all use the SDK_PREFS file. Writes go through apply, so the
 * value can be read back at once while the write to disk happens later.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. The methods without a file name use the SDK's own prefs file.
 */
public class PreferenceHelper {
    public static final String SDK_PREFS = "tornerel_tax_sdk";
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public void putString(Context context, String key, String value) {
        putString(context, SDK_PREFS, key, value);
    }

    public String getString(Context context, String key) {
        // A key that was never written reads as null.
        return prefs(context, SDK_PREFS).getString(key, null);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context, SDK_PREFS).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key) {
        // A key that was never written reads as 0, so callers cannot tell it apart from a stored
        // zero.
        return prefs(context, SDK_PREFS).getLong(key, 0L);
    }
}
