package com.tornerel.tax.core;

/**
 * The end card was shown.
 */
public class EndcardShowEvent extends AdEventRecord {
    public String creativeType;
}
