/*
 * Checks how the tracker turns the game's event calls into Kochava Tracker events, read back from
 * Tracker's static sentEvents list, which setUp clears before each test.
 */
package com.brabevio.sdk.oversea.kochava.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kochava.base.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KochavaTrackerTest {
    private final KochavaTracker tracker = KochavaTracker.getInstance();

    @Before
    public void setUp() {
        Tracker.sentEvents.clear();
    }

    @Test
    public void purchaseIsSentWithItsRevenueAndDroppedWithoutOne() {
        Map<String, Object> values = new HashMap<>();
        values.put("currency", "USD");
        values.put("order_id", "o7");
        // A purchase with no revenue entry sends nothing.
        tracker.eventTracking(null, "fb_mobile_purchase", values);
        assertTrue(Tracker.sentEvents.isEmpty());

        values.put("revenue", "1.5");
        // With revenue "1.5" the purchase is sent as an event of type 6. The string is parsed to
        // price 1.5, currency and order id are copied, and the payload still holds the revenue as
        // text.
        tracker.eventTracking(null, "fb_mobile_purchase", values);
        Tracker.Event event = Tracker.sentEvents.get(0);
        assertEquals(6, event.type);
        assertEquals(1.5, event.price, 0.0001);
        assertEquals("USD", event.currency);
        assertEquals("o7", event.orderId);
        assertEquals("1.5", event.payload.getString("revenue"));
    }

    @Test
    public void otherEventsGoByNameWithTheirValuesAsText() {
        Map<String, Object> values = new HashMap<>();
        values.put("level", 3);
        tracker.eventTracking(null, "level_up", values);
        tracker.eventTracking(null, "create_role", new HashMap<>());

        assertEquals("level_up", Tracker.sentEvents.get(0).name);
        // Other events keep their name and carry the value map's toString text, here {level=3}. An
        // empty map gives null data, not {}.
        assertEquals("{level=3}", Tracker.sentEvents.get(0).data);
        assertEquals("create_role", Tracker.sentEvents.get(1).name);
        assertNull(Tracker.sentEvents.get(1).data);
    }
}
