/*
 * The first get() starts one SdkServer and sets sdk.baseUrl to its URL; every later call returns
 * that same instance.
 */
package sdkserver;

import java.io.IOException;

/**
 * One SDK server stand-in for the test run, with sdk.baseUrl pointed at it before ApiUrls is loaded.
 */
public class LocalSdkServer {
    private static SdkServer server;

    public static synchronized SdkServer get() {
        if (server == null) {
            try {
                server = SdkServer.start(0);
            } catch (IOException e) {
                // server stays null on failure, so the next get() tries to start again.
                throw new IllegalStateException(e);
            }
            System.setProperty("sdk.baseUrl", server.baseUrl());
        }
        return server;
    }
}
