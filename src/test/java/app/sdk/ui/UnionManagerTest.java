/*
 * Drives UnionManager end to end under Robolectric. It covers initialisation per process, login
 * with and without the pay app, with no account and with a failing server, and payment through the
 * install dialog or the pay app. Each test starts from setUp's fresh state, with account app
 * version 24 installed and no pay app. Every login result is recorded with its code, token and
 * msg, and every payment status is recorded too.
 */
package app.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.bbk.account.AccountApp;
import com.vivo.unionpay.UnionPayService;
import com.vivo.unionpay.sdk.open.LoginListener;
import com.vivo.unionpay.sdk.open.PayCallback;
import com.vivo.unionpay.sdk.open.PayListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import account.manager.AccountApiConst;
import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class UnionManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AccountServer server;
    private Application app;
    private UnionHosts.HostActivity activity;
    /**
     * Each login result is kept as {code, token, msg} so tests can check all three.
     */
    private final List<Object[]> logins = new ArrayList<>();
    private final LoginListener loginListener = (code, token, msg) -> logins.add(new Object[]{code, token, msg});
    private final List<Integer> pays = new ArrayList<>();
    private final PayListener payListener = pays::add;
    /**
     * A new mutable map on each call, because pay type 1 adds to the map it is given.
     */
    private final PayCallback order = () -> new HashMap<>(Collections.singletonMap("orderNumber", "o-1"));

    @Before
    public void setUp() throws Exception {
        server = UnionHosts.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnionHosts.HostActivity.class).setup().get();
        // Version 24 is the account app release that hands out tokens; a test that needs the pay
        // app installs it itself.
        UnionHosts.installAccountApp(app, 24);
    }

    private void setProcess(String name) {
        // Reports a single running process with this name and the test's own pid, so a
        // process-name check sees the given name for the current process.
        shadowOf(app.getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(new RunningAppProcessInfo(name, Process.myPid(), null)));
    }

    @Test
    public void initSdkThrowsWithoutAppIdAndInitialisesOnceInTheMainProcessOnly() {
        UnionHosts.installPayApp(app);
        // In the :remote process, initSdk must bind nothing.
        setProcess(app.getPackageName() + ":remote");
        UnionManager.getInstance().initSdk(app, "app1");
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        setProcess(app.getPackageName());
        // Once the process is the main one, an empty app id throws IllegalArgumentException.
        assertThrows("appId must not be null!", IllegalArgumentException.class, () -> UnionManager.getInstance().initSdk(app, ""));
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().initSdk(app, "app1");
        // Two inits still leave one bound connection. Because of that count, the earlier
        // remote-process call cannot have counted as initialisation.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void loginWithoutPayAppGetsTheTokenThroughTheAccountApp() throws Exception {
        AccountApp.signIn(app, server, "amy");
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().login(activity, loginListener);
        UnionHosts.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the pay app, the login goes through the account app and shows LoginDialog while
        // it waits.
        assertTrue(dialog instanceof LoginDialog);
        UnionHosts.waitFor(() -> !logins.isEmpty());
        assertEquals(100, logins.get(0)[0]);
        assertFalse(((String) logins.get(0)[1]).isEmpty());
        assertFalse(((String) logins.get(0)[2]).isEmpty());
        // The dialog is closed once the 100 result, with a non-empty token and msg, has been
        // delivered.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginWithoutAccountAsksForTheSignInPageAndBackCancels() throws Exception {
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().login(activity, loginListener);
        UnionHosts.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // With no account signed in, the add-account request carries the game's own package as
        // loginpkgName.
        assertEquals(app.getPackageName(), shadowOf(AccountManager.get(app)).peekNextAddAccountOptions().getString("loginpkgName"));
        ShadowDialog.getLatestDialog().onBackPressed();
        // Backing out of the dialog cancels with 101 synchronously, so no waitFor is needed.
        assertEquals(101, logins.get(0)[0]);
    }

    @Test
    public void loginFailsWith102WhenTheAccountServerFails() throws Exception {
        // The account is signed in on the real server, but the library's URL points where nothing
        // listens, so the token request fails and the login reports 102.
        System.setProperty(AccountApiConst.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        AccountApp.signIn(app, server, "amy");
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().login(activity, loginListener);
        UnionHosts.waitFor(() -> !logins.isEmpty());
        assertEquals(102, logins.get(0)[0]);
    }

    @Test
    public void loginWithPayAppHandsOnItsAnswer() throws Exception {
        UnionHosts.installPayApp(app);
        AccountApp.signIn(app, server, "amy");
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().login(activity, loginListener);
        UnionHosts.waitFor(() -> !logins.isEmpty());
        assertEquals(100, logins.get(0)[0]);
        // On success, msg holds the account's openid user data, and the pay app answers without
        // any dialog being shown.
        assertEquals(AccountManager.get(app).getUserData(AccountManager.get(app).getAccounts()[0], "openid"), logins.get(0)[2]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void payWithoutPayAppShowsTheInstallDialogWhoseCancelFails() {
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().pay(activity, order, payListener, 2);
        // Button 0 cancels, and status 2 arrives synchronously from the click.
        UnionHosts.clickInstallDialog(0);
        assertEquals(Collections.singletonList(2), pays);
    }

    @Test
    public void installConfirmWithoutBundledApkShowsTheErrorAndFails() throws Exception {
        // Storage permission lets the confirm path reach the APK copy, which fails here because
        // HostActivity has no bundled APK.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().pay(activity, order, payListener, 2);
        UnionHosts.clickInstallDialog(2);
        UnionHosts.waitFor(() -> !pays.isEmpty());
        assertEquals(Collections.singletonList(2), pays);
        // The toast is the install error text with 102 appended.
        assertEquals(VivoValues.getString("vivo_service_plugin_install_error") + "102", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installConfirmCopiesTheBundledApkAndStartsTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.bundlePayApk(tmp.getRoot());
        File stale = new File(Environment.getExternalStorageDirectory(), ".vivounionapk/unionpay.apk");
        stale.getParentFile().mkdirs();
        // An older file at the copy target checks that the bundled APK overwrites it rather than
        // the copy being skipped.
        Files.write(stale.toPath(), new byte[]{'o', 'l', 'd'});
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().pay(activity, order, payListener, 2);
        UnionHosts.clickInstallDialog(2);
        UnionHosts.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, Files.readAllBytes(stale.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer is an ACTION_VIEW for the APK MIME type, and the pay stays held with no
        // status reported yet.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(pays.isEmpty());
    }

    @Test
    public void payWithPayAppGetsItsUnpaidStatus() throws Exception {
        UnionHosts.installPayApp(app);
        UnionManager.getInstance().initSdk(app, "app1");
        UnionManager.getInstance().pay(activity, order, payListener, 2);
        UnionHosts.waitFor(() -> !pays.isEmpty());
        // The pay app's own STATUS_UNPAID reaches the listener unchanged.
        assertEquals(Collections.singletonList(UnionPayService.STATUS_UNPAID), pays);
    }
}
