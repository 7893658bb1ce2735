/*
 * Holds loaded ads in one process-wide map keyed by content id, so a loader can put an
 * AdLoadResult there and a screen can look it up later.
 */
package com.tornerel.tax.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loaded ads waiting to be shown, by content id.
 */
public class AdCacheRegistry {
    public static class Store {
        /**
         * synchronizedMap locks each single call. Iterating, or a check followed by a put, needs a
         * lock on the map itself.
         */
        public final Map<String, AdLoadResult> adLoadResults = Collections.synchronizedMap(new HashMap<String, AdLoadResult>());

        /**
         * Returns null when no result is stored for contentId.
         */
        public AdLoadResult find(String contentId) {
            return adLoadResults.get(contentId);
        }

        /**
         * The holder class creates the Store on first access to INSTANCE, once per class loader.
         */
        public static class Holder {
            public static final Store INSTANCE = new Store();
        }
    }
}
