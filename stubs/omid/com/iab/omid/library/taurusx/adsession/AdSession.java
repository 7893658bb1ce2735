/*
 * Stand-in for the OM SDK (open measurement), which this build cannot fetch: it measures nothing
 * and only keeps the state the SDK's calls give it.
 */
package com.iab.omid.library.taurusx.adsession;

import android.view.View;

public class AdSession {
    public final CreativeType creativeType;
    public View adView;
    public boolean started;
    public boolean finished;

    private AdSession(CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public static AdSession createAdSession(CreativeType creativeType) {
        return new AdSession(creativeType);
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }
}
