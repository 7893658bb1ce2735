/*
 * Runs a demo of the SDK in Robolectric. It starts the stub ad server, points the SDK's config URL
 * at it, initialises the SDK and waits for the config. It then puts a two-ad VAST pod in the cache
 * store and opens the pod screen on it. It steps the main looper one second at a time, printing
 * the views shown, the tip text and the countdown, and taps the skip and end-card close buttons to
 * move through both videos. As the AdListener it prints each callback, and at the end it lists the
 * reports the server received.
 */
package com.tornerel.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.tornerel.tax.core.AdListener;
import com.tornerel.tax.core.TorneRelAdsCore;
import com.tornerel.tax.server.config.ConfigManager;
import com.tornerel.tax.ui.Pods;
import com.tornerel.tax.ui.TaxVideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adserver.StubAdServer;

/**
 * An app showing a two-ad VAST pod, run in Robolectric (the Android host) against the stub ad
 * server: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp implements AdListener {
    TaxVideoListActivity screen;

    @Override
    public void onAdImpression() {
        System.out.println("  app heard onAdImpression");
    }

    @Override
    public void onAdClicked() {
        System.out.println("  app heard onAdClicked");
    }

    @Override
    public void onAdClosed() {
        System.out.println("  app heard onAdClosed");
    }

    @Test
    public void showPod() throws Exception {
        StubAdServer server = StubAdServer.start(0);
        System.setProperty(ConfigManager.CONFIG_URL_PROPERTY, server.baseUrl() + StubAdServer.CONFIG_PATH);
        Application app = RuntimeEnvironment.getApplication();
        TorneRelAdsCore.getInstance().init(app, "demo-app");
        // The config arrives on a background thread, so the demo polls until ConfigManager.config
        // is set before it opens the pod.
        StubBackend.await(() -> ConfigManager.config != null);
        // The loader's part: a loaded pod in the cache store (the host's decoder knows the videos).
        Pods.put("example-pod", "vast", server.baseUrl(), this);
        TaxVideoListActivity.start("example-pod");
        ActivityController<TaxVideoListActivity> controller =
                Robolectric.buildActivity(TaxVideoListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = controller.get();
        watch("video 1 plays", 6);
        screen.skipClickButton.performClick();
        watch("tapped skip", 0);
        screen.endcardCloseButton.performClick();
        watch("closed the end card: video 2 plays", 6);
        screen.skipClickButton.performClick();
        watch("tapped close", 0);
        screen.endcardCloseButton.performClick();
        controller.pause().stop().destroy();
        System.out.println("closed the end card: screen finished " + screen.isFinishing());
        // The pause lets reports still in flight reach the server before the list is printed and
        // the server is stopped.
        Thread.sleep(1000);
        System.out.println("reports that reached the server:");
        server.reports.forEach(report -> System.out.println("  " + report));
        server.stop();
    }

    void watch(String step, int seconds) {
        // Prints one line for each second from 0 through seconds inclusive. With 6 that is seven
        // lines and six one-second advances; with 0 it is a single snapshot with no advance.
        for (int second = 0; second <= seconds; second++) {
            StringBuilder shown = new StringBuilder(step + ", " + second + " s: shows");
            for (View view : new View[]{screen.mediaView, screen.mediaView2, screen.progressBar, screen.skipButton, screen.endcardBg}) {
                if (view.isShown()) {
                    shown.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
                }
            }
            System.out.println(shown + " | " + screen.adTipsText.getText() + " | countdown '" + screen.adTimeText.getText() + "'");
            if (second < seconds) {
                // idleFor moves Robolectric's main-looper clock forward and runs the tasks that
                // fall due in that second. This is what makes the playback timers and the
                // countdown progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
    }
}
