/*
 * Gathers static helpers that the ad screens share. Each OM wrapper runs one measurement call
 * inside a catch of Throwable. A failure is then logged and, given a sink, reported as an error
 * event instead of crashing the screen; the creator methods return null in that case. The report
 * helpers build JSON with json, merge and fieldsJson and pass it to send. send adds the event name
 * and ad ids and hands the result to the DataFlyer from SdkConfig. recordClick opens the landing
 * page and fires the tracking GET.
 */
package com.tornerel.tax.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.common.flyer.DataFlyer;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpCallback;
import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.net.http.HttpConstants;
import com.tornerel.tax.vast.VastConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Shared work of the ad screens: window set-up, OM session calls, clicks and reports.
 */
public class AdHelper {
    private static final String TAG = "AdHelper";

    /** Readies the window for full-screen media: the screen stays on while the ad shows. */
    public static void onActivityCreated(Activity activity) {
        // Both flags are OR-ed into one addFlags call. Keep-screen-on applies only while this
        // window is visible, so it ends with the screen.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.625 gives 26.25 + 0.5 =
        // 26.75, which truncates to 26; 1 dp at density 1.5 gives 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A video session for one ad; adView, when given, is registered at once. Null on failure. */
    public static AdSession createVideoSession(Context context, View adView, CreativeType creativeType, VastConfig vastConfig,
                                               AdEventListener sink, boolean cached) {
        try {
            // Any failure, including errors thrown by the OM library, falls to the catch and
            // leaves the session null. stopSession and releaseSession skip a null session.
            AdSession session = AdSession.createAdSession(creativeType);
            if (adView != null) {
                session.registerAdView(adView);
            }
            return session;
        } catch (Throwable t) {
            omFailed("createVideoSession", t, sink, cached);
            return null;
        }
    }

    public static AdEvents createAdEvents(AdSession session, AdEventListener sink, boolean cached) {
        try {
            return AdEvents.createAdEvents(session);
        } catch (Throwable t) {
            omFailed("createAdEvents", t, sink, cached);
            return null;
        }
    }

    public static MediaEvents createMediaEvents(AdSession session, AdEventListener sink, boolean cached) {
        try {
            return MediaEvents.createMediaEvents(session);
        } catch (Throwable t) {
            omFailed("createMediaEvents", t, sink, cached);
            return null;
        }
    }

    public static void registerAdView(AdSession session, View view, AdEventListener sink, boolean cached) {
        try {
            session.registerAdView(view);
        } catch (Throwable t) {
            omFailed("registerAdView", t, sink, cached);
        }
    }

    public static void startSession(AdSession session, AdEventListener sink, boolean cached) {
        try {
            session.start();
        } catch (Throwable t) {
            omFailed("startSession", t, sink, cached);
        }
    }

    public static void sendLoaded(AdEvents adEvents, VastProperties properties, AdEventListener sink, boolean cached) {
        try {
            adEvents.loaded(properties);
        } catch (Throwable t) {
            omFailed("sendLoaded", t, sink, cached);
        }
    }

    public static void sendImpression(AdEvents adEvents, AdEventListener sink, boolean cached) {
        try {
            adEvents.impressionOccurred();
        } catch (Throwable t) {
            omFailed("sendImpression", t, sink, cached);
        }
    }

    /** Ends measurement; a null session (never created) is left alone. */
    public static void stopSession(AdSession session, AdEventListener sink, boolean cached) {
        // A null session, as left by a failed createVideoSession, is skipped before the try, so no
        // error is reported for it.
        if (session == null) return;
        try {
            session.finish();
        } catch (Throwable t) {
            omFailed("stopSession", t, sink, cached);
        }
    }

    /** Drops the registered view, so the session no longer holds the screen. */
    public static void releaseSession(AdSession session, AdEventListener sink, boolean cached) {
        if (session == null) return;
        try {
            session.registerAdView(null);
        } catch (Throwable t) {
            omFailed("releaseSession", t, sink, cached);
        }
    }

    /**
     * Logs the whole throwable but reports only its message, prefixed with the call name, as in
     * "startSession failed: ...". Without a sink the failure is only logged.
     */
    private static void omFailed(String call, Throwable t, AdEventListener sink, boolean cached) {
        LogUtil.e(TAG, call + " failed: " + t);
        if (sink != null) {
            sink.reportError(call + " failed: " + t.getMessage(), cached);
        }
    }

    /**
     * Opens url, else the ad's landing URL, with ACTION_VIEW in a new task. False when there is
     * none or nothing can open it.
     */
    public static boolean openLandingPage(Context context, String userAgent, String url, AdResponse adConfig, String contentId) {
        // An explicit url wins. Otherwise the landing URL of adConfig.config is used, and a null
        // adConfig or config gives null, which returns false below.
        String target = !TextUtils.isEmpty(url) ? url
                : adConfig != null && adConfig.config != null ? adConfig.config.landingUrl : null;
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            // NEW_TASK lets a non-Activity context start the intent. When no app handles the URL,
            // the ActivityNotFoundException is caught below.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogUtil.i(TAG, "landing page of " + contentId + ": " + target);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot open " + target + ": " + e);
            return false;
        }
    }

