package com.tornerel.tax.util;

import android.content.Context;

/**
 * Keeps the application context for SDK code that has none of its own.
 */
public class ContextUtil {
    private static Context context;

    public static void init(Context context) {
        ContextUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
