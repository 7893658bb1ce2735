package com.tornerel.tax.core;

import android.os.Message;
import android.view.View;

import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoListActivity;

/**
 * Drives the screen while ad 1's video plays: the "·Ns" countdown to the skip time, then the skip
 * button, as the html countdown does.
 */
public class PrimaryPlayerListener implements TaxMediaView.OnPlayerListener {
    protected final TaxVideoListActivity activity;
    /** The 0-based slot. */
    private final int index;
    private boolean skipShown;

    public PrimaryPlayerListener(TaxVideoListActivity activity) {
        this(activity, 0);
    }

    PrimaryPlayerListener(TaxVideoListActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onStart() {
        activity.progressBar.setProgressMax(activity.durationMillis);
        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.skipButton.setVisibility(View.GONE);
        activity.skipClickButton.setVisibility(View.GONE);
        activity.adTimeText.setText("·" + activity.durationMillis / 1000 + "s");
        if (index == 0) {
            TaxVideoListActivity.setMediaReady1(activity, true);
            activity.impressionTimer1.start();
        } else {
            TaxVideoListActivity.setMediaReady2(activity, true);
            activity.impressionTimer2.start();
        }
        activity.startCountdown();
    }

    @Override
    public void onProgress(int positionMillis) {
        if (skipShown) return;
        if (positionMillis >= activity.durationMillis) {
            showSkip();
        } else {
            int secondsLeft = (activity.durationMillis - positionMillis + 999) / 1000;
            activity.adTimeText.setText("·" + secondsLeft + "s");
            activity.progressBar.setProgress(positionMillis);
        }
    }

    @Override
    public void onComplete() {
        activity.adCompleted = true;
        showSkip();
    }

    /** The error is reported by the media view; the skip button lets the user move on. */
    @Override
    public void onError(int what, int extra) {
        showSkip();
    }

    /** The countdown handler's end-of-countdown step, which a vast pod (countdownSeconds 0) takes; once. */
    private void showSkip() {
        if (skipShown) return;
        skipShown = true;
        Message message = Message.obtain();
        message.what = 0;
        activity.handler.handleMessage(message);
    }
}
