/*
 * Holds one process-wide Facebook CallbackManager that the login flow uses to route activity
 * results, and starts the Facebook tracking helper when asked. Always obtain it through
 * getInstance so every caller shares the same callback manager.
 */
package com.brabevio.sdk.oversea.facebook.core;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.brabevio.sdk.oversea.facebook.track.TRFBTrack;

public class FacebookCoreManager {
    private static FacebookCoreManager instance = null;
    /**
     * Facebook request callback function
     */
    public CallbackManager callbackManager;

    private FacebookCoreManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The class lock makes the null check and the creation one step, so concurrent first calls
     * still end up with a single instance.
     */
    public static FacebookCoreManager getInstance() {
        synchronized (FacebookCoreManager.class) {
            if (instance == null) {
                instance = new FacebookCoreManager();
            }
            return instance;
        }
    }

    /**
     * Facebook track init
     *
     * @param app Activity
     */
    public void initTrack(Activity app) {
        TRFBTrack trFBTrack = new TRFBTrack();
        trFBTrack.init(app);
    }

}
