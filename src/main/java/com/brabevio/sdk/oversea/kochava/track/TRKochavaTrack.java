/*
 * Logs the event name and hands every call to the shared KochavaTracker instance, which does the
 * actual sending.
 */
package com.brabevio.sdk.oversea.kochava.track;

import android.content.Context;

import com.brabevio.sdk.oversea.core.track.TRAbsTrack;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.Map;

public class TRKochavaTrack extends TRAbsTrack {
    @Override
    public void eventTracking(Context context, String eventName, Map valueMap) {

        LogUtils.d("Kochava 上报事件"+eventName);
        KochavaTracker.getInstance().eventTracking(context,eventName,valueMap);
    }
}
