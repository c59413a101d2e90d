/*
 * A named wrapper over SharedPreferences that never caches the instance, so it can be built before
 * the SDK context is set.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevio.sdk.oversea.core.core.SdkContext;

/**
 * The SharedPreferences of the given name, opened on the SDK's context at each call.
 */
public class PrefsStore {
    private final String name;

    public PrefsStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return SdkContext.getInstance().context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, so a put followed at once by process death may
        // be lost, though a later get in the same process sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
