/*
 * Receives the config request's answer on HttpClient's thread. A body that parses as a JSON object
 * is stored through ConfigManager first and then applied, so the saved copy matches the one in
 * force.
 */
package com.tornerel.tax.server.config;

import android.content.Context;

import com.tornerel.tax.common.flyer.DataFlyer;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpCallback;

import org.json.JSONObject;

/**
 * Saves and applies a config answer. Anything else is logged and the config in force stays.
 */
public class ConfigCallback implements HttpCallback {
    private static final String TAG = "ConfigCallback";
    private final Context context;
    private final DataFlyer dataFlyer;

    public ConfigCallback(Context context, DataFlyer dataFlyer) {
        this.context = context;
        this.dataFlyer = dataFlyer;
    }

    @Override
    public void onSuccess(String body) {
        JSONObject json;
        try {
            // Throws for anything that is not a JSON object, such as an array or an empty body;
            // nothing is saved in that case.
            json = new JSONObject(body);
        } catch (Exception e) {
            LogUtil.e(TAG, "config answer is not a JSON object: " + body);
            return;
        }
        ConfigManager.saveConfig(context, json);
        ConfigManager.applyConfig(json, dataFlyer);
    }

    @Override
    public void onFailure(int status, String message) {
        // Only logged; no retry is made here.
        LogUtil.e(TAG, "config request failed: " + status + " " + message);
    }
}
