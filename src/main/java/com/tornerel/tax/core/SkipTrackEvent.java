package com.tornerel.tax.core;

/**
 * A video was skipped at progress ms of videoLength ms.
 */
public class SkipTrackEvent extends AdEventRecord {
    public int videoLength;
    public int progress;
}
