/*
 * Carries an SDK error as an integer code and a message. Each static factory fixes one code, from
 * invalidRequest at 1 to internalError at 7, so callers choose the kind of error by method rather
 * than by number.
 */
package com.tornerel.tax.api;

/**
 * An SDK error: codes 1 to 7 in the order of the factories below, as TorneRelAdsUtils maps them.
 */
public class TorneRelAdError {
    private final int code;
    private final String message;

    /**
     * Builds an error with any code, including codes outside the factories' 1 to 7. The message
     * may be null and is returned as given.
     */
    public TorneRelAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static TorneRelAdError invalidRequest(String message) {
        return new TorneRelAdError(1, message);
    }

    public static TorneRelAdError networkError(String message) {
        return new TorneRelAdError(2, message);
    }

    public static TorneRelAdError noFill(String message) {
        return new TorneRelAdError(3, message);
    }

    public static TorneRelAdError timeOut(String message) {
        return new TorneRelAdError(4, message);
    }

    public static TorneRelAdError showFailedError(String message) {
        return new TorneRelAdError(5, message);
    }

    public static TorneRelAdError noContent(String message) {
        return new TorneRelAdError(6, message);
    }

    public static TorneRelAdError internalError(String message) {
        return new TorneRelAdError(7, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
