/*
 * Maps the current configuration's orientation to a report flag: landscape gives 1, and portrait
 * or undefined gives 0.
 */
package com.tornerel.tax.core;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {

    /** 1 in landscape, else 0. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }
}
