/*
 * Base for a channel tracker, which receives each event name with its values and a context.
 */
package com.brabevio.sdk.oversea.core.track;

import android.content.Context;

import java.util.Map;

/**
 * A channel's event tracker.
 */
public abstract class TRAbsTrack {
    public abstract void eventTracking(Context context, String eventName, Map valueMap);
}
