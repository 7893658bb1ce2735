/*
 * Shows a pod of exactly two ads, taken from a cached load result keyed by placement id: either
 * two VAST videos in two stacked media views, or two HTML/link creatives played one after the
 * other in one web container with a countdown. onCreate validates the cached data, builds two
 * impression timers and a two-slot AdPodManager, wires the views, and always ends by reporting the
 * load outcome unless the SDK is uninitialized or a timing step throws. currentIndex (0 or 1) is
 * the shared state that the click handler, touch listener, lifecycle callbacks and countdown
 * handler read to pick the active ad, and only switchToSecondAd advances it. Per-slot flags in
 * AdPodManager keep slot impression, event and click tracking to one send per slot, while onStop
 * and onDestroy call onAdClosed only while dismissed is still false.
 */
package com.tornerel.tax.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.R;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastCompanionAdConfig;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastResource;
import com.tornerel.tax.core.AdHelper;
import com.tornerel.tax.core.VideoSlotConfig;
import com.tornerel.tax.core.SlotTracker;
import com.tornerel.tax.core.ImpressionTimer;
import com.tornerel.tax.core.EndcardCloseEvent;
import com.tornerel.tax.core.EndcardShowEvent;
import com.tornerel.tax.core.MraidWebController;
import com.tornerel.tax.core.AdEventListener;
import com.tornerel.tax.core.DeviceUtil;
import com.tornerel.tax.core.TouchTimingInfo;
import com.tornerel.tax.core.SdkConfig;
import com.tornerel.tax.core.MainThreadHelper;
import com.tornerel.tax.core.ImageLoader;
import com.tornerel.tax.core.AdResponse;
import com.tornerel.tax.core.VisibilityCheckTask;
import com.tornerel.tax.core.AdLoadResult;
import com.tornerel.tax.core.PodImpressionTask;
import com.tornerel.tax.core.PrimaryPlayerListener;
import com.tornerel.tax.core.AdCacheRegistry;
import com.tornerel.tax.core.SecondaryPlayerListener;
import com.tornerel.tax.core.WebViewEventListener;
import com.tornerel.tax.core.AdCompleteEvent;
import com.tornerel.tax.core.AdEventRecord;
import com.tornerel.tax.core.AdViewUtil;
import com.tornerel.tax.core.DisplayUtil;
import com.tornerel.tax.core.BaseWebView;
import com.tornerel.tax.core.ErrorCode;
import com.tornerel.tax.core.HtmlWebController;
import com.tornerel.tax.core.ClickResult;
import com.tornerel.tax.core.ClickCoordinates;
import com.tornerel.tax.core.SkipTrackEvent;
import com.tornerel.tax.core.AdPodManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen host for the two-ad pod and the click listener for the skip, end-card close and
 * ad-layout controls.
 */
public class TaxVideoListActivity extends BaseFullScreenActivity implements View.OnClickListener {
	private static final String TAG = "TaxVideoListActivity";
	/**
	 * mediaView plays the first ad (index 0) and mediaView2 the second; onCreate pauses mediaView2
	 * right after setup so only the first plays until a switch.
	 */
	public TaxMediaView mediaView;
	public TaxMediaView mediaView2;
	public CircularProgressBar progressBar;
	public TextView adTimeText;
	public TextView adTipsText;
	public RelativeLayout endcardLayout;
	public RelativeLayout progressRl;
	public ImageView skipButton;
	public ImageView skipClickButton;
	public RelativeLayout innerActivityMain;
	public RelativeLayout endcardBg;
	public BaseWebView webView;
	public FrameLayout webviewContainerMain;
	public FrameLayout webviewContainer;
	public ImageView endcardImage;
	public ImageView endcardCloseButton;
	/**
	 * Filled from vastData.items; pod setup continues only when it holds exactly two items, so
	 * indexes 0 and 1 used later come from that check.
	 */
	public ArrayList<AdResponse.Vast.Item> adList = new ArrayList<>();

	/**
	 * Assigned only when vastConfigs holds exactly two entries; otherwise both stay null, which
	 * sends a VAST pod to AD_CONTENT_PARSE_FAILED and makes the touch listener ignore taps.
	 */
	public VastConfig vastConfig1;
	public VastConfig vastConfig2;
	public ArrayList<VastConfig> vastConfigs = new ArrayList<>();
	/**
	 * Remaining whole seconds of the HTML/link countdown; set from durationMillis / 1000 and
	 * decremented once per handler tick.
	 */
	public int countdownSeconds;
	/**
	 * 0 while the first ad is active and 1 after switchToSecondAd; no other code changes it.
	 */
	public int currentIndex;
	/**
	 * Built in onCreate with index 1 and 2; started when their ad is skipped, paused in onPause
	 * unless finishing, cancelled in onDestroy, and handed the OM session by createSession.
	 */
	public ImpressionTimer impressionTimer1;
	public ImpressionTimer impressionTimer2;
	/**
	 * Per-ad OM sessions and event objects, null until the task posted by createSession runs, or
	 * if creation failed; onDestroy stops, releases and clears them.
	 */
	public AdSession adSession1;
	public AdEvents adEvents1;
	public MediaEvents mediaEvents1;
	public AdSession adSession2;
	public AdEvents adEvents2;
	public MediaEvents mediaEvents2;
	/**
	 * Written through the static setters setMediaReady1 and setMediaReady2.
	 */
	public boolean mediaReady1;
	public boolean mediaReady2;
	/**
	 * True between onPause and onResume; while set, the countdown handler skips decrementing but
	 * keeps rescheduling itself.
	 */
	public boolean paused2;
	/**
	 * startTime2 is the wall-clock time at onCreate and the base for total pod time in
	 * reportPlayback and reportTrack; secondStartTime is set when the second ad starts and times
	 * only that ad.
	 */
	public long startTime2 = 0;
	public long secondStartTime = 0;
	public AdPodManager adPodManager;

