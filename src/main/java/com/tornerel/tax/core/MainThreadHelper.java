/*
 * Holds one lazily made Handler bound to the main looper, so code on any thread can post, delay or
 * cancel runnables there.
 */
package com.tornerel.tax.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper.
 */
public class MainThreadHelper {
    private static Handler handler;

    /**
     * Synchronized so background threads calling here for the first time at once share a single
     * Handler.
     */
    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        // Removes every pending post of this exact runnable instance, so callers must pass the
        // same object they posted.
        handler().removeCallbacks(runnable);
    }
}
