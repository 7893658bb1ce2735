package com.tornerel.tax.core;

/**
 * A tap's points and the tapped view's size, as text for the reports.
 */
public class ClickCoordinates {
    public String downX;
    public String downY;
    public String upX;
    public String upY;
    public String viewWidth;
    public String viewHeight;
    public String timestamp;

    @Override
    public String toString() {
        return "down(" + downX + "," + downY + ") up(" + upX + "," + upY + ") view " + viewWidth + "x" + viewHeight + " at " + timestamp;
    }
}
