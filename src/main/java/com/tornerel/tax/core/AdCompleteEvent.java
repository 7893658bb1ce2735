package com.tornerel.tax.core;

/**
 * The show's outcome, sent once onCreate has run.
 */
public class AdCompleteEvent extends AdEventRecord {
    public String status;
    public long displayMillis;
    public int type;
    public String extra;
    public String source;
    public String creativeId;
}
