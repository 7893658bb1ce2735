/*
 * Loads the native "tax" library once and returns the device info string from its native method.
 * It returns an empty string if loading or the native call fails. Two shared flags record whether
 * a load was tried and whether it worked.
 */
package com.tornerel.tax.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class TaxLibInterface {
    public static AtomicBoolean libraryLoaded = new AtomicBoolean(false);
    public static AtomicBoolean loadAttempted = new AtomicBoolean(false);

    public static String getDeviceInfo() {
        synchronized (TaxLibInterface.class) {
            // getAndSet under the class lock lets only the first caller attempt the load, so a
            // failed load is never retried.
            if (!loadAttempted.getAndSet(true)) {
                try {
                    System.loadLibrary("tax");
                    libraryLoaded.set(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (libraryLoaded.get()) {
            try {
                return getDeviceInfoString();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return "";
    }

    public static final native String getDeviceInfoString();
}
