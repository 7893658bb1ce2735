/*
 * Plays one VAST ad's media file on a SurfaceView with MediaPlayer. setup builds and prepares the
 * player asynchronously, and resume records the wish to play; whichever of onPrepared and resume
 * comes last starts playback. While the video plays, a 250 ms tick sent through MainThreadHelper
 * passes the position to the listener, and completion, errors and pauses stop the tick. OM media
 * events go out only while a session is attached, and errors go to the AdEventListener sink as
 * well as to the listener.
 */
package com.tornerel.tax.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.core.AdEventContext;
import com.tornerel.tax.core.AdEventListener;
import com.tornerel.tax.core.AdResponse;
import com.tornerel.tax.core.MainThreadHelper;
import com.tornerel.tax.vast.VastConfig;

/**
 * Plays one VAST ad's media file from disk with MediaPlayer. Playback starts at the first resume
 * after the player is prepared; progress ticks go to the listener while it plays.
 */
public class TaxMediaView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * About four progress updates a second.
     */
    private static final long TICK_MILLIS = 250L;

    public interface OnPlayerListener {
        void onStart();

        void onProgress(int positionMillis);

        void onComplete();

        void onError(int what, int extra);
    }

    /**
     * Public; once it is true, resume no longer starts playback.
     */
    public boolean completed;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;
    /**
     * Whether play has run once; it decides between an OM start with onStart and a plain OM
     * resume.
     */
    private boolean started;
    /**
     * The last request from resume or pause; onPrepared plays only if it is still true.
     */
    private boolean wantPlay;
    private boolean mute;
    private int orientation;
    private int adposPosition;
    private AdEventListener sink;
    private AdEventContext eventContext;
    private MediaEvents mediaEvents;
    private OnPlayerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked on each run, so rescheduling stops once playing turns false or the player is
            // released.
            if (playing && player != null) {
                if (listener != null) {
                    listener.onProgress(player.getCurrentPosition());
                }
                MainThreadHelper.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public TaxMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Prepares the ad's media file; the pod's items are not needed to play it. */
    public void setup(AdResponse.Listener vastData, VastConfig vastConfig) {
        // Each call makes a new player; setup must run before resume, pause or setMute reach the
        // player.
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // setMute touches the player only once prepared is true, so the choice stored
                // earlier is applied here.
                setMute(mute);
                // The video size is now known, so onMeasure can fit the aspect ratio.
                requestLayout();
                if (wantPlay) {
                    play();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting completed keeps resume from restarting a finished video.
                playing = false;
                completed = true;
                if (mediaEvents != null) {
                    mediaEvents.complete();
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            // Takes the file path from the ad's VastConfig; a bad path or a failure here becomes
            // an unknown media error.
            player.setDataSource(vastConfig.getDiskMediaFileUrl());
            player.prepareAsync();
        } catch (Exception e) {
            // Only a sink and a listener that are already set at this point hear this error.
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void fail(int what, int extra) {
        playing = false;
        // Stops the progress ticks so the listener gets no further positions after the error.
        MainThreadHelper.remove(tick);
        if (sink != null) {
            sink.reportError("video error " + what + "/" + extra + " at adpos " + adposPosition
                    + (eventContext != null ? " request " + eventContext.requestId : ""), false);
        }
        if (listener != null) {
            listener.onError(what, extra);
        }
    }

    private void play() {
        player.start();
        playing = true;
        if (!started) {
            started = true;
            if (mediaEvents != null) {
                // The OM start gets the total duration and volume 0 when muted, 1 otherwise.
                mediaEvents.start(player.getDuration(), mute ? 0f : 1f);
            }
            if (listener != null) {
                listener.onStart();
            }
        } else if (mediaEvents != null) {
            mediaEvents.resume();
        }
        // The first tick comes after 250 ms, and each tick posts the next.
        MainThreadHelper.postDelayed(tick, TICK_MILLIS);
    }

    public void resume() {
        wantPlay = true;
        // Plays neither before preparation, nor twice, nor after completion; an early call is
        // remembered through wantPlay.
        if (prepared && !playing && !completed) {
            play();
        }
    }

    public void pause() {
        // Cleared even when the video is not playing, so a later onPrepared won't start it.
        wantPlay = false;
        if (playing) {
            player.pause();
            playing = false;
            MainThreadHelper.remove(tick);
            if (mediaEvents != null) {
                mediaEvents.pause();
            }
        }
    }

    /** Holds the video while the landing page is open; onResume plays it again. */
    public void pauseForClick() {
        pause();
    }

    /**
     * After release the player is null and prepared is false, so resume, pause and the getters do
     * nothing until setup runs again.
     */
    public void release() {
        MainThreadHelper.remove(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playing = false;
    }

    public int getVideoLength() {
        // Returns 0 before preparation or after release.
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentProgress() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Keeps the choice; the player takes it when prepared. */
    public void setIsMute(boolean mute) {
        this.mute = mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (prepared) {
            // 0 silences both channels and 1 is full volume relative to the stream.
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    /** 1 fits the video to the view's height (landscape), else to its width. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setAdposPosition(int adposPosition) {
        this.adposPosition = adposPosition;
    }

    public void setTaxCustomEvent(AdEventListener sink) {
        this.sink = sink;
    }

    public void setAdEventContext(AdEventContext eventContext) {
        this.eventContext = eventContext;
    }

    /** OM media events go to mediaEvents while a session is attached. */
    public void attachSession(AdSession adSession, MediaEvents mediaEvents) {
        this.mediaEvents = adSession != null ? mediaEvents : null;
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the size the parent offers.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (prepared && player.getVideoWidth() > 0 && player.getVideoHeight() > 0) {
            float aspect = (float) player.getVideoWidth() / player.getVideoHeight();
            // Example: a 1280x720 video (aspect about 1.78) in portrait with width 1080 gets
            // height min(offered, 607); in landscape with height 1080 the width becomes
            // min(offered, 1920).
            if (orientation == 1) {
                width = Math.min(width, (int) (height * aspect));
            } else {
                height = Math.min(height, (int) (width / aspect));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // Connects the existing player to the new surface so its frames appear.
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        requestLayout();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the display before the surface goes away; the player itself is kept.
            player.setDisplay(null);
        }
    }
}
