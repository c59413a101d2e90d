/*
 * Reads a device identifier from the system settings and never returns null.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Apps may no longer read the IMEI, so the device id sent under that name is the Android id.
     */
    public String getImei() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes an empty string, so callers can add it to parameters without
        // checking for null.
        return id == null ? "" : id;
    }
}
