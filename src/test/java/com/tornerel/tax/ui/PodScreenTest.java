/*
 * Drives the pod screen under Robolectric with pods placed by Pods.put and the SDK pointed at the
 * stub ad server. It covers VAST and HTML pods played to the end, taps and page links counted as
 * clicks, viewable timing across a pause, MRAID script injection, and the early exits for an empty
 * cache, a malformed pod and an uninitialised SDK. Main-looper time moves only when a test idles
 * it, so countdown and skip checks follow from exact millisecond steps. Callbacks the app hears
 * are read from the Pods listener, and reports to the server are polled for because they arrive in
 * the background.
 */
package com.tornerel.tax.ui;

import static com.tornerel.tax.StubBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.tornerel.tax.R;
import com.tornerel.tax.StubBackend;
import com.tornerel.tax.core.MraidWebController;
import com.tornerel.tax.core.SdkConfig;
import com.tornerel.tax.core.TorneRelAdsCore;
import com.tornerel.tax.server.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class PodScreenTest {
    static StubAdServer server;
    Application app;
    Pods pods = new Pods();

    @Before
    public void setUp() throws Exception {
        server = StubBackend.pointSdkAtStub();
        app = RuntimeEnvironment.getApplication();
        TorneRelAdsCore.getInstance().init(app, "demo-app");
        // Waits for both tracking and the config, so reports are enabled before any pod is shown.
        await(() -> SdkConfig.getInstance().trackingEnabled && ConfigManager.config != null);
    }

    boolean reported(String key, String value) {
        return server.reports.stream().anyMatch(r -> value.equals(r.optString(key)));
    }

    ActivityController<TaxVideoListActivity> show(String contentId) {
        TaxVideoListActivity.start(contentId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // start() only fires an intent; the test takes it from the shadow application and builds
        // the activity from it, running create, start and resume.
        return Robolectric.buildActivity(TaxVideoListActivity.class, intent).setup();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends a down and an up at the same point, 50 ms apart, through dispatchTouchEvent. The
     * view's own touch handling then decides whether this is a valid tap. Coordinates are relative
     * to the view.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void vastPodPlaysBothVideosWithEndCardAndCloses() throws Exception {
        Pods.put("vast-pod", "vast", server.baseUrl(), pods);
        ActivityController<TaxVideoListActivity> controller = show("vast-pod");
        TaxVideoListActivity screen = controller.get();
        idle(1200);
        // Skip opens at 5 s. After 1.2 s the countdown shows the 3.8 s left as 4, and the skip
        // button stays hidden.
        assertEquals("·4s", screen.adTimeText.getText().toString());
        assertEquals(View.GONE, screen.skipClickButton.getVisibility());
        assertEquals("[onAdImpression]", pods.calls.toString());
        // At 5.2 s the countdown is blank and the skip button shows the skip icon, because more
        // ads follow.
        idle(4000);
        assertEquals(View.VISIBLE, screen.skipClickButton.getVisibility());
        assertEquals("", screen.adTimeText.getText().toString());
        assertEquals(View.VISIBLE, screen.skipButton.getVisibility());
        assertEquals(R.drawable.tornerel_tax_ic_skip, shadowOf(screen.skipButton.getDrawable()).getCreatedFromResId());

        screen.skipClickButton.performClick();
        // Skipping ad 1 shows its image end card. Closing the card then starts video 2 in the
        // second media view.
        assertEquals(View.VISIBLE, screen.endcardBg.getVisibility());
        ImageView endcardClose = screen.findViewById(R.id.endcard_close);
        assertEquals(R.drawable.tornerel_tax_ic_close2, shadowOf(endcardClose.getDrawable()).getCreatedFromResId());
        screen.endcardCloseButton.performClick();
        assertEquals(View.VISIBLE, screen.mediaView2.getVisibility());
        assertEquals(View.GONE, screen.mediaView.getVisibility());
        idle(1200);
        assertEquals("·4s", screen.adTimeText.getText().toString());
        assertEquals(View.GONE, screen.skipClickButton.getVisibility());
        idle(4000);
        assertEquals(View.VISIBLE, screen.skipClickButton.getVisibility());
        // On the last ad the same button carries the close icon instead of the skip icon.
        assertEquals(R.drawable.tornerel_tax_ic_close2, shadowOf(screen.skipButton.getDrawable()).getCreatedFromResId());

        screen.skipClickButton.performClick();
        screen.endcardCloseButton.performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Each ad adds one impression, and the pod as a whole adds one close.
        assertEquals("[onAdImpression, onAdImpression, onAdClosed]", pods.calls.toString());
        // Once the screen is destroyed, the pod is no longer found in the cache store.
        assertNull(com.tornerel.tax.core.AdCacheRegistry.Store.Holder.INSTANCE.find("vast-pod"));
        await(() -> reported("event", "slot_impression") && reported("event", "AdCompleteEvent")
                && reported("event", "SkipTrackEvent") && reported("event", "EndcardCloseEvent"));
    }

    @Test
    public void htmlPodCountsDownSkipsToSecondPageAndCloses() {
        Pods.put("html-pod", "html", server.baseUrl(), pods);
        TaxVideoListActivity screen = show("html-pod").get();
        idle(10);
        // The HTML pod has no progress bar. The countdown goes from 5 at 10 ms to 1 at 4010 ms,
        // and skip opens at 5010 ms.
        assertEquals("·5s", screen.adTimeText.getText().toString());
        assertEquals(View.GONE, screen.progressRl.getVisibility());
        idle(4000);
        assertEquals("·1s", screen.adTimeText.getText().toString());
        idle(1000);
        assertEquals(View.VISIBLE, screen.skipClickButton.getVisibility());
        screen.skipClickButton.performClick();
        // Skip moves to the second page, resets skip to hidden and restarts the 5 s wait. Skipping
        // the last page finishes the screen.
        assertEquals("Ad 2 of 2", screen.adTipsText.getText().toString());
        assertEquals(View.GONE, screen.skipClickButton.getVisibility());
        idle(5010);
        assertEquals(View.VISIBLE, screen.skipClickButton.getVisibility());
        screen.skipClickButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[onAdImpression, onAdClosed]", pods.calls.toString());
    }

    @Test
    public void validTapOnVideoOpensLandingPageAndTracksInvalidTapDoesNothing() throws Exception {
        Pods.put("tap-pod", "vast", server.baseUrl(), pods);
        TaxVideoListActivity screen = show("tap-pod").get();
        idle(500);
        // x = -5 lies outside the view, so the tap counts as invalid: no activity starts and no
        // click is reported.
        tap(screen.mediaView, -5, 10);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(pods.calls.contains("onAdClicked"));

        // An inside tap reports the click, opens ad 1's click-through from its VastConfig, and
        // sends the tracking request built from trackingUrl and trackingParam: /click?ad=1 and
        // via=tap become GET /click?ad=1&via=tap.
        tap(screen.mediaView, 20, 30);
        assertTrue(pods.calls.contains("onAdClicked"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://advertiser.example/offer1", landing.getDataString());
        await(() -> server.requests.contains("GET /click?ad=1&via=tap"));
    }

    @Test
    public void viewableTimeDelaysImpressionsAndPauseKeepsTimePassed() {
        // viewableSeconds is 2. The app's impression is not heard at 0.5 s but has been heard by
        // 1.5 s.
        Pods.put("viewable-pod", "vast", server.baseUrl(), pods).response.config.viewableSeconds = 2;
        ActivityController<TaxVideoListActivity> controller = show("viewable-pod");
        TaxVideoListActivity screen = controller.get();
        idle(500);
        assertTrue(pods.calls.isEmpty());
        idle(1000);
        assertEquals("[onAdImpression]", pods.calls.toString());
        controller.pause();
        // Five seconds spent paused must not count toward the viewable time.
        idle(5000);
        assertFalse(screen.mediaEvents1.events.contains("viewableImpression"));
        controller.resume();
        screen.skipClickButton.performClick();
        // 1.5 s played before the pause plus about 0.5 s after resume reach the 2 s, so
        // viewableImpression appears between 400 ms and 600 ms after resume.
        idle(400);
        assertFalse(screen.mediaEvents1.events.contains("viewableImpression"));
        idle(200);
        assertTrue(screen.mediaEvents1.events.contains("viewableImpression"));
    }

    @Test
    public void pageLinkIsAClickAndMraidPageGetsItsObject() throws Exception {
        // A page that loads mraid.js makes the screen use an MraidWebController.
        Pods.put("web-pod", "html", server.baseUrl(), pods).vastData.items.get(0).content =
                "<html><script src=\"mraid.js\"></script></html>";
        TaxVideoListActivity screen = show("web-pod").get();
        assertTrue(screen.webView instanceof MraidWebController);
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        // The page-finished callback is called by hand because Robolectric does not render pages.
        // It must set both readiness flags.
        client.onPageFinished(screen.webView, "about:blank");
        assertTrue(screen.loadingFinished && screen.webviewReady);
        // A request for mraid.js is answered with a generated script that defines window.mraid
        // with the inline placement type. Other requests get null and go to the network.
        WebResourceResponse mraid = client.shouldInterceptRequest(screen.webView, request("https://ads.example/mraid.js"));
        String script = new String(mraid.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("window.mraid") && script.contains("'inline'"));
        assertNull(client.shouldInterceptRequest(screen.webView, request("https://ads.example/app.js")));

        // A link on the page is taken over, returning true. It counts as a click and opens in
        // another activity while the ad screen stays open.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, request("https://advertiser.example/deal")));
        assertEquals("[onAdImpression, onAdClicked]", pods.calls.toString());
        assertEquals("https://advertiser.example/deal", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(screen.isFinishing());
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void emptyCacheFinishesAndReportsContentEmpty() throws Exception {
        // No pod is stored under this id, so the screen finishes at once and reports an
        // AdCompleteEvent with AD_CONTENT_EMPTY and status 2.
        TaxVideoListActivity screen = show("nothing-cached").get();
        assertTrue(screen.isFinishing());
        await(() -> server.reports.stream().anyMatch(r -> "AdCompleteEvent".equals(r.optString("event"))
                && "AD_CONTENT_EMPTY".equals(r.optString("errorCode")) && "2".equals(r.optString("status"))));
    }

    @Test
    public void podWithoutTwoItemsOrVastDataClosesAndReportsItsLoad() throws Exception {
        // With one of the two items removed, the screen closes, tells the app onAdClosed, and
        // reports a load event with code 1003 for the placement id Pods derived from the content
        // id.
        Pods.put("one-item-pod", "html", server.baseUrl(), pods).vastData.items.remove(1);
        assertTrue(show("one-item-pod").get().isFinishing());
        assertEquals("[onAdClosed]", pods.calls.toString());
        await(() -> server.reports.stream().anyMatch(r -> "load".equals(r.optString("event"))
                && "placement-one-item-pod".equals(r.optString("placement_id")) && r.optInt("code") == 1003));
        // A pod without vastData also closes, and its load report carries code 1001.
        Pods.put("no-data-pod", "html", server.baseUrl(), pods).vastData = null;
        show("no-data-pod").destroy();
        assertEquals("[onAdClosed, onAdClosed]", pods.calls.toString());
        await(() -> server.reports.stream().anyMatch(r -> "load".equals(r.optString("event"))
                && "placement-no-data-pod".equals(r.optString("placement_id")) && r.optInt("code") == 1001));
    }

    @Test
    public void uninitialisedSdkFinishesAtOnce() {
        Pods.put("early-pod", "vast", server.baseUrl(), pods);
        // With the core instance cleared, the screen finishes during setup before any ad plays.
        // The listener hears nothing, not even onAdClosed.
        TorneRelAdsCore.instance = null;
        Intent intent = new Intent(app, TaxVideoListActivity.class).putExtra("placementId", "early-pod");
        TaxVideoListActivity screen = Robolectric.buildActivity(TaxVideoListActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
        assertTrue(pods.calls.isEmpty());
    }
}
