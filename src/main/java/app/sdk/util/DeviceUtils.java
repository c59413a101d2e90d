/*
 * Static helpers over PackageManager, display metrics and ActivityManager. The short aliases
 * getPackageVersionCode and dp2px only forward to getVersionCode and dpToPx, so behaviour changes
 * belong in those two. The install flag is the only state, a static value set from outside.
 */
package app.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Package versions, screen units and the current process, for the library's callers.
 */
public class DeviceUtils {
    /**
     * Static, so there is one value for the whole process, kept until it is set again.
     */
    private static boolean installLaunched;

    /**
     * The installed version code of a package, or -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic package info; versionCode is the integer code, not
            // the version name.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        return getVersionCode(context, packageName);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest instead of truncating: 10 dp at density 1.5
        // is 15.0, giving 15, and 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        // Scans the running processes for the entry with this pid, and the first match gives the
        // name.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Records that the system installer was started for the pay app.
     */
    public static void setInstallLaunched(boolean launched) {
        installLaunched = launched;
    }
}
