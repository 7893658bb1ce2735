/*
 * Plain holder for one tap's timing and touch readings; callers assign the time fields directly.
 */
package com.tornerel.tax.core;

import android.view.MotionEvent;

/**
 * A tap's times, pressure and size.
 */
public class TouchTimingInfo {
    public long downMillis;
    public long upMillis;
    public long downEventTime;
    public long upEventTime;
    public float pressure;
    public float size;

    /**
     * Sets only pressure and size; the four time fields are left as they are.
     */
    public void recordMotion(MotionEvent event) {
        pressure = event.getPressure();
        size = event.getSize();
    }
}
