/*
 * Wraps one slot's VideoSlotConfig. Each method names one event and sends it through AdHelper with
 * the slot's event context, with the slot's content id and type merged with that call's data.
 */
package com.tornerel.tax.core;

import com.tornerel.tax.vast.VastConfig;

import org.json.JSONObject;

/**
 * One pod slot's reports: each call sends one event for its slot.
 */
public class SlotTracker {
    public final VideoSlotConfig config;
    /**
     * Stays null until bindConfig, which gives a null media_url.
     */
    private VastConfig boundConfig;

    public SlotTracker(VideoSlotConfig config) {
        this.config = config;
    }

    public void start() {
        send("slot_start", null);
    }

    /** The ad whose media the impression names. */
    public void bindConfig(VastConfig vastConfig) {
        boundConfig = vastConfig;
    }

    public void trackImpression(JSONObject podMap) {
        send("slot_impression", AdHelper.merge(AdHelper.json("media_url",
                boundConfig != null ? boundConfig.getDiskMediaFileUrl() : null), podMap));
    }

    public void begin() {
        send("slot_begin", null);
    }

    public void complete(JSONObject attachments) {
        send("slot_show", attachments);
    }

    public void trackClick(ClickCoordinates coordinates, VastConfig vastConfig) {
        // The click URL comes from the passed VastConfig, not the bound one, so vastConfig must be
        // non-null here.
        send("slot_click", AdHelper.merge(AdHelper.clickJson(coordinates),
                AdHelper.json("click_url", vastConfig.getClickThroughUrl())));
    }

    public void report(JSONObject data) {
        send("pod_report", data);
    }

    void send(String event, JSONObject data) {
        // The common fields come first and the call's data is merged in; null data sends just the
        // content id and type.
        JSONObject json = AdHelper.json("content_id", config.contentId, "content_type", config.contentType);
        AdHelper.send(event, config.eventContext, AdHelper.merge(json, data));
    }
}
