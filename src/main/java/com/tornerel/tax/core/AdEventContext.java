package com.tornerel.tax.core;

/**
 * The ids that tie a report to its ad.
 */
public class AdEventContext {
    public String placementId;
    public String requestId;

    public AdEventContext(String placementId, String requestId) {
        this.placementId = placementId;
        this.requestId = requestId;
    }
}
