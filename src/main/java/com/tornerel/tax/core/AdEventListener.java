/*
 * Wraps one AdEventContext so that every report for a shown ad carries its placement and request
 * ids. Each method packs its arguments into a JSONObject with AdHelper.json, which leaves out null
 * values. It then hands that object, with a fixed event name, to AdHelper.send, which forwards it
 * to the DataFlyer. Nothing is returned or retried, and reports are dropped when no tracker
 * exists.
 */
package com.tornerel.tax.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen's report sink: each method turns its arguments into one JSON event and sends it
 * through the DataFlyer, tagged with the ad's ids.
 */
public class AdEventListener {
    private final AdEventContext eventContext;

    public AdEventListener(AdEventContext eventContext) {
        // A null context is allowed; send then adds no ids.
        this.eventContext = eventContext;
    }

    public void reportWait(JSONObject waitResult) {
        AdHelper.send("wait", eventContext, waitResult);
    }

    public void reportError(String message, boolean cached) {
        AdHelper.send("error", eventContext, AdHelper.json("message", message, "cached", cached));
    }

    public void reportEvent(String eventId, ClickCoordinates coordinates, TouchTimingInfo timing, String positionId,
                            boolean cached, int adposPosition, JSONObject extra) {
        JSONObject data = AdHelper.json("event_id", eventId, "position_id", positionId, "cached", cached,
                "adpods_position", adposPosition, "extra", extra);
        // Click fields and then timing fields are merged over the base keys, so a field of the
        // same name replaces the earlier value. A null coordinates or timing adds nothing.
        AdHelper.merge(data, coordinates != null ? AdHelper.clickJson(coordinates) : null);
        AdHelper.merge(data, timing != null ? AdHelper.fieldsJson(timing) : null);
        AdHelper.send("event", eventContext, data);
    }

    public void reportLoad(long waitMillis, long displayMillis, boolean cached, int code, String message,
                           boolean show, JSONObject extra) {
        // extra is nested as a single value under the key extra, not merged like the click and
        // timing fields.
        AdHelper.send("load", eventContext, AdHelper.json("wait_millis", waitMillis, "display_millis", displayMillis,
                "cached", cached, "code", code, "message", message, "show", show, "extra", extra));
    }

    public void reportPlayback(long playMillis, String positionId, boolean cached, int adposPosition) {
        AdHelper.send("playback", eventContext, AdHelper.json("play_millis", playMillis, "position_id", positionId,
                "cached", cached, "adpods_position", adposPosition));
    }

    public void reportTrack(float progress, float volume, long watchMillis, int reason, JSONArray trackingEvents,
                            boolean cached, int adposPosition) {
        AdHelper.send("track", eventContext, AdHelper.json("progress", progress, "volume", volume,
                "watch_millis", watchMillis, "reason", reason, "tracking_events", trackingEvents,
                "cached", cached, "adpods_position", adposPosition));
    }

    public void reportTracking(JSONArray trackingEvents, boolean[] flags) {
        JSONArray flagArray = new JSONArray();
        // flags must be non-null. Each boolean becomes one array entry in order, so {true, false}
        // gives [true, false].
        for (boolean flag : flags) {
            flagArray.put(flag);
        }
        AdHelper.send("tracking", eventContext, AdHelper.json("tracking_events", trackingEvents, "flags", flagArray));
    }

    public void onClickResult(ClickResult result) {
        // Serializes the ClickResult by its public fields: clickUrl, opened and trackingUrl, with
        // null URLs left out.
        AdHelper.send("click_result", eventContext, AdHelper.fieldsJson(result));
    }
}