    /**
     * Opens clickUrl (when openLanding) and GETs the tracking URL, with its param added to the
     * query when there is one.
     */
    public static ClickResult recordClick(Activity activity, View view, String clickUrl, String trackingUrl, String trackingParam,
                                          AdResponse adConfig, String contentId, boolean openLanding, AdEventContext eventContext) {
        ClickResult result = new ClickResult();
        result.clickUrl = clickUrl;
        if (openLanding) {
            result.opened = openLandingPage(activity, DisplayUtil.getUserAgent(), clickUrl, adConfig, contentId);
        }
        if (!TextUtils.isEmpty(trackingUrl)) {
            HttpRequest request = new HttpRequest(HttpConstants.Method.GET);
            // An empty param leaves the URL as it is. For example, trackingUrl "x?a=1" with param
            // "b=2" gives "x?a=1&b=2", and "x" with "b=2" gives "x?b=2". The param is appended as
            // given, without encoding.
            request.url = TextUtils.isEmpty(trackingParam) ? trackingUrl
                    : trackingUrl + (trackingUrl.contains("?") ? "&" : "?") + trackingParam;
            HttpClient.execute(request, 1, new HttpCallback() {
                @Override
                public void onSuccess(String body) {
                }

                @Override
                public void onFailure(int status, String message) {
                    LogUtil.e(TAG, "click tracking failed: " + status);
                }
            });
            // The final URL is recorded at once. The request's outcome is only logged on failure
            // and never changes the result.
            result.trackingUrl = request.url;
        }
        return result;
    }

    public static JSONObject clickJson(ClickCoordinates coordinates) {
        return fieldsJson(coordinates);
    }

    public static void sendEvent(AdEventRecord record) {
        try {
            send(record.toJson());
        } catch (JSONException e) {
            LogUtil.e(TAG, "event not sent: " + e);
        }
    }

    /** Sends one event through the DataFlyer with the ad's ids and data's keys. */
    static void send(String event, AdEventContext eventContext, JSONObject data) {
        // The event name goes in first and the ids next, and data is merged last. A data key named
        // event, placement_id or request_id therefore overwrites them.
        JSONObject json = json("event", event);
        if (eventContext != null) {
            merge(json, json("placement_id", eventContext.placementId, "request_id", eventContext.requestId));
        }
        send(merge(json, data));
    }

    private static void send(JSONObject json) {
        DataFlyer tracker = SdkConfig.getInstance().getTracker();
        // With no tracker configured, the event is dropped without a log.
        if (tracker != null) {
            tracker.send(json);
        }
    }

    /** A JSON object from alternating keys and values; null values are left out. */
    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Pairs are read two at a time, and a trailing key without a value is ignored. A null
            // value removes the key, as org.json put does. A JSONException, such as one for a NaN
            // number, ends the loop and keeps the pairs put so far.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignore) {
        }
        return json;
    }

    static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    // Keys already in into are overwritten. into is changed in place and also
                    // returned for chaining.
                    into.put(key, from.get(key));
                } catch (JSONException ignore) {
                }
            }
        }
        return into;
    }

    /** An object's public instance fields as JSON; enums by name. */
    static JSONObject fieldsJson(Object object) {
        JSONObject json = new JSONObject();
        // getFields returns public fields, inherited ones included, so subclasses of AdEventRecord
        // also carry errorCode and durationMillis. Private fields such as eventContext are
        // skipped.
        for (Field field : object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object value = field.get(object);
                // Enums go by name, so ErrorCode.SUCCESS becomes "SUCCESS". Null field values are
                // left out, and a field that fails to read or put is skipped.
                json.put(field.getName(), value instanceof Enum ? ((Enum<?>) value).name() : value);
            } catch (Exception ignore) {
            }
        }
        return json;
    }
}
