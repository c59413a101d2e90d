/*
 * Forwards tracking events to the Kochava SDK through one lazily created shared instance. An event
 * named fb_mobile_purchase becomes a typed Kochava purchase event with price, currency and order
 * id, and every map entry is added as a string payload. Any other event is sent by name, and its
 * map entries, when present, are flattened into one string. Each send is also logged with the
 * entries it carried.
 */
package com.brabevio.sdk.oversea.kochava.track;

import android.content.Context;
import android.os.Bundle;

import com.kochava.base.Tracker;
import com.brabevio.sdk.oversea.core.track.TRAbsTrack;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KochavaTracker extends TRAbsTrack{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static KochavaTracker instance;
    private KochavaTracker() {
    }

    public static KochavaTracker getInstance() {

        // The check and the creation both run under the class lock, so concurrent first calls all
        // get the same instance.
        synchronized (KochavaTracker.class) {
            if(instance == null) {
                instance = new KochavaTracker();
            }
            return instance;
        }
    }

    @Override
    public void eventTracking(Context context, String eventName, Map valueMap) {

        // Only this exact, case-sensitive name takes the purchase path, and the comparison does
        // not fail on a null eventName.
        if("fb_mobile_purchase".equals(eventName)){
            if (valueMap != null) {
                Bundle kochavaPayloadBundle = new Bundle();
                try {
                    // A missing revenue key becomes the text null, so Double.valueOf throws and
                    // the catch below drops the whole event. For example, revenue 4.99 gives the
                    // price 4.99f.
                    Double revenue=Double.valueOf(String.valueOf(valueMap.get("revenue")));
                    LogUtils.d("Kochava 上报金额为 -->" +revenue.floatValue());
                    // A missing currency or order_id key is sent as the literal text null rather
                    // than failing.
                    String currency = String.valueOf(valueMap.get("currency"));
                    LogUtils.d("Kochava 上报货币为 -->" +currency );
                    String orderId=String.valueOf(valueMap.get("order_id"));
                    StringBuilder bundleDataBuilder = new StringBuilder();
                    Iterator<Map.Entry> it = valueMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = it.next();
                        // Every entry, including revenue, currency and order_id, is also copied
                        // into the payload as a string. A key that is not a String throws
                        // ClassCastException, and then nothing is sent.
                        kochavaPayloadBundle.putString((String) entry.getKey(), String.valueOf(entry.getValue()));
                        bundleDataBuilder.append("{ "+entry.getKey()+" : "+entry.getValue()+"}");

                    }
                    // event type 6: purchase
                    Tracker.sendEvent(new Tracker.Event(6)
                            .setPayload(kochavaPayloadBundle)
                            .setPrice(revenue.floatValue()).setCurrency(currency).setOrderId(orderId));

                    LogUtils.d("Kochava 上报事件为 -->" +eventName+".Bundle数据-->"+bundleDataBuilder.toString());
                } catch (Exception e) {
                    // A failure while building or sending is only printed, and the caller gets no
                    // signal.
                    e.printStackTrace();
                }
            } else {
                LogUtils.d("支付参数为空");
            }

        }else{//事件
            // An empty map is treated like a null map and sends a bare named event.
            if (valueMap != null&&!valueMap.isEmpty()) {
                HashMap hashMap = new HashMap();
                StringBuilder bundleDataBuilder=new StringBuilder();
                Iterator<Map.Entry> iterator = valueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    hashMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                    bundleDataBuilder.append("{ "+(String)entry.getKey()+" : "+entry.getValue()+"}");
                }
                // The data is sent as the HashMap's toString text, such as {level=3}, and its
                // entry order follows HashMap hashing rather than the input map.
                Tracker.sendEvent(eventName, String.valueOf(hashMap));
                LogUtils.d("Kochava 上报事件为 -->" +eventName+".Bundle数据-->"+bundleDataBuilder.toString());
            } else {
                Tracker.sendEvent(new Tracker.Event(eventName));
                LogUtils.d("Kochava 上报事件为 -->" +eventName);
            }

        }
    }


}
