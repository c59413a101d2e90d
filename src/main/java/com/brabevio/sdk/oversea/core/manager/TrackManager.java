/*
 * Holds one tracker per channel type and fans events out to them. eventTracking walks the map and
 * calls each tracker whose key matches the requested type, or every tracker when the type is
 * AllChannel. The share and pay helpers fix the event name and always target all channels.
 */
package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.track.TRAbsTrack;

import java.util.EnumMap;
import java.util.Map;

/**
 * The trackers the SDK joined, one per channel; events go to one channel or to all of them.
 */
public class TrackManager {
    private static TrackManager instance;
    /**
     * An EnumMap iterates in the enum's declaration order, so trackers receive an event in that
     * order; adding a second tracker for the same type replaces the first.
     */
    private final Map<TRChannelType, TRAbsTrack> tracks = new EnumMap<>(TRChannelType.class);

    private TrackManager() {
    }

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public void addTrack(TRChannelType type, TRAbsTrack track) {
        tracks.put(type, track);
    }

    public void eventTracking(TRChannelType type, String eventName, Map valueMap) {
        for (Map.Entry<TRChannelType, TRAbsTrack> entry : tracks.entrySet()) {
            // Each tracker gets the SDK's stored context; with no trackers added, the loop does
            // nothing.
            if (type == TRChannelType.AllChannel || type == entry.getKey()) {
                entry.getValue().eventTracking(SdkContext.getInstance().context, eventName, valueMap);
            }
        }
    }

    /**
     * type 1 a share that went out, 2 one cancelled or failed.
     */
    public void trackShareEvent(int type, Map valueMap) {
        // Any type other than 1 counts as failed, so 2 and 0 both send share_failed.
        eventTracking(TRChannelType.AllChannel, type == 1 ? "share_success" : "share_failed", valueMap);
    }

    /**
     * A paid order: revenue, currency, order_id, .. (the name the trackers know as a purchase).
     */
    public void trackPayEvent(Map valueMap) {
        eventTracking(TRChannelType.AllChannel, "fb_mobile_purchase", valueMap);
    }

    public void trackPayFailedEvent(Map valueMap) {
        eventTracking(TRChannelType.AllChannel, "pay_failed", valueMap);
    }
}
