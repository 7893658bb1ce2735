package com.tornerel.tax.vast;

/**
 * A VAST companion ad, shown as the end card.
 */
public class VastCompanionAdConfig {
    private final VastResource vastResource;

    public VastCompanionAdConfig(VastResource vastResource) {
        this.vastResource = vastResource;
    }

    public VastResource getVastResource() {
        return vastResource;
    }
}
