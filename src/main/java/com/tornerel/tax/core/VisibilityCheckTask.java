/*
 * Polls whether the current ad's content view is on screen. When it is, the activity reports the
 * impression; otherwise the activity schedules this check again, until the activity is finishing.
 */
package com.tornerel.tax.core;

import android.view.View;

import com.tornerel.tax.ui.TaxVideoListActivity;

/**
 * Reports the current ad's impression once its content is shown, else checks again later.
 */
public class VisibilityCheckTask implements Runnable {
    private final TaxVideoListActivity activity;

    public VisibilityCheckTask(TaxVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        // Any contentType except "vast" in any case, null included, checks the web container; vast
        // checks the first or second media view by currentIndex.
        View content = !"vast".equalsIgnoreCase(activity.contentType) ? activity.webviewContainerMain
                : activity.currentIndex == 0 ? activity.mediaView : activity.mediaView2;
        // isShown requires the view and all its ancestors to be visible and attached to a window.
        if (content != null && content.isShown()) {
            activity.reportImpression();
        } else {
            TaxVideoListActivity.scheduleVisibilityCheck(activity);
        }
    }
}
