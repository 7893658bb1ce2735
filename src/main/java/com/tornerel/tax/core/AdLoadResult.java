package com.tornerel.tax.core;

import com.tornerel.tax.vast.VastConfig;

import java.util.ArrayList;

/**
 * A loaded pod, as the loader leaves it in AdCacheRegistry.Store for the screen.
 */
public class AdLoadResult {
    public String contentId;
    public AdResponse response;
    public AdEventContext eventContext;
    public String clickUrl;
    public AdResponse.Listener vastData;
    public ArrayList<VastConfig> vastConfigs = new ArrayList<>();
    public boolean muted;
    /** 1 takes the pod's completeDurationMillis, else defaultDurationMillis. */
    public int finishFlag;
    public AdEventListener resultSink;
    public AdListener adListener;
    public long requestStartMillis;
    public long displayStartMillis;
}
