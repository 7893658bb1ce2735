/*
 * Serves a generated mraid.js in place of any request whose URL ends with that name, and exposes a
 * "taxMraid" Java bridge that the script's open and close call into. The script's state and
 * placement type are fixed when the controller is built. Bridge calls are moved to the main thread
 * before they reach the page's listener.
 */
package com.tornerel.tax.core;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * An ad page that asks for mraid.js: it gets a small mraid object with its state, placement type,
 * viewability, open and close.
 */
public class MraidWebController extends BaseWebView {
    public enum State {
        ENABLED
    }

    public enum Controller {
        /** The page closes itself through mraid.close(). */
        AD_CONTROLLED
    }

    public enum Placement {
        INLINE, INTERSTITIAL
    }

    private final String script;

    /** placementType 1 is inline and 2 interstitial; any other value takes placement. */
    public MraidWebController(Context context, State state, Controller controller, Placement placement,
                              boolean webStart, int placementType, AdEventContext eventContext) {
        super(context, webStart);
        // placementType 2 gives INTERSTITIAL whatever placement says, while 0 with placement
        // INLINE gives INLINE.
        Placement resolved = placementType == 1 ? Placement.INLINE : placementType == 2 ? Placement.INTERSTITIAL : placement;
        // getState answers "default" for ENABLED and "loading" for anything else, null included;
        // the placement name is lowercased, for example "interstitial".
        script = "window.mraid={getState:function(){return '" + (state == State.ENABLED ? "default" : "loading")
                + "'},getPlacementType:function(){return '" + resolved.name().toLowerCase(Locale.ROOT)
                + "'},isViewable:function(){return true},open:function(u){taxMraid.open(u)},close:function(){taxMraid.close()}};";
        // The bridge name must match the "taxMraid" object that the script calls.
        addJavascriptInterface(new Bridge(controller == Controller.AD_CONTROLLED), "taxMraid");
    }

    @Override
    protected WebResourceResponse interceptRequest(String url) {
        // A URL with a query after the name, such as "mraid.js?v=2", does not end with it and gets
        // no substitute here.
        if (!url.endsWith("mraid.js")) {
            return null;
        }
        return new WebResourceResponse("application/javascript", "UTF-8",
                new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
    }

    private class Bridge {
        private final boolean closeAllowed;

        Bridge(boolean closeAllowed) {
            this.closeAllowed = closeAllowed;
        }

        @JavascriptInterface
        public void open(final String url) {
            // JavascriptInterface methods run on a WebView background thread, so the listener is
            // reached through the main looper.
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLinkOpened(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    // close is dropped unless the controller was built as AD_CONTROLLED.
                    if (closeAllowed && listener != null) {
                        listener.onCloseRequested();
                    }
                }
            });
        }
    }
}
