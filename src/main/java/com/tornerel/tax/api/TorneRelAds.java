package com.tornerel.tax.api;

import android.content.Context;

import com.tornerel.tax.core.TorneRelAdsCore;

/**
 * The SDK's public entry for state that TorneRelAdsCore holds.
 */
public class TorneRelAds {

    public static Context getContext() {
        return TorneRelAdsCore.getInstance().getContext();
    }

    public static boolean isInitialized() {
        return TorneRelAdsCore.getInstance().isInitialized();
    }
}
