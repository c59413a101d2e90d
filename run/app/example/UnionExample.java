package app.example;

import android.app.Activity;
import android.app.Application;

import com.bbk.account.AccountApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import accountserver.AccountServer;
import app.sdk.ui.UnionHosts;
import app.sdk.ui.UnionManager;

/**
 * The library's login and pay against the stand-in hosts, printing what the listeners receive.
 * Run: mvn -q test-compile exec:java@start -Dstart=app.example.UnionExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnionExample {

    @Test
    public void run() throws Exception {
        // The hosts' part: the account server, the account app with an account signed in.
        AccountServer server = UnionHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        UnionHosts.installAccountApp(app, 24);
        AccountApp.signIn(app, server, "amy");
        // A plain Activity, set up by Robolectric, stands in for the caller's page in both the
        // login and the pay.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UnionManager union = UnionManager.getInstance();
        union.initSdk(app, "example-app");
        // One flag per step, held in an array so the lambdas can set it: index 0 is the login,
        // index 1 the pay.
        boolean[] done = new boolean[2];
        union.login(activity, (code, token, msg) -> {
            System.out.println("LoginListener.onLoginResult(" + code + ", " + token + ", " + msg + ")");
            done[0] = true;
        });
        UnionHosts.waitFor(() -> done[0]);

        // The pay app is installed now; a payment goes to it.
        UnionHosts.installPayApp(app);
        // The order reaches pay through a supplier, which returns this same map each time it is
        // asked.
        Map<String, String> order = new HashMap<>();
        order.put("orderNumber", "example-1");
        order.put("orderAmount", "600");
        union.pay(activity, () -> order, status -> {
            System.out.println("PayListener.onPayResult(" + status + ")");
            done[1] = true;
        }, 2);
        UnionHosts.waitFor(() -> done[1]);
    }
}
