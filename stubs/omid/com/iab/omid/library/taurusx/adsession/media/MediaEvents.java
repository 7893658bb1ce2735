/*
 * Stand-in for the OM SDK (open measurement), which this build cannot fetch: it measures nothing
 * and only keeps the state the SDK's calls give it. viewableImpression is this stand-in's own
 * signal for a slot's viewable time being reached.
 */
package com.iab.omid.library.taurusx.adsession.media;

import com.iab.omid.library.taurusx.adsession.AdSession;

import java.util.ArrayList;
import java.util.List;

public class MediaEvents {
    public final AdSession adSession;
    /** The events signalled, in order. */
    public final List<String> events = new ArrayList<>();

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    public void start(float duration, float volume) {
        events.add("start");
    }

    public void pause() {
        events.add("pause");
    }

    public void resume() {
        events.add("resume");
    }

    public void complete() {
        events.add("complete");
    }

    public void viewableImpression() {
        events.add("viewableImpression");
    }
}
