/*
 * True only for a non-null activity that is neither finishing nor destroyed.
 */
package app.apkinstall;

import android.app.Activity;

/**
 * Whether an activity can still show the library's dialogs.
 */
public class ApkUtils {

    public static boolean isReady(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
