package com.tornerel.tax.core;

import java.util.ArrayList;

/**
 * An ad server answer as the loader parsed it.
 */
public class AdResponse {
    public Ad config;

    public static class Ad {
        public EndCard settings;
        /** Seconds the ad must be seen before its impression counts; 0 counts it at once. */
        public int viewableSeconds;
        public String landingUrl;

        /** The pod's display settings. */
        public static class EndCard {
            public int completeDurationMillis;
            public int defaultDurationMillis;
            public boolean clickEnabled;
            public float skipRatio;
            public int placementType;
            public String creativeId;
            public boolean showTimerLabel;
        }
    }

    public static class Vast {
        /** One ad of the pod: contentType is vast, html or link. */
        public static class Item {
            public String contentType;
            public String content;
            public int layoutType;
            public String trackingUrl;
            public String trackingParam;
            public Template adTemplate = new Template();
        }

        public static class Template {
            /** 1 marks the impression as already sent. */
            public int mode;
        }
    }

    /** The pod's items. */
    public static class Listener {
        public ArrayList<Vast.Item> items = new ArrayList<>();
    }
}
