/*
 * Thin wrappers over android.util.Log. The Throwable in info and error is varargs so callers may
 * leave it out, and only its first element is used.
 */
package app.sdk.util;

import android.util.Log;

/**
 * The library's log, on android.util.Log. The short and long names (i/info, e/error, w/warn) are
 * one level each, as the library's callers use both.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String tag, String msg, Throwable... tr) {
        // With no throwable passed, null goes to Log.i and only the message is logged; throwables
        // after the first are ignored.
        Log.i(tag, msg, tr.length > 0 ? tr[0] : null);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable... tr) {
        Log.e(tag, msg, tr.length > 0 ? tr[0] : null);
    }
}
