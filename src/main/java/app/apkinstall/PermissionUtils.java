/*
 * Checks only WRITE_EXTERNAL_STORAGE, through checkSelfPermission, so the activity passed in must
 * not be null.
 */
package app.apkinstall;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether the app may write the pay app's APK to external storage before installing it.
 */
public class PermissionUtils {

    public static boolean hasPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
