/*
 * Base for a channel's login module: login starts the channel's sign-in and reports the outcome to
 * the callback, while loginOut does nothing unless a channel overrides it.
 */
package com.brabevio.sdk.oversea.core.login;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;

/**
 * A channel's login module: it reports 2001 with {"uid", ..} on success, 2002 on failure and 2003
 * when the player cancels.
 */
public abstract class TLSdkAbsLogin {
    public abstract void login(Activity activity, TSdkCallback callback);

    public void loginOut(TSdkCallback callback) {
    }
}
