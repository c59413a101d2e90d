package com.brabevio.sdk.oversea.facebook.core;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

/**
 * Base class for the login and share singletons. Each subclass instance gets its own callback
 * manager.
 */
public class FacebookBaseImpl {
    protected final static String[] READ_PERMISSIONS = new String[]{"public_profile", "email"};

    /**
     * Facebook request callback
     */
    protected final CallbackManager callbackManager;


    protected FacebookBaseImpl() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Whether there is no current access token or it has expired.
     */
    protected boolean isTokenExpired() {

        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing token counts as expired. Expiry is compared in milliseconds against the device
        // clock.
        return token == null || System.currentTimeMillis() > token.getExpires().getTime();
    }
}
