/*
 * Checks that a login with an expired token sends the user to the account sign-in page. The
 * waiting login must then finish once the user signs in again and the game activity resumes.
 */
package app.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import com.bbk.account.AccountApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import app.sdk.ui.UnionHosts;
import app.sdk.ui.UnionManager;

@RunWith(RobolectricTestRunner.class)
public class SdkAccountManagerTest {

    @Test
    public void anExpiredTokenOpensTheSignInPageAndTheLoginGoesOnAfterIt() throws Exception {
        AccountServer server = UnionHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        UnionHosts.installAccountApp(app, 24);
        AccountApp.signIn(app, server, "cat");
        server.expire("cat");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<Integer> codes = new ArrayList<>();
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().login(controller.get(), (code, token, msg) -> codes.add(code));
        // The sign-in page is requested through AccountManager's add-account flow, and no login
        // result may arrive while it is open.
        UnionHosts.waitFor(() -> shadowOf(AccountManager.get(app)).peekNextAddAccountOptions() != null);
        assertTrue(codes.isEmpty());

        AccountApp.signIn(app, server, "cat");
        // Pausing and resuming stands for the return from the sign-in page; the held login
        // continues on that and reports 100.
        controller.pause().resume();
        UnionHosts.waitFor(() -> !codes.isEmpty());
        assertEquals(100, (int) codes.get(0));
    }
}
