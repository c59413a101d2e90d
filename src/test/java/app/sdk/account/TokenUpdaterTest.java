/*
 * Checks the error codes TokenUpdater gives when no open token can be had: 0 with no signed-in
 * account, 2 for an expired token, and 3 for other failures, here an empty app id.
 */
package app.sdk.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bbk.account.AccountApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.manager.OnlineAccountManager;
import accountserver.AccountServer;
import app.sdk.callback.TokenCallback;
import app.sdk.ui.UnionHosts;

@RunWith(RobolectricTestRunner.class)
public class TokenUpdaterTest {
    private final List<Integer> errors = new ArrayList<>();

    private void request(Application app, String appId) throws InterruptedException {
        errors.clear();
        new TokenUpdater().requestOpenToken(OnlineAccountManager.getInstance(app), appId, new TokenCallback() {
            @Override
            public void onTokenReceived(String openId, String openToken) {
                // A received token is recorded as -1, so an unexpected success fails the code
                // assertions.
                errors.add(-1);
            }

            @Override
            public void onTokenError(int code, String msg) {
                errors.add(code);
            }
        });
        UnionHosts.waitFor(() -> !errors.isEmpty());
    }

    @Test
    public void mapsNoAccountTo0AnExpiredTokenTo2AndOtherStatsTo3() throws Exception {
        AccountServer server = UnionHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        UnionHosts.installAccountApp(app, 24);
        request(app, "app1");
        assertEquals(0, (int) errors.get(0));

        AccountApp.signIn(app, server, "dan");
        server.expire("dan");
        request(app, "app1");
        assertEquals(2, (int) errors.get(0));

        // Signing in again refreshes the token, so the 3 that follows comes from the empty app id
        // alone.
        AccountApp.signIn(app, server, "dan");
        request(app, "");
        assertEquals(3, (int) errors.get(0));
    }
}
