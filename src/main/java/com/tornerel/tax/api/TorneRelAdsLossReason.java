/*
 * Integer codes for why an ad lost, grouped as public constants with no behaviour.
 */
package com.tornerel.tax.api;

public class TorneRelAdsLossReason {
    public static final int LOSS_REASON_UNKNOWN_ERROR = 1;
    public static final int LOSS_REASON_LOWER_THAN_FLOOR_PRICE = 100;
    public static final int LOSS_REASON_LOWER_THAN_HIGHEST_PRICE = 102;
}
