package com.tornerel.tax.core;

/**
 * What a click did: the URL opened and the tracking URL requested.
 */
public class ClickResult {
    public String clickUrl;
    public boolean opened;
    public String trackingUrl;
}
