/*
 * Carries what a pod slot reports with. It is built once from a Builder, then copied per slot with
 * withVastConfig. The Builder has no vastConfig, so that field stays null until a copy is made.
 */
package com.tornerel.tax.core;

import android.app.Activity;

import com.tornerel.tax.vast.VastConfig;

/**
 * What a pod slot reports with. Each slot gets its own copy carrying its VastConfig.
 */
public class VideoSlotConfig implements Cloneable {
    public Activity host;
    public AdResponse adConfig;
    public AdResponse.Listener vastData;
    public AdEventContext eventContext;
    public AdEventListener resultSink;
    public String contentId;
    public String contentType;
    public int type;
    public AdListener adListener;
    public VastConfig vastConfig;

    /**
     * Copies each Builder field, so later changes to the Builder do not reach this object.
     */
    public VideoSlotConfig(Builder builder) {
        host = builder.host;
        adConfig = builder.adConfig;
        vastData = builder.vastData;
        eventContext = builder.eventContext;
        resultSink = builder.resultSink;
        contentId = builder.contentId;
        contentType = builder.contentType;
        type = builder.type;
        adListener = builder.adListener;
    }

    public VideoSlotConfig withVastConfig(VastConfig vastConfig) {
        try {
            // Object.clone makes a shallow copy: host, listeners and other references are shared
            // with the original, and only vastConfig differs.
            VideoSlotConfig copy = (VideoSlotConfig) clone();
            copy.vastConfig = vastConfig;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public static class Builder {
        public Activity host;
        public AdResponse adConfig;
        public AdResponse.Listener vastData;
        public AdEventContext eventContext;
        public AdEventListener resultSink;
        public String contentId;
        public String contentType;
        public int type;
        public AdListener adListener;
    }
}
