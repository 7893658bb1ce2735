package com.tornerel.tax.core;

public class DisplayUtil {

    /** The skip button's default scale. */
    public static float getDefaultRatio() {
        return 1f;
    }

    /** The system's HTTP user agent; null where the system sets none. */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
