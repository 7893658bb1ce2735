/*
 * Counts the ad's viewable time on the main looper as one delayed post of itself, and when it runs
 * out reports the slot's timed impression and, with a session attached, the OM viewable
 * impression. Pausing keeps the time already counted, so several start and pause stretches add up
 * to one wait. resultSink, mediaEvents and adSession are public fields that are read only when the
 * countdown ends, so they can be set after start() as long as that happens before the delay runs
 * out. One run or a cancel() ends the timer for good.
 */
package com.tornerel.tax.core;

import android.app.Activity;
import android.os.SystemClock;

import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.vast.VastConfig;

/**
 * Counts a slot's viewable time while started. Once the ad's viewable seconds have passed, it
 * reports the slot's timed impression, once.
 */
public class ImpressionTimer implements Runnable {
    public AdEventListener resultSink;
    public MediaEvents mediaEvents;
    public AdSession adSession;
    private final Builder builder;
    /**
     * Time still to wait; 2 viewable seconds gives 2000 before the first start.
     */
    private long remainingMillis;
    /**
     * -1 means not counting; otherwise it holds the uptime at which the current stretch began.
     */
    private long startedAt = -1;
    private boolean done;

    public ImpressionTimer(Builder builder) {
        this.builder = builder;
        // AdViewUtil's seconds are multiplied as a long to get milliseconds.
        remainingMillis = AdViewUtil.getViewableSeconds(builder.adConfig) * 1000L;
        if (builder.autoStart) {
            start();
        }
    }

    public void start() {
        // Ignored once finished or while already counting, so repeated starts never post the
        // runnable twice.
        if (done || startedAt >= 0) return;
        startedAt = SystemClock.uptimeMillis();
        MainThreadHelper.postDelayed(this, remainingMillis);
    }

    /** Stops counting and keeps the time that has passed. */
    public void pause() {
        if (startedAt < 0) return;
        MainThreadHelper.remove(this);
        // Example: remaining 2000, started at uptime 1000, paused at 1600, so 1400 remains for the
        // next start.
        remainingMillis -= SystemClock.uptimeMillis() - startedAt;
        startedAt = -1;
    }

    public void cancel() {
        // Marks the timer done even if it never ran, so later start() calls do nothing.
        MainThreadHelper.remove(this);
        done = true;
    }

    @Override
    public void run() {
        // A second run, or a direct call after cancel, reports nothing.
        if (done) return;
        done = true;
        if (resultSink != null) {
            VastConfig vastConfig = builder.vastConfig;
            // The slot name joins the index, so index 1 reports "adcontent1"; media_url is null
            // when no vastConfig was given.
            resultSink.reportEvent("timed_impression", null, null, "adcontent" + builder.index, false, builder.index,
                    AdHelper.json("type", builder.type, "media_url", vastConfig != null ? vastConfig.getDiskMediaFileUrl() : null));
        }
        // The OM viewable impression is sent only when both a session and its media events are
        // attached.
        if (adSession != null && mediaEvents != null) {
            mediaEvents.viewableImpression();
        }
    }

    public static class Builder {
        public final boolean autoStart;
        public Activity host;
        public AdResponse.Listener vastData;
        public AdResponse adConfig;
        public AdEventContext eventContext;
        public VastConfig vastConfig;
        public int type;
        /** The 1-based slot. */
        public int index;

        public Builder(boolean autoStart) {
            this.autoStart = autoStart;
        }
    }
}
