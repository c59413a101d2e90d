/*
 * A lazily created singleton holding process-wide state. TSdkAPI.init fills the public fields, and
 * other SDK code reads and changes the login flags directly.
 */
package com.brabevio.sdk.oversea.core.core;

import android.content.Context;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PrefsStore;

/**
 * The SDK's state for this process: what TSdkAPI.init was given (context, product id, channel and
 * the game's callback), the SDK's preferences and the login flags.
 */
public class SdkContext {
    private static SdkContext instance;

    public Context context;
    public int productId;
    public String channelMark;
    public TSdkCallback callback;
    /**
     * PrefsStore reads context at each call, so these preferences work only after context is set;
     * before that, any read throws NullPointerException.
     */
    public final PrefsStore preferences = new PrefsStore("tr_sdk_config");
    public boolean loggedIn;
    public boolean loginInProgress;
    public boolean needsRefresh;

    private SdkContext() {
    }

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    private void notifyGame(int code, String msg) {
        // With no game callback registered, the result is dropped without notice.
        if (callback != null) {
            callback.onResult(new SDKResult(code, null, msg));
        }
    }

    /**
     * Called when the login screen closes: a session that did not log in is reported to the game as
     * a cancelled login (2003).
     */
    public void refreshSession() {
        // Checks only loggedIn, so a session that did log in closes without any message.
        if (!loggedIn) {
            notifyGame(2003, "login cancelled");
        }
    }

    /**
     * Ends the session and tells the game (2010).
     */
    public void userLogout() {
        // The flag is cleared before the game is told, so a callback that checks it sees the
        // logged-out state.
        loggedIn = false;
        notifyGame(2010, "logout");
    }
}
