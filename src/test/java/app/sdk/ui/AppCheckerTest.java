/*
 * Checks that a login or payment started while the pay app is absent is held through the install
 * prompt. It must then be replayed once the app is installed and the game activity resumes. setUp
 * bundles an APK in the host activity's assets and grants storage access, so the confirm button
 * can copy the APK and start the installer.
 */
package app.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.vivo.unionpay.UnionPayService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCheckerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ActivityController<UnionHosts.HostActivity> controller;

    @Before
    public void setUp() throws Exception {
        UnionHosts.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(UnionHosts.HostActivity.class).setup();
        // Without the bundled APK, confirming would show the install error and fail at once
        // instead of starting the installer.
        controller.get().bundlePayApk(tmp.getRoot());
        UnionManager.getInstance().initSdk(app, "app1");
    }

    /** Confirms the install dialog, lets the pay app be installed and comes back to the game. */
    private void installAndComeBack() throws InterruptedException {
        UnionHosts.clickInstallDialog(2);
        // The started installer intent shows the install flow ran before the pay app appears.
        UnionHosts.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        UnionHosts.installPayApp(app);
        // The resume is what triggers the replay, as when the user comes back from the installer.
        controller.pause().resume();
    }

    @Test
    public void aPayHeldForTheInstallIsReplayedToThePayAppWhenTheUserComesBack() throws Exception {
        List<Integer> pays = new ArrayList<>();
        UnionManager.getInstance().pay(controller.get(), () -> new HashMap<>(Collections.singletonMap("orderNumber", "o-2")), pays::add, 2);
        // a second pay while the first is held goes on at once and leaves the held one in place
        UnionManager.getInstance().pay(controller.get(), () -> new HashMap<>(Collections.singletonMap("orderNumber", "o-3")), status -> { }, 2);
        installAndComeBack();
        UnionHosts.waitFor(() -> !pays.isEmpty());
        // The singleton list means the first pay's listener got exactly one status, the pay app's
        // answer to the replayed order.
        assertEquals(Collections.singletonList(UnionPayService.STATUS_UNPAID), pays);
    }

    @Test
    public void aLoginHeldForTheInstallIsReplayedEvenAfterASecondLoginCall() throws Exception {
        List<Integer> logins = new ArrayList<>();
        UnionManager.getInstance().login(controller.get(), (code, token, msg) -> logins.add(code));
        UnionManager.getInstance().login(controller.get(), (code, token, msg) -> { });
        installAndComeBack();
        UnionHosts.waitFor(() -> !logins.isEmpty());
        // Exactly one result, 101, reaches the first listener, so the second login call neither
        // replaced the held login nor made it report twice.
        assertEquals(Collections.singletonList(101), logins);
    }
}
