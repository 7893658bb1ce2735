/*
 * Mutable description of one request for HttpClient; only the method is fixed at construction, and
 * the rest is set through the public fields.
 */
package com.tornerel.tax.net;

import com.tornerel.tax.net.http.HttpConstants;

import java.util.Map;

public class HttpRequest {
    public final HttpConstants.Method method;
    public String url;
    public Map<String, String> headers;
    public String body;
    public String contentType;

    public HttpRequest(HttpConstants.Method method) {
        this.method = method;
    }
}
