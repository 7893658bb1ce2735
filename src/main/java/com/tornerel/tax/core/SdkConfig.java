package com.tornerel.tax.core;

import com.tornerel.tax.common.flyer.DataFlyer;

/**
 * Settings from the config in force that the ad screens read.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public volatile boolean trackingEnabled;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /** The DataFlyer that TorneRelAdsCore.init built; null before init. */
    public DataFlyer getTracker() {
        return TorneRelAdsCore.getInstance().getDataFlyer();
    }
}
