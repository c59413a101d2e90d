/*
 * Lets code record Kochava events in one process-wide list that is never cleared here, so events
 * from earlier callers stay in it.
 */
package com.kochava.base;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Kochava's tracker (no registry serves it): it sends nothing anywhere and keeps each
// event it is given in sentEvents, in order.
public class Tracker {
    public static final List<Event> sentEvents = new ArrayList<>();

    public static void sendEvent(Event event) {
        sentEvents.add(event);
    }

    public static void sendEvent(String eventName, String eventData) {
        Event event = new Event(eventName);
        event.data = eventData;
        sentEvents.add(event);
    }

    public static class Event {
        public final int type;
        public final String name;
        public String data;
        public Bundle payload;
        public double price;
        public String currency;
        public String orderId;

        public Event(int type) {
            this.type = type;
            this.name = null;
        }

        public Event(String name) {
            this.type = 0;
            this.name = name;
        }

        public Event setPayload(Bundle payload) {
            this.payload = payload;
            return this;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Event setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }
    }
}
