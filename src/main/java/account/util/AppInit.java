/*
 * Turns on Logger's debug output only when the FLAG_DEBUGGABLE bit is set in the app's flags.
 */
package account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Sets up the account library's utilities for the app: debug logging when the app is debuggable.
 */
public class AppInit {

    public static void init(Context context) {
        Logger.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
