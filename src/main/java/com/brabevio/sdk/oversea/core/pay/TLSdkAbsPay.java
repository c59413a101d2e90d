/*
 * Base for a channel's pay module. pay is required, while dispose and notifySupplementDelivery are
 * empty hooks that a channel overrides when its store needs them.
 */
package com.brabevio.sdk.oversea.core.pay;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;

/**
 * A channel's pay module: pay runs the store's purchase for an order the SDK's server created and
 * reports 5001 paid, 5002 failed, 5006 delivery failed, 5010 delivered.
 */
public abstract class TLSdkAbsPay {
    public abstract void pay(Activity activity, OrderData data, TSdkCallback callback);

    /**
     * Releases the store connection.
     */
    public void dispose() {
    }

    /**
     * Delivers purchases that were paid but not yet delivered.
     */
    public void notifySupplementDelivery() {
    }
}
