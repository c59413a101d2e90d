/*
 * Turns the library's usage events into log lines: each overload adds a suffix to the event id and
 * ends in the two-argument reportEvent, which puts the app's package name in front and writes at
 * info level through Logger.
 */
package app.sdk.ui.stats;

import android.content.Context;

import app.sdk.util.Logger;

/**
 * The library's usage events (initialised, login asked and answered, install dialog shown and
 * clicked). There is no stats server here: each event goes to the library's log with the app's
 * package.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void reportEvent(Context context, String eventId) {
        Logger.info(TAG, context.getPackageName() + " event " + eventId);
    }

    public static void reportEvent(Context context, String eventId, int code) {
        // Example: eventId "login" with code 3 is logged as the package name followed by " event
        // login code=3".
        reportEvent(context, eventId + " code=" + code);
    }

    public static void trackExposure(Context context, String eventId) {
        reportEvent(context, eventId + " shown");
    }

    public static void trackClick(Context context, String eventId, boolean confirmed) {
        reportEvent(context, eventId + " clicked confirm=" + confirmed);
    }
}
