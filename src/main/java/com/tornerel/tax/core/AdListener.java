package com.tornerel.tax.core;

/**
 * The app's callbacks for a shown ad.
 */
public interface AdListener {
    void onAdImpression();

    void onAdClicked();

    void onAdClosed();
}
