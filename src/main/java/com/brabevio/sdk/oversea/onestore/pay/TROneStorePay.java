/*
 * Payment entry point that sends every call to the shared OneStorePayManager, so init must run
 * before pay for the manager to hold a helper, and dispose here drops that helper for all callers.
 */
package com.brabevio.sdk.oversea.onestore.pay;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.pay.TLSdkAbsPay;

public class TROneStorePay extends TLSdkAbsPay {
    public void init(Activity activity, TSdkCallback callback) {

        OneStorePayManager.getInstance().initialize(activity, callback);
    }

    @Override
    public void dispose() {
        OneStorePayManager.getInstance().dispose();
    }


    //补发SKU ITEM
    @Override
    public void notifySupplementDelivery() {
        OneStorePayManager.getInstance().notifySupplementDelivery();
    }


    @Override
    public void pay(Activity activity, OrderData data, TSdkCallback callback) {
        OneStorePayManager.getInstance().pay(activity, data, callback);
    }


}