	/**
	 * The intent is started from the SDK's application context, which is not an Activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required. The placement id becomes the cache key in onCreate, and
	 * the device orientation is captured at launch time.
	 */
	public static void start(String placementId) {
		Intent intent = new Intent(TorneRelAds.getContext(), TaxVideoListActivity.class);
		intent.putExtra("placementId", placementId);
		intent.putExtra("orientation", DeviceUtil.getOrientation(TorneRelAds.getContext()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TorneRelAds.getContext().startActivity(intent);
	}

	/**
	 * Loads the cached pod, checks it, wires all views and tracking, then falls through to one
	 * load report; every failure path sets loadResult and calls finish but still reaches that
	 * report.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tornerel_activity_video_list);
		// Without SDK initialization the activity finishes and returns before the load report is
		// sent.
		if (!TorneRelAds.isInitialized()) {
			finish();
			return;
		}
		super.enterImmersiveMode(this);
		startTime2 = System.currentTimeMillis();
		super.applyOrientation();
		super.contentId = getIntent().getStringExtra("placementId");
		// The cache is looked up by the placement id from the intent; null means nothing was
		// loaded for it.
		AdCacheRegistry.Store store = AdCacheRegistry.Store.Holder.INSTANCE;
		AdLoadResult adLoadResult = store.find(contentId);
		// adListener has not yet been assigned from a load result here, so onAdClosed fires only
		// if one is already held.
		if (adLoadResult == null) {
			if (super.adListener != null) {
				super.adListener.onAdClosed();
				dismissed = true;
			}
			loadResult = ErrorCode.AD_CONTENT_EMPTY;
			finish();
		} else pod: {
			super.adConfig = adLoadResult.response;
			super.eventContext = adLoadResult.eventContext;
			// Set before the early exits below, so they can close and report too.
			super.resultSink = adLoadResult.resultSink;
			super.adListener = adLoadResult.adListener;
			if (adConfig != null && adConfig.config != null) {
				super.endCardHolder = adConfig.config.settings;
			}
			super.clickThroughUrl = adLoadResult.clickUrl;
			super.vastData = adLoadResult.vastData;
			this.vastConfigs.addAll(adLoadResult.vastConfigs);
			// Leaves the pod setup but, like the empty-cache path above, still reaches the load
			// report; onDestroy sends the close callback.
			if (vastData == null) {
				loadResult = ErrorCode.AD_CONTENT_EMPTY;
				finish();
				break pod;
			}
			adList.addAll(vastData.items);
			if (this.vastConfigs.size() == 2) {
				vastConfig1 = vastConfigs.get(0);
				this.vastConfig2 = this.vastConfigs.get(1);
			}
			if (adList.size() > 0) {
				super.contentType = adList.get(0).contentType;
			}
			// Any item count other than two, such as 1 or 3, closes with INTERNAL_ERROR.
			if (adList.size() != 2) {
				if (adListener != null) {
					adListener.onAdClosed();
					dismissed = true;
				}
				loadResult = ErrorCode.INTERNAL_ERROR;
				finish();
				break pod;
			}
			super.contentId = adLoadResult.contentId;
			super.muted = adLoadResult.muted;
			// A muted=true from the load result is kept; when it is false, the device default from
			// AdViewUtil decides.
			if (!muted) {
				super.muted = AdViewUtil.isMutedByDefault(this);
			}
			super.finishOnComplete = adLoadResult.finishFlag == 1;
			if (endCardHolder != null) {
				// finishFlag 1 selects completeDurationMillis, otherwise defaultDurationMillis.
				// The next step divides by 1000 as a long first, so 15500 ms becomes 15 s, then
				// 7.5, which rounds up to 8, giving 8000 ms.
				super.durationMillis = finishOnComplete ? endCardHolder.completeDurationMillis : endCardHolder.defaultDurationMillis;
				// Half of the configured duration, rounded up to whole seconds
				super.durationMillis = (int) Math.ceil(durationMillis / 1000L / 2.0D) * 1000;
			}
			// The two timers differ only in their VAST config and index (1 or 2); resultSink is
			// attached after construction.
			ImpressionTimer.Builder timerBuilder1 = new ImpressionTimer.Builder(false);
			timerBuilder1.host = this;
			timerBuilder1.vastData = vastData;
			timerBuilder1.adConfig = adConfig;
			timerBuilder1.eventContext = eventContext;
			timerBuilder1.vastConfig = vastConfig1;
			timerBuilder1.type = 1;
			timerBuilder1.index = 1;
			impressionTimer1 = new ImpressionTimer(timerBuilder1);
			ImpressionTimer.Builder timerBuilder2 = new ImpressionTimer.Builder(false);
			timerBuilder2.host = this;
			timerBuilder2.vastData = vastData;
			timerBuilder2.adConfig = adConfig;
			timerBuilder2.eventContext = eventContext;
			timerBuilder2.vastConfig = vastConfig2;
			timerBuilder2.type = 1;
			timerBuilder2.index = 2;
			impressionTimer2 = new ImpressionTimer(timerBuilder2);
			impressionTimer1.resultSink = resultSink;
			impressionTimer2.resultSink = resultSink;
			// One shared slot config backs both pod slots; each slot is then bound to its own VAST
			// config, which can be null for HTML/link pods.
			VideoSlotConfig.Builder slotBuilder = new VideoSlotConfig.Builder();
			slotBuilder.host = this;
			slotBuilder.adConfig = adConfig;
			slotBuilder.vastData = vastData;
			slotBuilder.eventContext = eventContext;
			slotBuilder.resultSink = resultSink;
			slotBuilder.contentId = contentId;
			slotBuilder.contentType = contentType;
			slotBuilder.type = 1;
			slotBuilder.adListener = adListener;
			VideoSlotConfig config = new VideoSlotConfig(slotBuilder);
			adPodManager = new AdPodManager(config, 2);
			adPodManager.initSlot(0, vastConfig1);
			adPodManager.initSlot(1, vastConfig2);
			progressRl = findViewById(R.id.progress_rl);
			mediaView = findViewById(R.id.mediaview);
			// The media views get the sink and event context only when resultSink exists.
			if (mediaView != null && resultSink != null) {
				mediaView.setTaxCustomEvent(resultSink);
				mediaView.setAdEventContext(eventContext);
			}
			mediaView2 = findViewById(R.id.mediaview2);
			if (mediaView2 != null && resultSink != null) {
				mediaView2.setTaxCustomEvent(resultSink);
				mediaView2.setAdEventContext(eventContext);
			}
			progressBar = findViewById(R.id.progressbar);
			adTimeText = findViewById(R.id.ad_time);
			adTipsText = findViewById(R.id.ad_tips);
			endcardBg = findViewById(R.id.endcard_bg_rl);
			skipButton = findViewById(R.id.skip);
			skipClickButton = findViewById(R.id.skip_click);
			skipClickButton.setOnClickListener(this);
			webviewContainerMain = findViewById(R.id.webview_container_main);
			webviewContainer = findViewById(R.id.webview_container);
			endcardImage = findViewById(R.id.img_endcard);
			endcardCloseButton = findViewById(R.id.endcard_close);
			endcardCloseButton = findViewById(R.id.endcard_close_click);
			innerActivityMain = findViewById(R.id.inner_activity_main);
			endcardLayout = findViewById(R.id.endcard_rl);
			endcardCloseButton.setOnClickListener(this);
			// Taps on the ad layout open the landing page; the margin is applied once the view is
			// laid out.
			View vastAdsView = findViewById(R.id.layout_ad);
			if (vastAdsView != null) {
				vastAdsView.setOnClickListener(this);
				super.applyMarginWhenLaidOut(vastAdsView);
			}
			// Background taps are tracked only when clickEnabled is set, but the end-card layout
			// always gets the touch listener.
			if (endCardHolder != null) {
				if (endCardHolder.clickEnabled) {
					innerActivityMain.setOnTouchListener(touchListener);
				}
			}
			endcardLayout.setOnTouchListener(touchListener);
			// BigDecimal built from strings avoids float error in the product, and the int cast
			// truncates. For a ratio of 1.5, size is 30 dp, and (20 - 30) / 2 = -5 shifts the skip
			// button to top 27 dp and left 25 dp, keeping it centered on the 20 dp spot.
			BigDecimal baseSize = new BigDecimal(String.valueOf(20f));
			BigDecimal ratio = new BigDecimal(String.valueOf(endCardHolder != null && endCardHolder.skipRatio > 0 ? endCardHolder.skipRatio : DisplayUtil.getDefaultRatio()));
			int size = (int) baseSize.multiply(ratio).doubleValue();
			RelativeLayout.LayoutParams skipClickParams = (RelativeLayout.LayoutParams) skipClickButton.getLayoutParams();
			skipClickParams.width = AdHelper.dpToPx(getApplicationContext(), size);
			skipClickParams.height = AdHelper.dpToPx(getApplicationContext(), size);
			skipClickParams.topMargin = AdHelper.dpToPx(getApplicationContext(), 32 + (20 - size) / 2f);
			skipClickParams.leftMargin = AdHelper.dpToPx(getApplicationContext(), 30 + (20 - size) / 2f);
			skipClickButton.setLayoutParams(skipClickParams);
			// The end-card close button uses the same size and shift, anchored 12 dp from the top
			// and right.
			RelativeLayout.LayoutParams endcardCloseButtonParams = (RelativeLayout.LayoutParams) endcardCloseButton.getLayoutParams();
			endcardCloseButtonParams.width = AdHelper.dpToPx(getApplicationContext(), size);
			endcardCloseButtonParams.height = AdHelper.dpToPx(getApplicationContext(), size);
			endcardCloseButtonParams.topMargin = AdHelper.dpToPx(getApplicationContext(), 12 + (20 - size) / 2f);
			endcardCloseButtonParams.rightMargin = AdHelper.dpToPx(getApplicationContext(), 12 + (20 - size) / 2f);
			endcardCloseButton.setLayoutParams(endcardCloseButtonParams);

			// Both configs need a media file on disk, or the VAST pod fails.
			if ("vast".equalsIgnoreCase(contentType)) {
				if (vastConfig1 != null && vastConfig2 != null && !TextUtils.isEmpty(vastConfig1.getDiskMediaFileUrl())
						&& !TextUtils.isEmpty(vastConfig2.getDiskMediaFileUrl())) {
					// The first item's template mode decides the impressionSent flag for the first
					// ad.
					impressionSent = adList.get(currentIndex).adTemplate.mode == 1;
					progressRl.setVisibility(View.VISIBLE);
					// createSession only posts a task, so the OM session attaches to the view
					// after this setup has already run.
					createSession(0);
					mediaView.setAdposPosition(1);
					mediaView.setup(vastData, vastConfig1);
					mediaView.setIsMute(muted);
					mediaView.setMute(muted);
					mediaView.setOrientation(orientation);
					mediaView.setOnTouchListener(touchListener);
					mediaView.setOnPlayerListener(new PrimaryPlayerListener(this));
					createSession(1);
					mediaView2.setAdposPosition(2);
					mediaView2.setup(vastData, vastConfig2);
					mediaView2.setIsMute(muted);
					mediaView2.setMute(muted);
					mediaView2.setOrientation(orientation);
					mediaView2.setOnTouchListener(touchListener);
					mediaView2.pause();
					mediaView2.setOnPlayerListener(new SecondaryPlayerListener(this));
					// Only the first ad's companion becomes the end card. A non-empty endcardResource
					// is what later signals, for either ad, that an end card exists.
					if (vastConfig1.getVastCompanionAdConfigs().iterator().hasNext()) {
						VastCompanionAdConfig vastCompanionAdConfig = vastConfig1.getVastCompanionAdConfigs().iterator().next();
						endcardResource = vastCompanionAdConfig.getVastResource().getResource();
						creativeType = vastCompanionAdConfig.getVastResource().getCreativeType();
						loadAdContent(endcardResource, webviewContainer);
					}
				} else {
					// Reached when a config is missing or a video file is not on disk.
					loadResult = ErrorCode.AD_CONTENT_PARSE_FAILED;
					if (adListener != null) {
						adListener.onAdClosed();
						dismissed = true;
					}
					finish();
				}
			} else if ("html".equalsIgnoreCase(contentType) || "link".equalsIgnoreCase(contentType)) {
				countdownSeconds = durationMillis / 1000;
				loadAdContent(adList.get(currentIndex).content, webviewContainerMain);
				progressBar.setProgressMax(durationMillis);
				adTimeText.setText("·" + durationMillis / 1000 + "s");
				startCountdown();
				handler.sendEmptyMessage(0);
				progressRl.setVisibility(View.GONE);
			}
			// The ad label is shown only when the settings ask for the timer label.
			if (adConfig != null && adConfig.config != null && adConfig.config.settings != null
					&& adConfig.config.settings.showTimerLabel) {
				findViewById(R.id.ad_tv).setVisibility(View.VISIBLE);
			}
		}

		// Both elapsed times fall back to 0 when the stored start time is 0 or no load result
		// exists, and an exception in any step returns before the later reporting.
		long waitMillis = 0;
		try {
			waitMillis = (adLoadResult != null && adLoadResult.requestStartMillis != 0)
					? System.currentTimeMillis() - adLoadResult.requestStartMillis : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		long displayMillis = 0;
		try {
			displayMillis = adLoadResult != null && adLoadResult.displayStartMillis != 0
					? System.currentTimeMillis() - adLoadResult.displayStartMillis : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		boolean trackingEnabled;
		try {
			if(resultSink != null) {
				resultSink.reportLoad(waitMillis, displayMillis, false, loadResult.getCode(), loadResult.getMessageCompatibility(true), true, null);
			}
			trackingEnabled = SdkConfig.getInstance().trackingEnabled;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Status is "1" only for SUCCESS and "2" for any failure; errors while building or sending
		// the event are ignored.
		if (trackingEnabled) {
			try {
				AdCompleteEvent event = new AdCompleteEvent();
				event.status = loadResult == ErrorCode.SUCCESS ? "1" : "2";
				event.displayMillis = displayMillis;
				event.type = 1;
				event.extra = "0";
				event.source = "1";
				// The empty-cache path has no endCardHolder and still reports.
				event.creativeId = endCardHolder != null ? endCardHolder.creativeId : null;
				AdEventRecord record = event.duration(waitMillis);
				record.errorCode = loadResult;
				AdHelper.sendEvent(record.withContext(eventContext));
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Skip advances the pod: on the first ad it shows the end card when one exists, otherwise it
	 * switches straight to the second ad; on the second ad it shows the end card or closes.
	 * End-card close and ad-layout clicks are handled below.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.skip_click) {
			if ("vast".equalsIgnoreCase(contentType)) {
				// The skipped ad's impression timer is started after either branch, and the skip
				// event records the player's video length and progress.
				if (currentIndex == 0) {
					if (!TextUtils.isEmpty(endcardResource)) {
						endcardStartMillis = System.currentTimeMillis();
						// Setting endcardShown keeps onResume from restarting the player behind the
						// end card.
						endcardShown = true;
						if (!mediaView.completed)
							mediaView.pause();
						adTimeText.setVisibility(View.GONE);
						showEndcard();
						if (resultSink != null)
							resultSink.reportPlayback(System.currentTimeMillis() - startTime2, "adcontent", false, 1);
					} else {
						skipButton.setVisibility(View.GONE);
						skipClickButton.setVisibility(View.GONE);
						switchToSecondAd();
						if (!mediaView.completed)
							mediaView.pause();
						mediaView.setVisibility(View.GONE);
						mediaView2.setVisibility(View.VISIBLE);
						mediaView2.resume();
						if (resultSink != null) {
							// The first ad is reported with time since onCreate, and only then
							// does secondStartTime begin timing the second ad; both happen only
							// when resultSink exists.
							resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - startTime2, 0, trackingEvents, false, 1);
							secondStartTime = System.currentTimeMillis();
						}
					}
					if (impressionTimer1 != null) {
						impressionTimer1.start();
					}
					if (SdkConfig.getInstance().trackingEnabled) {
						try {
							SkipTrackEvent event = new SkipTrackEvent();
							event.videoLength = mediaView.getVideoLength();
							event.progress = mediaView.getCurrentProgress();
							AdHelper.sendEvent(event.withContext(eventContext));
						} catch (Exception ignore) {
						}

					}
				} else if (currentIndex == 1) {
					if (!TextUtils.isEmpty(endcardResource)) {
						endcardStartMillis = System.currentTimeMillis();
						endcardShown = true;
						if (!mediaView2.completed)
							mediaView2.pause();
						adTimeText.setVisibility(View.GONE);
						showEndcard();
						if (resultSink != null)
							resultSink.reportPlayback(System.currentTimeMillis() - startTime2, "adcontent", false, 2);
					} else {
						// The second call, with null events and 0 as the last argument, covers the
						// whole time since onCreate.
						if (resultSink != null) {
							resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - secondStartTime, 0, trackingEvents, false, 2);
							resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - startTime2, 0, null, false, 0);
						}
						// Setting dismissed stops onStop and onDestroy from sending a second
						// close.
						if (adListener != null)
							adListener.onAdClosed();
						dismissed = true;
						finish();
					}
					if (impressionTimer2 != null) {
						impressionTimer2.start();
					}
					if (SdkConfig.getInstance().trackingEnabled) {
						try {
							SkipTrackEvent event = new SkipTrackEvent();
							event.videoLength = mediaView2.getVideoLength();
							event.progress = mediaView2.getCurrentProgress();
							AdHelper.sendEvent(event.withContext(eventContext));
						} catch (Exception ignore) {
						}

					}
				}
			} else if ("html".equalsIgnoreCase(contentType) || "link".equalsIgnoreCase(contentType)) {
				if (currentIndex == 0) {
					switchToSecondAd();
					adTipsText.setText("Ad 2 of 2");
					progressBar.setProgressMax(durationMillis);
					countdownSeconds = durationMillis / 1000;
					adTimeText.setText("·" + durationMillis / 1000 + "s");
					progressBar.setVisibility(View.VISIBLE);
					skipButton.setVisibility(View.GONE);
					skipClickButton.setVisibility(View.GONE);
					loadAdContent(adList.get(currentIndex).content, webviewContainerMain);
					handler.sendEmptyMessage(0);
					if (resultSink != null) {
						resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - startTime2, 0, trackingEvents, false, 1);
						secondStartTime = System.currentTimeMillis();
					}
				} else {
					if (resultSink != null) {
						resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - secondStartTime, 0, trackingEvents, false, 2);
						resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - startTime2, 0, null, false, 0);
					}
					if (adListener != null)
						adListener.onAdClosed();
					dismissed = true;
					finish();
				}
			}
		} else if (v.getId() == R.id.endcard_close_click) {
			if (SdkConfig.getInstance().trackingEnabled) {
				try {
					EndcardCloseEvent event = new EndcardCloseEvent();
					event.creativeType = creativeType == VastResource.CreativeType.IMAGE ? "IMAGE" : "HTML";
					AdHelper.sendEvent(event.duration(System.currentTimeMillis() - endcardStartMillis)
							.withContext(eventContext));
				} catch (Exception ignore) {
				}
			}
			if (mediaView.getVisibility() == View.VISIBLE) {
				adTimeText.setVisibility(View.VISIBLE);
				// Hiding the end-card background removes the end card before the second ad
				// resumes.
				endcardBg.setVisibility(View.INVISIBLE);
				switchToSecondAd();
				mediaView.setVisibility(View.GONE);
				mediaView2.setVisibility(View.VISIBLE);
				mediaView2.resume();
				if (resultSink != null) {
					resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - startTime2, 0, trackingEvents, false, 1);
					secondStartTime = System.currentTimeMillis();
				}
			} else if (mediaView2.getVisibility() == View.VISIBLE) {
				if (resultSink != null) {
					resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - secondStartTime, 0, trackingEvents, false, 2);
					resultSink.reportTrack(0F, 0F, System.currentTimeMillis() - startTime2, 0, null, false, 0);
				}
				if (adListener != null)
					adListener.onAdClosed();
				dismissed = true;
				finish();
			}
		} else if (v.getId() == R.id.layout_ad) {
			AdHelper.openLandingPage(v.getContext(), DisplayUtil.getUserAgent(), null, adConfig, contentId);
		}
	}

	/**
	 * Records the down and up positions and times, then on ACTION_UP validates the tap, picks the
	 * active ad's click-through and tracking data, pauses its player, notifies the listener and
	 * sends the pod click tracking. It returns true for every event, so the views never get a
	 * normal click from these touches.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchTiming.downMillis = System.currentTimeMillis();
				clickCoordinates.downX = String.valueOf((int) event.getX());
				clickCoordinates.downY = String.valueOf((int) event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				touchTiming.upMillis = System.currentTimeMillis();
				touchTiming.downEventTime = event.getDownTime();
				touchTiming.upEventTime = event.getEventTime();
				touchTiming.recordMotion(event);
				clickCoordinates.upX = String.valueOf((int) event.getX());
				clickCoordinates.upY = String.valueOf((int) event.getY());
				clickCoordinates.viewHeight = String.valueOf(v.getHeight());
				clickCoordinates.viewWidth = String.valueOf(v.getWidth());
				clickCoordinates.timestamp = String.valueOf(System.currentTimeMillis());
				LogUtil.d("CoordinateInfo", "the coordinate info " + clickCoordinates.toString());

				// check valid click
				if (!AdViewUtil.isClickValid(adConfig, clickCoordinates)) return true;
				String clickUrl = "";
				String clickFormatUrl = "";
				String clickFormatParam = "";
				// Without both VAST configs, as in HTML/link pods, taps record coordinates but
				// trigger no click.
				if (vastConfig1 != null && vastConfig2 != null) {
					if(currentIndex == 0) {
						clickUrl = vastConfig1.getClickThroughUrl();
						clickFormatUrl = adList.get(0).trackingUrl;
						clickFormatParam = adList.get(0).trackingParam;
					} else if(currentIndex == 1) {
						clickUrl = vastConfig2.getClickThroughUrl();
						clickFormatUrl = adList.get(1).trackingUrl;
						clickFormatParam = adList.get(1).trackingParam;
					}
				} else {
					return true;
				}
				// An empty click-through URL ends handling after the coordinates are stored.
				if (!TextUtils.isEmpty(clickUrl)) {
					if(currentIndex == 0) {
						mediaView.pauseForClick();
					} else if(currentIndex == 1) {
						mediaView2.pauseForClick();
					}
					if (adListener != null) {
						adListener.onAdClicked();
					}
					ClickResult result = AdHelper.recordClick(TaxVideoListActivity.this, v, clickUrl, clickFormatUrl, clickFormatParam,
							adConfig, contentId, true, eventContext);
					if (resultSink != null) {
						resultSink.onClickResult(result);
					}
					String positionId = "";
					// adpods_position is 1-based: currentIndex 0 reports 1 and currentIndex 1
					// reports 2.
					JSONObject podMap = AdHelper.clickJson(clickCoordinates);
					try {
						podMap.put("show_type", 1);
						podMap.put("adpods_position", currentIndex+1);
					} catch (Exception ignore) {
					}
					// Player and background taps notify the pod manager directly, while end-card
					// taps go through notifyPodClick, which first sends the slot's own click
					// tracking once; any other view leaves positionId empty.
					if (v.getId() == R.id.mediaview) {
                        positionId = "adcontent1";
						if (adPodManager != null) {
							adPodManager.notifyClick(currentIndex, clickCoordinates, podMap);
						}
					} else if (v.getId() == R.id.mediaview2) {
						positionId = "adcontent2";
						if (adPodManager != null) {
							adPodManager.notifyClick(currentIndex, clickCoordinates, podMap);
						}
					} else if (v.getId() == R.id.inner_activity_main) {
                        positionId = "background";
						if (adPodManager != null) {
							adPodManager.notifyClick(currentIndex, clickCoordinates, podMap);
						}
					} else if (v.getId() == R.id.endcard_rl) {
                        positionId = "endcard";
						notifyPodClick(clickCoordinates, podMap, currentIndex);
					}
					// Each of these reports at most once per slot, guarded by an atomic flag.
					sendPrimaryClick(clickCoordinates, touchTiming, positionId);
					sendSecondaryClick(clickCoordinates, touchTiming, positionId);
				}
			}
			return true;
		}
	};
	/**
	 * Message 0 drives the HTML/link countdown; onDestroy clears every pending message.
	 */
	public Handler handler = new TaxVideoListHandler(this);

	/**
	 * Resumes only the active VAST player, and not while its video is complete or an end card is
	 * shown; for HTML/link pods clearing paused2 lets the countdown continue.
	 */
	@Override
	public void onResume() {
		paused2 = false;
		if (currentIndex == 0 && "vast".equalsIgnoreCase(contentType)) {
			if (mediaView != null && !mediaView.completed && !endcardShown) {
				mediaView.resume();
			}
		} else {
			if (currentIndex == 1 && "vast".equalsIgnoreCase(contentType)) {
				if (mediaView2 != null && !mediaView2.completed && !endcardShown) {
					mediaView2.resume();
				}
			}
		}
		super.enterImmersiveMode(this);
		super.onResume();
	}

	/**
	 * The active impression timer is paused only when the activity is not finishing, leaving
	 * onDestroy to cancel it instead.
	 */
	@Override
	public void onPause() {
		paused2 = true;
		if (currentIndex == 0 && "vast".equalsIgnoreCase(contentType)) {
			if (mediaView != null && !mediaView.completed) {
				mediaView.pause();
			}
			if (!this.isFinishing()) {
				if (impressionTimer1 != null) {
					impressionTimer1.pause();
				}
			}
		} else if (currentIndex == 1 && "vast".equalsIgnoreCase(contentType)) {
			if (mediaView2 != null && !mediaView2.completed) {
				mediaView2.pause();
			}
			if (!this.isFinishing()) {
				if (impressionTimer2 != null) {
					impressionTimer2.pause();
				}
			}
		}
		super.onPause();
	}

	/**
	 * A finishing activity that has not yet sent a close reports tracking and fires onAdClosed
	 * here. With no adListener, dismissed stays false, and onDestroy repeats the same check.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i("tornerel", "onStop hasCallClose: " + dismissed + ",isFinishing: " + isFinishing());
		if (!dismissed && isFinishing() && adListener != null) {
			if (resultSink != null) {
				resultSink.reportTracking(trackingEvents, new boolean[]{false, true});
			}
			adListener.onAdClosed();
			dismissed = true;
		}
	}

	/**
	 * Runs cleanup in order: cancel timers, send any close not yet sent, mark destroyed, drop the
	 * cached load result, release both players, stop then release both OM sessions, and clear
	 * handler messages so no countdown tick touches views afterward.
	 */
	@Override
	public void onDestroy() {
		LogUtil.i("tornerel", "onDestroy hasCallClose: " + dismissed);

		if (impressionTimer1 != null) {
			impressionTimer1.cancel();
		}
		if (impressionTimer2 != null) {
			impressionTimer2.cancel();
		}
		if (!dismissed && adListener != null) {
			if (resultSink != null) {
				resultSink.reportTracking(trackingEvents, new boolean[]{false, true});
			}
			adListener.onAdClosed();
			dismissed = true;
		}
		loadingFinished = false;
		// Pending createSession tasks check destroyed and return, so no session is created after
		// this point.
		destroyed = true;
		AdCacheRegistry.Store store = AdCacheRegistry.Store.Holder.INSTANCE;
		store.adLoadResults.remove(contentId);
		if (mediaView != null) {
			mediaView.release();
		}
		if (mediaView2 != null) {
			mediaView2.release();
		}
		AdHelper.stopSession(adSession1, resultSink, false);
		AdHelper.releaseSession(adSession1, resultSink, false);
		adSession1 = null;
		adEvents1 = null;
		mediaEvents1 = null;
		AdHelper.stopSession(adSession2, resultSink, false);
		AdHelper.releaseSession(adSession2, resultSink, false);
		adSession2 = null;
		adEvents2 = null;
		mediaEvents2 = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows the end-card background, whose content loadAdContent loaded during onCreate; with an
	 * empty endcardResource it does nothing.
	 */
	public final void showEndcard() {
		if (!TextUtils.isEmpty(endcardResource)) {
			endcardBg.setVisibility(View.VISIBLE);
			if (SdkConfig.getInstance().trackingEnabled) {
				try {
					EndcardShowEvent event = new EndcardShowEvent();
					event.creativeType = creativeType == VastResource.CreativeType.IMAGE ? "IMAGE" : "HTML";
					AdHelper.sendEvent(event.withContext(eventContext));
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Moves only from 0 to 1, so a second call just resets adCompleted. impressionSent then
	 * follows the second item's template mode.
	 */
	public final void switchToSecondAd() {
		this.adCompleted = false;
		if (currentIndex == 0) {
			this.currentIndex++;
			if (this.currentIndex < this.adList.size()) {
				this.impressionSent = this.adList.get(this.currentIndex).adTemplate.mode == 1;
			}
		}
	}

	/**
	 * Content is treated as web content when it starts with "<", references mraid.js, or the pod
	 * is HTML/link; anything else is loaded as an image into endcardImage. Each web load replaces
	 * the container's children and the webView field, and empty content does nothing.
	 */
	public final void loadAdContent(String content, ViewGroup c) {
		if (!TextUtils.isEmpty(content)) {
			if (content.startsWith("<") || content.contains("mraid.js") || "html".equalsIgnoreCase(contentType) || "link".equalsIgnoreCase(contentType)) {
				try {
					if (content.contains("mraid.js")) {
						// layoutType 7 sets the start flag, and placementType defaults to 2 when
						// there is no endCardHolder.
						boolean webStart = adList.get(currentIndex).layoutType == 7;
						int placementType = 2;
						if (endCardHolder != null) {
							placementType = endCardHolder.placementType;
						}
						webView = new MraidWebController(this,
								MraidWebController.State.ENABLED, MraidWebController.Controller.AD_CONTROLLED,
								MraidWebController.Placement.INLINE, webStart, placementType, eventContext);
					} else {
						boolean webStart = adList.get(currentIndex).layoutType == 7;
						webView = new HtmlWebController(this, webStart, eventContext);
					}
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					layoutParams.gravity = Gravity.CENTER;
					c.removeAllViews();
					c.addView(webView, layoutParams);
					webView.setWebViewListener(new WebViewEventListener(this));
					// VAST end cards and HTML pods load markup, while link pods load the content
					// as a URL.
					if ("html".equalsIgnoreCase(contentType) || "vast".equalsIgnoreCase(contentType)) {
						webView.loadHtmlResponse(content);
					} else if ("link".equalsIgnoreCase(contentType)) {
						webView.loadHttpUrl(content);
					}
				} catch (Throwable ignore) {
				}
				// The container is shown even if creating or loading the web view threw, since the
				// Throwable is swallowed.
				endcardImage.setVisibility(View.INVISIBLE);
				c.setVisibility(View.VISIBLE);
			} else {
				endcardImage.setVisibility(View.VISIBLE);
				c.setVisibility(View.INVISIBLE);
				ImageLoader.load(endcardImage, content, null, eventContext);
			}
		}
	}

	/**
	 * Called only from onCreate for HTML/link pods; the second ad's impression is reported by the
	 * countdown handler instead.
	 */
	public final void startCountdown() {
		// Report at once when no viewable time is required, else check visibility later
		if (AdViewUtil.getViewableSeconds(adConfig) == 0) {
			reportImpression();
		}else {
			LogUtil.v(TAG, "checkVisible:");
			MainThreadHelper.postDelayed(new VisibilityCheckTask(this), 1000L);
		}
	}

	// Reports the impression of the current ad
	public final void reportImpression() {
		// Slot tracking is sent once per slot through the AdPodManager flags.
		// adListener.onAdImpression and the PodImpressionTask run on every call.
		JSONObject podMap = buildPodJson(currentIndex + 1);
		reportPodImpression(podMap, currentIndex);

		// clickMap carries no position; reportPodEvent adds adpods_position, so for the first ad
		// it becomes html_imp_load, show_type 1 and position 1.
		JSONObject clickMap = new JSONObject();
		try {
			if ("html".equalsIgnoreCase(contentType) || "link".equalsIgnoreCase(contentType)) {
				clickMap.put("html_imp_load", errorReported);
			}
			clickMap.put("show_type", 1);
		} catch (Exception ignore) {
		}

		reportPodEvent(clickMap, currentIndex);

		if (adListener != null) {
			adListener.onAdImpression();
		}
	}

	/**
	 * index is 0 or 1. The early checks avoid posting when a session already exists, and the
	 * posted task repeats them. It creates the session and its event objects, hands them to the
	 * impression timer and the player, registers innerActivityMain as the ad view, starts the
	 * session and sends the loaded event, with any Throwable logged and passed to reportError.
	 */
	public final void createSession(final int index) {
		// Checked again inside the posted task, because onDestroy may set destroyed, or another
		// post may create the session, before the task runs.
		if (destroyed) {
			return;
		}
		if (index == 0 && this.adSession1 != null) {
			return;
		}
		if (index == 1 && this.adSession2 != null) {
			return;
		}
		MainThreadHelper.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (destroyed) {
						return;
					}
					if (!"vast".equalsIgnoreCase(contentType)) {
						return;
					}
					if (index == 0) {
						if (adSession1 != null) {
							return;
						}
						adSession1 = AdHelper.createVideoSession(TorneRelAds.getContext(), null, CreativeType.VIDEO, vastConfig1, resultSink, false);
						if (adSession1 != null) {
							adEvents1 = AdHelper.createAdEvents(adSession1, resultSink, false);
							mediaEvents1 = AdHelper.createMediaEvents(adSession1, resultSink, false);
							if (impressionTimer1 != null) {
								impressionTimer1.mediaEvents = mediaEvents1;
								impressionTimer1.adSession = adSession1;
							}
							if (mediaView != null) {
								mediaView.attachSession(adSession1, mediaEvents1);
							}
							AdHelper.registerAdView(adSession1, innerActivityMain, resultSink, false);
							AdHelper.startSession(adSession1, resultSink, false);
							// The skip offset is durationMillis in seconds, so 8000 ms gives 8.0.
							VastProperties properties = VastProperties.createVastPropertiesForSkippableMedia(durationMillis / 1000f, true, Position.STANDALONE);
							AdHelper.sendLoaded(adEvents1, properties, resultSink, false);
						}
					} else if (index == 1 && adSession2 == null) {
						adSession2 = AdHelper.createVideoSession(TorneRelAds.getContext(), null, CreativeType.VIDEO, vastConfig2, resultSink, false);
						if (adSession2 != null) {
							adEvents2 = AdHelper.createAdEvents(adSession2, resultSink, false);
							mediaEvents2 = AdHelper.createMediaEvents(adSession2, resultSink, false);
							if (impressionTimer2 != null) {
								impressionTimer2.mediaEvents = mediaEvents2;
								impressionTimer2.adSession = adSession2;
							}
							if (mediaView2 != null) {
								mediaView2.attachSession(adSession2, mediaEvents2);
							}
							AdHelper.registerAdView(adSession2, innerActivityMain, resultSink, false);
							AdHelper.startSession(adSession2, resultSink, false);
							VastProperties properties = VastProperties.createVastPropertiesForSkippableMedia(durationMillis / 1000f, true, Position.STANDALONE);
							AdHelper.sendLoaded(adEvents2, properties, resultSink, false);
						}
					}
				} catch (Throwable t) {
					Log.d(TAG, "createSession failed", t);
					if(resultSink != null) {
						resultSink.reportError(t.getMessage(), false);
					}
				}
			}
		});
	}

	/**
	 * adpodsPosition is 1-based; html_imp_load is added only for HTML/link pods.
	 */
	public final JSONObject buildPodJson(int adpodsPosition) {
		JSONObject podMap = new JSONObject();
		try {
			if ("html".equalsIgnoreCase(contentType) || "link".equalsIgnoreCase(contentType)) {
				podMap.put("html_imp_load", errorReported);
			}
			podMap.put("show_type", 1);
			podMap.put("adpods_position", adpodsPosition);
		} catch (Exception ignore) {
		}
		return podMap;
	}

	/**
	 * Slot impression tracking is sent once per slot. The shared started flag means only the first
	 * slot to report has its tracker started, and slot 0 also reports "IMP" with its content id.
	 * The PodImpressionTask is posted on every call, whatever the flags.
	 */
	public final void reportPodImpression(JSONObject podMap, int index) {
		final AdPodManager ctrl = adPodManager;
		if (ctrl != null && ctrl.hasSlot(index) && !ctrl.impressionSent[index]) {
			SlotTracker tracker = ctrl.slots[index];
			if (!ctrl.started) {
				tracker.start();
				ctrl.started = true;
			}
			// The tracker is rebound to its own config's VAST config, or to null when the slot has
			// no config.
			VastConfig vastConfig = tracker.config != null ? tracker.config.vastConfig : null;
			tracker.bindConfig(vastConfig);

			tracker.trackImpression(podMap);
			if (index == 0) {
				SdkConfig.getInstance().getTracker().track("IMP", tracker.config.contentId);
			}
			ctrl.impressionSent[index] = true;
		}
		MainThreadHelper.post(new PodImpressionTask(this, index));  // callback impression
	}

	/**
	 * Only slot 0 calls begin(). A null attachments gets a new object, and adpods_position is
	 * overwritten with index + 1.
	 */
	public final void reportPodEvent(JSONObject attachments, int index) {
		AdPodManager ctrl = adPodManager;
		if (ctrl != null && ctrl.hasSlot(index) && !ctrl.eventSent[index]) {
			SlotTracker tracker = ctrl.slots[index];
			// Without a config and vastData the flag stays false, so a later call can
			// still send the event.
			if (tracker.config != null && tracker.config.vastData != null) {
				if (index == 0) {
					tracker.begin();
				}
				if (attachments == null) {
					attachments = new JSONObject();
				}
				try {
					attachments.put("adpods_position", index + 1);
				} catch (JSONException ignore) {
				}
				tracker.complete(attachments);
				ctrl.eventSent[index] = true;
			}
		}
	}

	/**
	 * The slot's own click tracking is sent once and needs a VAST config; notifyClick runs on
	 * every call.
	 */
	public final void notifyPodClick(ClickCoordinates coords, JSONObject extraTrack, int index) {
		AdPodManager ctrl = adPodManager;
		if (ctrl != null && ctrl.hasSlot(index)) {
			if (!ctrl.clickSent[index]) {
				SlotTracker tracker = ctrl.slots[index];
				if (tracker.config != null && tracker.config.vastConfig != null) {
					tracker.trackClick(coords, tracker.config.vastConfig);
					ctrl.clickSent[index] = true;
				}
			}
			ctrl.notifyClick(index, coords, extraTrack);
		}
	}

	/**
	 * getAndSet(true) claims the flag atomically, so "1015" is reported at most once per slot even
	 * on repeated taps. It uses the slot config's sink and currentIndex, not the activity's sink
	 * or a parameter.
	 */
	public final void sendPrimaryClick(ClickCoordinates clickCoordinates, TouchTimingInfo touchTiming, String positionId) {
		if (adPodManager != null) {
			if (adPodManager.hasSlot(currentIndex) && !adPodManager.event1015Sent[currentIndex].getAndSet(true)) {
				VideoSlotConfig config = adPodManager.slots[currentIndex].config;
				if (config != null) {
					AdEventListener resultSink = config.resultSink;
					if (resultSink != null) {
						resultSink.reportEvent("1015", clickCoordinates, touchTiming, positionId, false, currentIndex + 1, null);
					}
				}
			}
		}
	}

	/**
	 * Same once-per-slot pattern as sendPrimaryClick, using its own flag array and event "1027".
	 */
	public final void sendSecondaryClick(ClickCoordinates clickCoordinates, TouchTimingInfo touchTiming, String positionId) {
		if (adPodManager != null) {
			if (adPodManager.hasSlot(currentIndex) && !adPodManager.event1027Sent[currentIndex].getAndSet(true)) {
				VideoSlotConfig config = adPodManager.slots[currentIndex].config;
				if (config != null) {
					AdEventListener resultSink = config.resultSink;
					if (resultSink != null) {
						resultSink.reportEvent("1027", clickCoordinates, touchTiming, positionId, false, currentIndex + 1, null);
					}
				}
			}
		}
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep it reachable; a cleared
	 * reference drops the message.
	 */
	public static class TaxVideoListHandler extends Handler {
		public WeakReference<TaxVideoListActivity> activityRef;

		public TaxVideoListHandler(TaxVideoListActivity host) {
			activityRef = new WeakReference<>(host);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			TaxVideoListActivity host = activityRef.get();
			if (host == null) return;

			// With durationMillis 8000 and 8 seconds left, a tick shows ·8s, sets progress to 0
			// and leaves 7, so elapsed is 8000 - 7000 = 1000. Once elapsed reaches the viewable
			// time, every tick on the second ad calls reportPodImpression, which posts a
			// PodImpressionTask each time.
			if (msg.what == 0) {
				if (host.countdownSeconds > 0) {
					if (!host.paused2) {
						host.adTimeText.setText("·" + host.countdownSeconds + "s");
						host.progressBar.setProgress(host.durationMillis - host.countdownSeconds * 1000);
						--host.countdownSeconds;
					}
					long elapsedMillis = host.durationMillis - host.countdownSeconds * 1000;
					int viewableMillis = AdViewUtil.getViewableSeconds(host.adConfig) * 1000;
					if (elapsedMillis >= viewableMillis) {
						if (host.currentIndex == 1) {       // second ad impression
							JSONObject podMap2 = host.buildPodJson(2);
							host.reportPodImpression(podMap2, 1);
							JSONObject clickMap2 = new JSONObject();
							try {
								clickMap2.put("html_imp_load", host.errorReported);
								clickMap2.put("show_type", 1);
							} catch (Exception ignore) {
							}
							host.reportPodEvent(clickMap2, 1);
						}
					}
					// Reschedules every second even while paused, so the loop keeps running until
					// the count reaches 0.
					sendEmptyMessageDelayed(0, 1000L);
				} else {
					host.progressBar.setVisibility(View.GONE);
					host.skipButton.setVisibility(View.VISIBLE);
					host.skipClickButton.setVisibility(View.VISIBLE);
					host.adTimeText.setText("");
					if (host.currentIndex == 1) {
						host.skipButton.setImageResource(R.drawable.tornerel_tax_ic_close2);
						if (host.finishOnComplete) {
							JSONObject jsonMap2 = new JSONObject();
							try {
								jsonMap2.put("extra", host.clickThroughUrl);
								jsonMap2.put("totalDuration", 0);
								jsonMap2.put("show_type", 1);
								jsonMap2.put("adpods_position", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendPodEvent(host, jsonMap2);
						}
					}
				}
			}
		}
	}

	/**
	 * Reports through slot 0 only when that slot has a config.
	 */
	public static void sendPodEvent(TaxVideoListActivity host, JSONObject jsonMap2) {
		if (host.adPodManager != null && host.adPodManager.slots[0].config != null) {
			host.adPodManager.slots[0].report(jsonMap2);
		}
	}

	/**
	 * Both setters return the value they store, so they can be used inside expressions.
	 */
	public static boolean setMediaReady1(TaxVideoListActivity host, boolean msg) {
		host.mediaReady1 = msg;
		return msg;
	}

	public static boolean setMediaReady2(TaxVideoListActivity host, boolean msg) {
		host.mediaReady2 = msg;
		return msg;
	}

	/**
	 * Static form of the delayed visibility check that startCountdown schedules one second later.
	 */
	public static void scheduleVisibilityCheck(TaxVideoListActivity activity) {
		LogUtil.v(TAG, "checkVisible:");
		MainThreadHelper.postDelayed(new VisibilityCheckTask(activity), 1000L);
	}

	/**
	 * index is passed through as the 1-based pod position.
	 */
	public static JSONObject buildPodJsonFor(TaxVideoListActivity host, int index) {
		return host.buildPodJson(index);
	}
}
