package com.tornerel.tax.server.config;

import android.content.Context;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.common.flyer.DataFlyer;
import com.tornerel.tax.core.SdkConfig;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.PreferenceHelper;

import org.json.JSONObject;

/**
 * The SDK configuration: where it is requested, the saved copy, and the fields in force.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    public static final String contentType = "application/json";
    /** System property naming the config address; the default is the production server. */
    public static final String CONFIG_URL_PROPERTY = "tornerel.config.url";
    public static final String DEFAULT_CONFIG_URL = "https://config.adserver.example/ssp/v1/config";
    public static final long DEFAULT_EXPIRE_TIME = 3600000L;
    public static final long DEFAULT_REFRESH_INTERVAL = 3600000L;
    static final String SAVED_CONFIG_KEY = "saved_config";

    /** The config in force; null until one is applied. */
    public static volatile JSONObject config;

    public static String getConfigUrl() {
        return System.getProperty(CONFIG_URL_PROPERTY, DEFAULT_CONFIG_URL);
    }

    /**
     * True when the last request, stored by TorneRelAdsCore.init, is older than the refresh
     * interval.
     */
    public static boolean shouldRequestConfig(Context context) {
        long lastRequest = PreferenceHelper.getInstance().getLong(context, StringCipher.INSTANCE.decrypt(new byte[]{-121, -99, -110, -119, -88, -125, -106, -100, -125, -80, -108, -128, -103, -119, -98, -120, -88, -99, -110, -98, -88, -101, -98, -126, -110}, new byte[]{-9, -17}));
        JSONObject current = config;
        long interval = current != null ? current.optLong("refresh_interval_ms", DEFAULT_REFRESH_INTERVAL) : DEFAULT_REFRESH_INTERVAL;
        return System.currentTimeMillis() - lastRequest > interval;
    }

    /**
     * Applies the saved config, if there is one.
     */
    public static void loadLocalConfig(Context context, DataFlyer dataFlyer) {
        String saved = PreferenceHelper.getInstance().getString(context, SAVED_CONFIG_KEY);
        if (saved == null) {
            LogUtil.i(TAG, "no saved config");
            return;
        }
        try {
            applyConfig(new JSONObject(saved), dataFlyer);
        } catch (Exception e) {
            LogUtil.e(TAG, "saved config unreadable: " + e);
        }
    }

    static void saveConfig(Context context, JSONObject json) {
        PreferenceHelper.getInstance().putString(context, SAVED_CONFIG_KEY, json.toString());
    }

    static void applyConfig(JSONObject json, DataFlyer dataFlyer) {
        config = json;
        dataFlyer.setReportUrl(json.optString("report_url", null));
        SdkConfig.getInstance().trackingEnabled = json.optBoolean("tracking_enabled", false);
        LogUtil.i(TAG, "config applied: " + json);
    }

    /**
     * The ad lifetime in ms from the config in force, else DEFAULT_EXPIRE_TIME.
     */
    public static long getDefaultExpireTime() {
        JSONObject current = config;
        return current != null ? current.optLong("ad_expire_ms", DEFAULT_EXPIRE_TIME) : DEFAULT_EXPIRE_TIME;
    }
}
