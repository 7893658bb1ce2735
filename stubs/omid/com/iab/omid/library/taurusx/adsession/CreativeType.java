/*
 * Stand-in for the OM SDK (open measurement), which this build cannot fetch: it measures nothing
 * and only keeps the state the SDK's calls give it.
 */
package com.iab.omid.library.taurusx.adsession;

public enum CreativeType {
    VIDEO
}
