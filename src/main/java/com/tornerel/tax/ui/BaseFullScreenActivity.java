/*
 * Base activity for full-screen ad screens. It holds public playback, tracking and layout state,
 * and sends every back gesture to handleBack. On Android 13 and later the gesture arrives through
 * a callback registered in onStart and removed in onStop; on older versions it arrives through
 * onBackPressed. It also provides helpers for immersive mode, orientation taken from an intent
 * extra, a bottom safe-area margin, and reporting the wait result once.
 */
package com.tornerel.tax.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.Nullable;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastResource;
import com.tornerel.tax.core.AdHelper;
import com.tornerel.tax.core.AdEventContext;
import com.tornerel.tax.core.AdEventListener;
import com.tornerel.tax.core.AdListener;
import com.tornerel.tax.core.AdResponse;
import com.tornerel.tax.core.AdViewUtil;
import com.tornerel.tax.core.ClickCoordinates;
import com.tornerel.tax.core.ErrorCode;
import com.tornerel.tax.core.ImpressionTimer;
import com.tornerel.tax.core.SlotTracker;
import com.tornerel.tax.core.TouchTimingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFullScreenActivity extends Activity {

    public String contentId;
    public String endcardResource;
    public VastConfig vastConfig;
    public VastResource.CreativeType creativeType;
    public String contentType;
    public String clickThroughUrl;
    public int skipOffset;
    public boolean muted;
    public float volume;
    public boolean finishOnComplete;
    public int durationMillis;
    public boolean loadingFinished;
    public boolean adCompleted;

    public AdResponse.Ad.EndCard endCardHolder;

    public Bitmap frameBitmap;
    public float scale;
    public int currentPosition;

    public int progressSeconds;
    public float progressRatio;
    public boolean paused;
    public boolean skipped;
    public boolean dismissed;
    public boolean impressionSent;
    public boolean clicked;
    public boolean videoCompleted;
    public JSONArray trackingEvents = new JSONArray();
    public boolean endcardShown;
    /**
     * Starts true; nothing in this class changes it.
     */
    public boolean closeEnabled = true;
    public int orientation;
    public int screenWidth;
    public int screenHeight;
    public boolean fullscreen;
    public boolean muteOnStart;
    public long endcardStartMillis;
    public long startTime;
    public long recordTime;
    public AdResponse adConfig;

    /**
     * Starts as SUCCESS, so a load counts as successful until something else sets it.
     */
    public ErrorCode loadResult = ErrorCode.SUCCESS;
    public String errorMessage;
    public int retryCount;
    public long lastTimestamp;
    public ImpressionTimer playbackController;
    public boolean errorReported = false;
    public SlotTracker viewabilityTracker;
    public AdEventContext eventContext;
    public AdSession adSession;
    public AdEvents adEvents;
    public MediaEvents mediaEvents;
    public AdEventListener resultSink;
    /**
     * Set by reportWaitResult after a successful report, so the wait result goes to resultSink at
     * most once.
     */
    public boolean waitReported;
    public AdListener adListener;
    public AdResponse.Listener vastData;
    public int videoWidth;
    public boolean ready;
    public boolean webviewReady;

    /**
     * Created lazily in onStart and kept, so onStop unregisters the same instance that was
     * registered.
     */
    public OnBackInvokedCallback backCallback;
    public boolean destroyed;

    public ClickCoordinates clickCoordinates = new ClickCoordinates();
    public TouchTimingInfo touchTiming = new TouchTimingInfo();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.onActivityCreated(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // OnBackInvokedDispatcher exists only from API 33; earlier versions reach handleBack
        // through onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Reusing the callback across stop and start cycles avoids registering a new object
            // each time.
            if (backCallback == null) {
                backCallback = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        LogUtil.d("BaseFullScreenActivity", "OnBackInvokedDispatcher onBackInvoked");
                        handleBack();
                    }
                };
            }
            // A failed registration is only logged, so the activity still starts.
            try {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
            } catch (Exception e) {
                LogUtil.e("BaseFullScreenActivity", "register bk callback failed: " + e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If onStart never created a callback, there is nothing to unregister.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            try {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            } catch (Exception e) {
                LogUtil.e("BaseFullScreenActivity", "unregister bk callback failed: " + e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so a legacy back press does not finish the activity
        // by itself.
        handleBack();
    }

    /**
     * Empty here, so a back press or gesture does nothing unless a subclass overrides this method.
     */
    public void handleBack() {
    }

    public void enterImmersiveMode(Activity activity) {
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly,
        // and they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            ab.hide();
        }
        // The fullscreen window flag is set in addition to the system UI flags above.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void applyOrientation() {
        // A missing extra reads as 0 and gives portrait; any other value, such as 1 or 2, gives
        // sensor landscape.
        orientation = getIntent().getIntExtra("orientation", 0);
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Posting delays the margin until the view's message queue runs it, when insets are more
     * likely to be known. If the post returns false or throws, the margin is applied at once
     * instead.
     */
    public void applyMarginWhenLaidOut(View view) {
        boolean posted = false;
        try {
            posted = view.post(new Runnable() {
                @Override
                public void run() {
                    applySafeAreaMargin(view);
                }
            });
        } catch (Throwable ignored) {
        }
        if (!posted) {
            applySafeAreaMargin(view);
        }
    }

    public final void applySafeAreaMargin(View view) {
        if (view == null) return;
        try {
            // Converts 32dp to pixels for the inset helper, so the value scales with screen
            // density.
            int extraPx = AdHelper.dpToPx(getApplicationContext(), 32.0F);
            // The decor view is used as the inset source when a window exists; otherwise the view
            // itself is used.
            View root = (getWindow() != null) ? getWindow().getDecorView() : view;
            final int bottom =
                    AdViewUtil.getInset(root, 3, extraPx);
            // Zero or a negative value leaves the layout unchanged.
            if (bottom <= 0) return;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only margin layout params can take a bottom margin; a view with other params is left
            // as it is.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // The inset is added to any existing margin; for example, a 16px margin with a
                // 48px inset becomes 64px.
                mlp.bottomMargin += bottom;
                view.setLayoutParams(mlp);
            }
        } catch (Throwable ignored) {
        }
    }

    public void reportWaitResult(long waitTime, int result) {
        // Returns without doing anything when no sink is set or a result was already reported.
        if (resultSink == null || waitReported) return;
        try {
            JSONObject waitResult = new JSONObject();
            waitResult.put("wait_time", waitTime);
            waitResult.put("wait_result", result);
            resultSink.reportWait(waitResult);
            // Set only after reportWait returns, so if building the JSON or reporting throws, a
            // later call can try again.
            waitReported = true;
        } catch (Exception ignored) {
        }
    }
}
