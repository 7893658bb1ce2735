/*
 * Runs one HttpRequest with HttpURLConnection on its own thread and repeats the whole request
 * after a non-2xx answer or an exception. It then calls onSuccess with the first 2xx body, or
 * onFailure with the last try's status and message. Both callbacks run on that background thread.
 */
package com.tornerel.tax.net;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.http.HttpConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * Sends the request on a background thread. A 2xx answer goes to onSuccess; anything else is
     * tried again up to retries more times, then reaches onFailure.
     */
    public static void execute(final HttpRequest request, final int retries, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a negative retries the loop never runs, and onFailure gets -1 and null.
                int status = -1;
                String message = null;
                // retries 2 gives three tries, attempts 0, 1 and 2, with no wait between them.
                for (int attempt = 0; attempt <= retries; attempt++) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                        // Ten seconds each for connecting and for reading, on every try.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setRequestMethod(request.method.name());
                        if (request.headers != null) {
                            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                                connection.setRequestProperty(header.getKey(), header.getValue());
                            }
                        }
                        // A body is written only for POST; a GET's body is ignored.
                        if (request.method == HttpConstants.Method.POST && request.body != null) {
                            connection.setDoOutput(true);
                            if (request.contentType != null) {
                                connection.setRequestProperty("Content-Type", request.contentType);
                            }
                            try (OutputStream out = connection.getOutputStream()) {
                                // Encoded as UTF-8 whatever the Content-Type says.
                                out.write(request.body.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                        status = connection.getResponseCode();
                        // From 400 up the body comes from the error stream, which can be null;
                        // that case becomes an empty message.
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        message = in == null ? "" : read(in);
                        connection.disconnect();
                        // Only 2xx ends early; a 3xx, 4xx or 5xx answer falls through to be logged
                        // and tried again.
                        if (status >= 200 && status < 300) {
                            callback.onSuccess(message);
                            return;
                        }
                    } catch (Exception e) {
                        // An exception replaces any status from this try with -1 and the exception
                        // text.
                        status = -1;
                        message = e.toString();
                    }
                    LogUtil.d(TAG, request.url + " try " + (attempt + 1) + " failed: " + status + " " + message);
                }
                // Gets only the status and message of the last try.
                callback.onFailure(status, message);
            }
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        // Closes the stream when done, even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 regardless of the response charset.
            return bytes.toString("UTF-8");
        }
    }
}
