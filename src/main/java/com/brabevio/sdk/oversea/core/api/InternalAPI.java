package com.brabevio.sdk.oversea.core.api;

import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK's own parts share: the login modules TSdkAPI registers by platform name.
 */
public class InternalAPI {
    private static final Map<String, TLSdkAbsLogin> loginModules = new HashMap<>();

    static void registerLoginModule(String platform, TLSdkAbsLogin login) {
        loginModules.put(platform, login);
    }

    /**
     * The login module registered under the platform name ("Facebook", ..), or null.
     */
    public static TLSdkAbsLogin getLoginModule(String platform) {
        return loginModules.get(platform);
    }
}
