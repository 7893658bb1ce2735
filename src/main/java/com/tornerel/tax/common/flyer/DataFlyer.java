/*
 * Sends analytics events as JSON in HTTP POST requests. The target URL starts as report_url from
 * ConfigManager's config at construction and can be replaced with setReportUrl. send reads the URL
 * at call time and drops the event, logging it, when there is none. track builds a small event
 * that carries the app's package name and passes it to send. Response bodies are ignored, and
 * failures are only logged with their status and the event.
 */
package com.tornerel.tax.common.flyer;

import android.content.Context;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpCallback;
import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.net.http.HttpConstants;
import com.tornerel.tax.server.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one event sender: POSTs each event as JSON to the report URL of the config in force.
 */
public class DataFlyer {
    private static final String TAG = "DataFlyer";
    private final Context context;
    /**
     * volatile so that a URL set on one thread is seen by send on another.
     */
    private volatile String reportUrl;

    /** Starts with the report URL of the config in force, if any. */
    public DataFlyer(Context context) {
        this.context = context;
        JSONObject config = ConfigManager.config;
        // optString with a null fallback gives null when the key is absent. A config that arrives
        // after construction is only seen through setReportUrl.
        reportUrl = config != null ? config.optString("report_url", null) : null;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void send(final JSONObject event) {
        // The URL is read once into a local, so a concurrent setReportUrl cannot change it between
        // the check and the request.
        String url = reportUrl;
        if (url == null || url.isEmpty()) {
            LogUtil.i(TAG, "no report url, not sent: " + event);
            return;
        }
        HttpRequest request = new HttpRequest(HttpConstants.Method.POST);
        request.url = url;
        request.body = event.toString();
        request.contentType = ConfigManager.contentType;
        HttpClient.execute(request, 1, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
            }

            @Override
            public void onFailure(int status, String message) {
                LogUtil.e(TAG, "report failed: " + status + " " + event);
            }
        });
    }

    public void track(String type, String id) {
        JSONObject event = new JSONObject();
        // Any JSONException is swallowed, and the event is still sent with the keys put so far.
        try {
            event.put("event", "track");
            event.put("type", type);
            event.put("id", id);
            event.put("package_name", context.getPackageName());
        } catch (JSONException ignore) {
        }
        send(event);
    }
}
