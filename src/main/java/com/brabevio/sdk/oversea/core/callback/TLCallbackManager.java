/*
 * A process-wide registry that maps request codes to Callbacks. A module registers a code, and
 * onActivityResult looks that code up and delegates to its callback.
 */
package com.brabevio.sdk.oversea.core.callback;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes activity results by request code to the callback a module registered for it; the latest
 * registration for a code wins.
 */
public class TLCallbackManager {
    private static TLCallbackManager instance;
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    private TLCallbackManager() {
    }

    public static synchronized TLCallbackManager getInstance() {
        if (instance == null) {
            instance = new TLCallbackManager();
        }
        return instance;
    }

    public void registerCallbackImpl(int requestCode, Callback callback) {
        // Replaces any earlier callback for the same code; the shown code never removes an entry,
        // so a callback stays held after use.
        callbacks.put(requestCode, callback);
    }

    /**
     * True when a callback is registered for the request code and handled the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // An unknown code gives false at once, while a known one returns whatever its callback
        // returns.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
