/*
 * Runnable that sends one pod slot's OM impression through AdHelper, reading that slot's session
 * and events from the activity when it runs rather than when it is built.
 */
package com.tornerel.tax.core;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.tornerel.tax.ui.TaxVideoListActivity;

/**
 * The OM impression of one pod slot, when its session exists.
 */
public class PodImpressionTask implements Runnable {
    private final TaxVideoListActivity activity;
    private final int index;

    public PodImpressionTask(TaxVideoListActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // Index 0 reads the first slot's fields; any other index reads the second slot's.
        AdSession session = index == 0 ? activity.adSession1 : activity.adSession2;
        AdEvents adEvents = index == 0 ? activity.adEvents1 : activity.adEvents2;
        // Nothing is sent unless both the session and its events are set.
        if (session != null && adEvents != null) {
            AdHelper.sendImpression(adEvents, activity.resultSink, false);
        }
    }
}
