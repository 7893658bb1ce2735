package com.tornerel.tax.core;

import com.tornerel.tax.vast.VastConfig;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The slots of a pod and the flags that keep each slot's reports to one.
 */
public class AdPodManager {
    public final VideoSlotConfig config;
    public final SlotTracker[] slots;
    public final boolean[] impressionSent;
    public final boolean[] eventSent;
    public final boolean[] clickSent;
    public final AtomicBoolean[] event1015Sent;
    public final AtomicBoolean[] event1027Sent;
    public boolean started;

    public AdPodManager(VideoSlotConfig config, int count) {
        this.config = config;
        slots = new SlotTracker[count];
        impressionSent = new boolean[count];
        eventSent = new boolean[count];
        clickSent = new boolean[count];
        event1015Sent = new AtomicBoolean[count];
        event1027Sent = new AtomicBoolean[count];
        for (int i = 0; i < count; i++) {
            event1015Sent[i] = new AtomicBoolean();
            event1027Sent[i] = new AtomicBoolean();
        }
    }

    /** Gives slot index its own copy of the config, carrying vastConfig. */
    public void initSlot(int index, VastConfig vastConfig) {
        slots[index] = new SlotTracker(config.withVastConfig(vastConfig));
    }

    public boolean hasSlot(int index) {
        return index >= 0 && index < slots.length && slots[index] != null;
    }

    /** Reports every click on the slot, unlike the one-shot slot tracking. */
    public void notifyClick(int index, ClickCoordinates coordinates, JSONObject extraTrack) {
        slots[index].send("pod_click", AdHelper.merge(AdHelper.clickJson(coordinates), extraTrack));
    }
}
