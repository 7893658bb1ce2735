package com.tornerel.tax.core;

/**
 * Outcomes of showing an ad, as the load report carries them.
 */
public enum ErrorCode {
    SUCCESS(0, "success"),
    AD_CONTENT_EMPTY(1001, "ad content empty"),
    AD_CONTENT_PARSE_FAILED(1002, "ad content parse failed"),
    INTERNAL_ERROR(1003, "internal error");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message; with withCode, prefixed by the code for report readers that expect both.
     */
    public String getMessageCompatibility(boolean withCode) {
        return withCode ? code + ": " + message : message;
    }
}
