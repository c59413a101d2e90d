/*
 * Builds the game's success report from the session login held by AccountManager2 and delivers it
 * through the SDK's registered callback. It must run after a login has been saved there; with no
 * saved login, or no registered callback, it does nothing.
 */
package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a finished login to the game.
 */
public class SessionManager {
    private static SessionManager instance;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Reports this session's login to the game as 2001, with data {"uid", "token", "account"}.
     */
    public void onLoginFinished() {
        LoginDate loginDate = AccountManager2.getInstance().getLoginDate();
        SdkContext sdk = SdkContext.getInstance();
        // Silent return: the game hears nothing when no callback is set or no login was saved.
        if (sdk.callback == null || loginDate == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject()
                    .put("uid", loginDate.getUid())
                    .put("token", loginDate.getToken())
                    .put("account", loginDate.getAccount());
            sdk.callback.onResult(new SDKResult(2001, data.toString(), "login success"));
        } catch (JSONException e) {
            // A failure while building the JSON is reported as 2002 with the exception's message
            // and no data.
            sdk.callback.onResult(new SDKResult(2002, null, e.getMessage()));
        }
    }
}
