package app.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.vivo.unionpay.UnionPayService;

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

    @Test
    public void aPayHeldForTheInstallIsReplayedToThePayAppWhenTheUserComesBack() throws Exception {
        UnionHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UnionHosts.HostActivity> controller = Robolectric.buildActivity(UnionHosts.HostActivity.class).setup();
        controller.get().bundlePayApk(tmp.getRoot());
        List<Integer> pays = new ArrayList<>();
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().pay(controller.get(), () -> new HashMap<>(Collections.singletonMap("orderNumber", "o-2")), pays::add, 2);
        UnionHosts.clickInstallDialog(2);
        UnionHosts.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);

        UnionHosts.installPayApp(app);
        controller.pause().resume();
        UnionHosts.waitFor(() -> !pays.isEmpty());
        assertEquals(Collections.singletonList(UnionPayService.STATUS_UNPAID), pays);
    }
}
