/*
 * Thin static wrappers over android.util.Log at fixed levels, each passing the tag and message
 * straight through.
 */
package com.tornerel.tax.log;

import android.util.Log;

public class LogUtil {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The SDK's internal trace; written at verbose level.
     */
    public static void iv(String tag, String message) {
        // Written at the same level as v, so these traces are filtered together with verbose
        // output.
        Log.v(tag, message);
    }
}
