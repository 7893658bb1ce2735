package com.tornerel.tax.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonUtil {

    /**
     * Application.getProcessName exists from API 28, the only level this is called on.
     */
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        String agent = System.getProperty("http.agent");
        if (agent != null) {
            headers.put("User-Agent", agent);
        }
        return headers;
    }

    /**
     * The config request: app id, package name, OS version and device model, with extra's keys
     * merged over them when extra is given.
     */
    public static String buildConfigBody(Context context, String appId, JSONObject extra) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", appId);
            body.put("package_name", context.getPackageName());
            body.put("os_version", Build.VERSION.RELEASE);
            body.put("device_model", Build.MODEL);
            if (extra != null) {
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    body.put(key, extra.get(key));
                }
            }
        } catch (JSONException ignore) {
        }
        return body.toString();
    }
}
