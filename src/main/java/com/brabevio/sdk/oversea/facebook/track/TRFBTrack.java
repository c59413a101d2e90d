/*
 * Sends the SDK's tracking events to the Facebook app-events logger. init activates app events for
 * the application, creates the logger and registers this tracker with TrackManager under the
 * Facebook channel. From then on, eventTracking turns each event's value map into a Bundle of
 * strings and logs it, with the purchase event sent to logPurchase instead of logEvent.
 */
package com.brabevio.sdk.oversea.facebook.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.track.TRAbsTrack;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * The Facebook tracker: events go to Facebook's AppEventsLogger, the purchase event as a purchase
 * of its revenue in its currency. init joins it to TrackManager.
 */
public class TRFBTrack extends TRAbsTrack {
    private AppEventsLogger logger;

    public void init(Activity activity) {
        AppEventsLogger.activateApp(activity.getApplication());
        logger = AppEventsLogger.newLogger(activity);
        // Registration comes last, so the logger is already set by the time TrackManager can route
        // an event here.
        TrackManager.getInstance().addTrack(TRChannelType.Facebook, this);
    }

    @Override
    public void eventTracking(Context context, String eventName, Map valueMap) {
        LogUtils.d("Facebook 上报事件" + eventName);
        Bundle params = new Bundle();
        for (Object entry : valueMap.entrySet()) {
            // Every key and value goes in as text through String.valueOf, so a number 9.99 becomes
            // "9.99" and a null value becomes "null".
            params.putString(String.valueOf(((Map.Entry) entry).getKey()), String.valueOf(((Map.Entry) entry).getValue()));
        }
        if (AppEventsConstants.EVENT_NAME_PURCHASED.equals(eventName)) {
            // The revenue must parse as a BigDecimal and the currency must be an ISO 4217 code
            // such as USD, or these constructors throw. Both entries also stay in params.
            logger.logPurchase(new BigDecimal(String.valueOf(valueMap.get("revenue"))),
                    Currency.getInstance(String.valueOf(valueMap.get("currency"))), params);
        } else {
            logger.logEvent(eventName, params);
        }
    }
}
