/*
 * Decodes an image on a new background thread, over the network for http and https URLs and from
 * local storage otherwise. It then moves to the main thread through MainThreadHelper to set the
 * bitmap and tell the callback whether loading worked. Each call starts its own thread, and
 * nothing is cached.
 */
package com.tornerel.tax.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a file path or an http(s) URL off the main thread and sets it on the main
 * thread.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public interface Callback {
        void onLoaded(boolean success);
    }

    public static void load(final ImageView view, final String url, final Callback callback, final AdEventContext eventContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Only these two prefixes are fetched over the network; any other string is
                    // treated as a file path.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        try (InputStream in = new URL(url).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
                    }
                } catch (Exception e) {
                    // A null url also lands here, because startsWith throws inside the try.
                    LogUtil.e(TAG, "image of " + (eventContext != null ? eventContext.requestId : null) + " failed: " + e);
                }
                // Copied to a final local so the main-thread runnable can capture it.
                final Bitmap loaded = bitmap;
                MainThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the view keeps whatever it showed before; only the callback
                        // learns of it.
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                        }
                        if (callback != null) {
                            callback.onLoaded(loaded != null);
                        }
                    }
                });
            }
        }).start();
    }
}
