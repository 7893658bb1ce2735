/*
 * Stand-in for the OM SDK (open measurement), which this build cannot fetch: it measures nothing
 * and only keeps the state the SDK's calls give it.
 */
package com.iab.omid.library.taurusx.adsession;

import com.iab.omid.library.taurusx.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;

public class AdEvents {
    public final AdSession adSession;
    /** The events signalled, in order. */
    public final List<String> events = new ArrayList<>();
    public VastProperties vastProperties;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void loaded(VastProperties vastProperties) {
        this.vastProperties = vastProperties;
        events.add("loaded");
    }

    public void impressionOccurred() {
        events.add("impression");
    }
}
