/*
 * The two request methods HttpClient supports; their names are sent as they are.
 */
package com.tornerel.tax.net.http;

public class HttpConstants {
    public enum Method {
        GET, POST
    }
}
