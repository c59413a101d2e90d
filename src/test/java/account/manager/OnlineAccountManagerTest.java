/*
 * Checks what OnlineAccountManager tells its token listeners when an external app asks for account
 * info, for an older account app, a current one and an unreachable server. ask registers a
 * listener, makes the request, waits for the first reply and unregisters the listener, so each
 * step sees only its own answer.
 */
package account.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bbk.account.AccountApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sdk.ui.UnionHosts;

@RunWith(RobolectricTestRunner.class)
public class OnlineAccountManagerTest {
    private final List<JSONObject> replies = new ArrayList<>();

    private JSONObject ask(OnlineAccountManager manager) throws Exception {
        replies.clear();
        // Each reply must be JSON; any other text fails the test through the AssertionError.
        TokenInfoListener listener = info -> {
            try {
                replies.add(new JSONObject(info));
            } catch (Exception e) {
                throw new AssertionError(info, e);
            }
        };
        manager.addTokenListener(listener);
        manager.getAccountInfoForExternalApp(false, null, "app1", manager.getSignedInfo());
        UnionHosts.waitFor(() -> !replies.isEmpty());
        manager.removeTokenListener(listener);
        // If nothing arrived within waitFor's 5 s, this throws instead of returning a reply.
        return replies.get(0);
    }

    @Test
    public void tellsTheTokenListenerTheOpenTokenOrWhyThereIsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnionHosts.installAccountApp(app, 23);
        AccountApp.signIn(app, UnionHosts.start(), "eve");
        OnlineAccountManager manager = OnlineAccountManager.getInstance(app);
        // Account app version 23 gives stat -4 with no service bound, so the version is checked
        // before any binding.
        assertEquals(-4, ask(manager).getInt("stat"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // The same manager is asked again, so it must look up the account app's version on each
        // request for this step to pass.
        UnionHosts.installAccountApp(app, 24);
        JSONObject token = ask(manager);
        assertEquals(2, token.length());
        assertFalse(token.getString("partnerOpenid").isEmpty());
        assertFalse(token.getString("openToken").isEmpty());

        // Points the server URL at a port where nothing listens; start sets it back for the next
        // test.
        System.setProperty(AccountApiConst.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        assertEquals(13, ask(manager).getInt("stat"));
    }
}
