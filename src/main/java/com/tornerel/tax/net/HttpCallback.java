package com.tornerel.tax.net;

/**
 * Called on HttpClient's background thread.
 */
public interface HttpCallback {
    /** A 2xx answer and its body. */
    void onSuccess(String body);

    /** The last try failed: its HTTP status, or -1 when no answer came. */
    void onFailure(int status, String message);
}
