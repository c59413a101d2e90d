/*
 * Wraps android.util.Log; d writes only while debug is set, while i and e always write.
 */
package account.util;

import android.util.Log;

/**
 * The account library's log; debug lines only in a debuggable app (see AppInit).
 */
public class Logger {
    /**
     * Package-private and false until AppInit.init sets it.
     */
    static boolean debug;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
