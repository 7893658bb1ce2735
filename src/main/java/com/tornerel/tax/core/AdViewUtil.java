package com.tornerel.tax.core;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowInsets;

public class AdViewUtil {

    /** Seconds the ad must be seen before its impression counts; 0 without a config. */
    public static int getViewableSeconds(AdResponse adConfig) {
        return adConfig != null && adConfig.config != null ? adConfig.config.viewableSeconds : 0;
    }

    /** True when the up point parses and lies inside the tapped view. */
    public static boolean isClickValid(AdResponse adConfig, ClickCoordinates coordinates) {
        try {
            int x = Integer.parseInt(coordinates.upX);
            int y = Integer.parseInt(coordinates.upY);
            return x >= 0 && y >= 0 && x <= Integer.parseInt(coordinates.viewWidth) && y <= Integer.parseInt(coordinates.viewHeight);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isMutedByDefault(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * The root's window inset on side (0 left, 1 top, 2 right, 3 bottom) less the extraPx the
     * layout already gives; 0 without insets.
     */
    public static int getInset(View root, int side, int extraPx) {
        WindowInsets insets = root.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        int[] sides = {insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()};
        return sides[side] - extraPx;
    }
}
