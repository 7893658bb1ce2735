package com.tornerel.tax.core;

import android.view.View;

import com.tornerel.tax.ui.TaxVideoListActivity;

/**
 * Ties an ad page to its screen: loads, load errors, links the user opens and close requests.
 */
public class WebViewEventListener {
    private final TaxVideoListActivity activity;

    public WebViewEventListener(TaxVideoListActivity activity) {
        this.activity = activity;
    }

    public void onPageLoaded() {
        activity.webviewReady = true;
        activity.loadingFinished = true;
    }

    public void onLoadError(String description) {
        activity.errorReported = true;
        if (activity.resultSink != null) {
            activity.resultSink.reportError("page load failed: " + description, false);
        }
    }

    /** A link the user opens is a click: the app hears it and the landing page opens; the ad page stays. */
    public boolean onLinkOpened(String url) {
        if (activity.adListener != null) {
            activity.adListener.onAdClicked();
        }
        AdHelper.openLandingPage(activity, DisplayUtil.getUserAgent(), url, activity.adConfig, activity.contentId);
        return true;
    }

    /** The page asks to close: the end card's close when it shows, else skip once it is offered. */
    public void onCloseRequested() {
        if (activity.endcardBg.getVisibility() == View.VISIBLE) {
            activity.endcardCloseButton.performClick();
        } else if (activity.skipClickButton.getVisibility() == View.VISIBLE) {
            activity.skipClickButton.performClick();
        }
    }
}
