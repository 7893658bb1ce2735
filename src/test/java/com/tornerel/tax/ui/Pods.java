/*
 * Builds a two-ad pod by hand, with its response settings, event context, items and, for VAST,
 * per-video configs, and stores it in the shared cache store under its content id, where the
 * screen looks it up. For VAST items it also registers each video with Robolectric's media player
 * shadow, so playback can be prepared without real files. As an AdListener it records each
 * callback name in order.
 */
package com.tornerel.tax.ui;

import com.tornerel.tax.core.AdCacheRegistry;
import com.tornerel.tax.core.AdEventContext;
import com.tornerel.tax.core.AdEventListener;
import com.tornerel.tax.core.AdListener;
import com.tornerel.tax.core.AdLoadResult;
import com.tornerel.tax.core.AdResponse;
import com.tornerel.tax.vast.VastCompanionAdConfig;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastResource;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts a two-ad pod into the cache store as the SDK's loader would, and records the app's
 * AdListener calls.
 */
public class Pods implements AdListener {
    /**
     * Keeps callbacks in the order they arrive, so tests can compare the whole sequence as one
     * string.
     */
    public final List<String> calls = new ArrayList<>();

    @Override
    public void onAdImpression() {
        calls.add("onAdImpression");
    }

    @Override
    public void onAdClicked() {
        calls.add("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        calls.add("onAdClosed");
    }

    /**
     * A pod of two "vast", "html" or "link" items with a 10 s duration (skip after 5 s). Vast
     * videos last 12 s; ad 1 has an image end card. Items track clicks at trackingBase + "/click".
     */
    public static AdLoadResult put(String contentId, String type, String trackingBase, AdListener adListener) {
        AdResponse response = new AdResponse();
        response.config = new AdResponse.Ad();
        response.config.landingUrl = "https://landing.example/app";
        response.config.settings = new AdResponse.Ad.EndCard();
        response.config.settings.defaultDurationMillis = 10000;
        response.config.settings.clickEnabled = true;
        response.config.settings.creativeId = "creative-7";
        AdLoadResult result = new AdLoadResult();
        result.contentId = contentId;
        result.response = response;
        // The ids come from the content id: put("one-item-pod", ...) gives placement-one-item-pod,
        // which the load reports carry.
        result.eventContext = new AdEventContext("placement-" + contentId, "request-" + contentId);
        result.resultSink = new AdEventListener(result.eventContext);
        result.adListener = adListener;
        result.vastData = new AdResponse.Listener();
        for (int i = 1; i <= 2; i++) {
            AdResponse.Vast.Item item = new AdResponse.Vast.Item();
            item.contentType = type;
            item.content = type.equals("html") ? "<html><body>Ad " + i + "</body></html>" : "https://ads.example/page" + i;
            // The screen joins these two when an ad is tapped: /click?ad=1 and via=tap arrive as
            // GET /click?ad=1&via=tap.
            item.trackingUrl = trackingBase + "/click?ad=" + i;
            item.trackingParam = "via=tap";
            result.vastData.items.add(item);
            if (type.equals("vast")) {
                String media = "/data/ads/video" + i + ".mp4";
                // Registers the video path with the media player shadow as 12 000 ms long with a
                // 100 ms preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(12000, 100));
                // Only ad 1 gets an image end card. Ad 2 gets a null list, which VastConfig turns
                // into an empty one.
                List<VastCompanionAdConfig> endCard = i == 1
                        ? Collections.singletonList(new VastCompanionAdConfig(new VastResource("/data/ads/endcard.png", VastResource.CreativeType.IMAGE)))
                        : null;
                result.vastConfigs.add(new VastConfig(media, "https://advertiser.example/offer" + i, endCard));
            }
        }
        // Stored straight into the shared store's map under the content id, so each test uses its
        // own id to avoid reusing another test's pod.
        AdCacheRegistry.Store.Holder.INSTANCE.adLoadResults.put(contentId, result);
        return result;
    }
}
