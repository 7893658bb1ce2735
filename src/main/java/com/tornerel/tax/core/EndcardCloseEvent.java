package com.tornerel.tax.core;

/**
 * The end card was closed; its duration is the time it was shown.
 */
public class EndcardCloseEvent extends AdEventRecord {
    public String creativeType;
}
