package com.tornerel.tax.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen event for AdHelper.sendEvent: its public fields, its class name as the event and the
 * ad's ids become the JSON that is sent.
 */
public class AdEventRecord {
    public ErrorCode errorCode;
    public long durationMillis;
    private AdEventContext eventContext;

    public AdEventRecord duration(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public AdEventRecord withContext(AdEventContext eventContext) {
        this.eventContext = eventContext;
        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = AdHelper.fieldsJson(this);
        json.put("event", getClass().getSimpleName());
        if (eventContext != null) {
            json.put("placement_id", eventContext.placementId);
            json.put("request_id", eventContext.requestId);
        }
        return json;
    }
}
