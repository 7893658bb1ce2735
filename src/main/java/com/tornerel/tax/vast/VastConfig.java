/*
 * Holds one parsed VAST ad as fields set once in the constructor: the path of its media file on
 * disk, its click-through URL and its companion end cards.
 */
package com.tornerel.tax.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed VAST ad: its media file on disk, click-through and companions.
 */
public class VastConfig {
    private final String diskMediaFileUrl;
    private final String clickThroughUrl;
    private final List<VastCompanionAdConfig> vastCompanionAdConfigs;

    public VastConfig(String diskMediaFileUrl, String clickThroughUrl, List<VastCompanionAdConfig> vastCompanionAdConfigs) {
        this.diskMediaFileUrl = diskMediaFileUrl;
        this.clickThroughUrl = clickThroughUrl;
        // A null companion list becomes an empty one, so the getter never returns null and callers
        // can loop over it without a check. A list that is passed in is kept as the same
        // reference.
        this.vastCompanionAdConfigs = vastCompanionAdConfigs != null ? vastCompanionAdConfigs : new ArrayList<>();
    }

    public String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<VastCompanionAdConfig> getVastCompanionAdConfigs() {
        return vastCompanionAdConfigs;
    }
}
