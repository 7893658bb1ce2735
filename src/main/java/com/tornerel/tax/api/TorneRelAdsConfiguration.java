package com.tornerel.tax.api;

/**
 * The app's configuration object that TorneRelAdsCore stores and hands back unchanged.
 */
public class TorneRelAdsConfiguration {
}
