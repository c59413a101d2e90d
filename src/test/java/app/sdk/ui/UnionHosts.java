/*
 * Test support that fakes the host device under Robolectric. start prepares fresh library state
 * against a shared AccountServer. installAccountApp and installPayApp register packages whose
 * service binds return in-process binders. HostActivity can carry a bundled pay APK, and
 * clickInstallDialog and waitFor drive the dialog and the main looper. Tests call start first,
 * usually in setUp, because the library's singletons and FileProvider's cache would otherwise keep
 * the previous test's application and folders.
 */
package app.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.bbk.account.AccountApp;
import com.vivo.unionpay.UnionPayService;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import account.manager.AccountApiConst;
import account.manager.OnlineAccountManager;
import accountserver.AccountServer;
import app.sdk.account.SdkAccountManager;

/**
 * The hosts' part under Robolectric, for the library's tests and example: the account server
 * stand-in, and "installing" the stand-in apps (package, service binder, account authenticator).
 */
public class UnionHosts {
    private static AccountServer server;

    /**
     * The account server for this run, with the library pointed at it; the library's singletons,
     * which outlive a test's application, are forgotten.
     */
    public static synchronized AccountServer start() throws IOException, ReflectiveOperationException {
        // One server serves the whole run; later calls reuse it.
        if (server == null) {
            server = new AccountServer(0);
        }
        // Set on every call because some tests point the property at an unreachable address.
        System.setProperty(AccountApiConst.SERVER_URL_PROPERTY, server.baseUrl());
        for (Class<?> type : new Class<?>[]{UnionManager.class, SdkAccountManager.class, OnlineAccountManager.class, ApkMonitor.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared, so no instance created
                // in an earlier test survives in them.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // FileProvider keeps each authority's roots, which hold the last test's storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private to FileProvider, so it is reached by reflection; clearing the map
        // drops every authority's cached roots.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return server;
    }

    public static void installAccountApp(Application app, int versionCode) {
        // Binding with OnlineAccountManager.ACTION_AIDL to com.bbk.account reaches the given
        // AidlService. The version code lets tests choose which account app release the library
        // sees, as 23 and 24 do.
        install(app, "com.bbk.account", versionCode, OnlineAccountManager.ACTION_AIDL, new AccountApp.AidlService(app));
        // Registering the authenticator for the account type lets the add-account requests that
        // the sign-in tests peek at go through AccountManager.
        shadowOf(AccountManager.get(app)).addAuthenticator(AccountApp.ACCOUNT_TYPE);
    }

    public static void installPayApp(Application app) {
        install(app, ApkMonitor.PAY_PACKAGE, 1, ApkMonitor.ACTION_COMMAND, new UnionPayService(app));
        // The PACKAGE_ADDED broadcast with a package: URI tells receivers registered for package
        // additions that the pay app now exists.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ApkMonitor.PAY_PACKAGE)));
    }

    private static void install(Application app, String pkg, int versionCode, String action, IBinder binder) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // bindService with an intent carrying this action and package connects to the given binder
        // under a made-up component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg),
                new ComponentName(pkg, pkg + ".Service"), binder);
    }

    /**
     * An activity whose assets can hold the pay app's APK under vivounionsdk/, as an app that
     * bundles it would.
     */
    public static class HostActivity extends Activity {
        private AssetManager assets;

        public void bundlePayApk(File dir) throws IOException {
            File zip = new File(dir, "assets.zip");
            // The assets/ prefix makes the entry readable from the asset root as
            // vivounionsdk/unionpay.apk; its four bytes are what the copy test compares.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("assets/vivounionsdk/unionpay.apk"));
                out.write(new byte[]{'P', 'K', 3, 4});
            }
            // A new AssetManager reading this zip replaces the activity's own assets from here on.
            assets = new AssetManager();
            assets.addAssetPath(zip.getPath());
        }

        @Override
        public AssetManager getAssets() {
            // Activities that never bundle keep their normal assets, so the install path finds no
            // APK in them.
            return assets != null ? assets : super.getAssets();
        }
    }

    /**
     * Clicks the pay app's install dialog: 0 cancel, 2 confirm.
     */
    public static void clickInstallDialog(int button) {
        // Walks the dialog's view tree to the button bar, the fourth child of the first content
        // child, and clicks the child at the given index, so it depends on that layout.
        ViewGroup content = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(3)).getChildAt(button).performClick();
    }

    /**
     * Runs the main looper until done holds (replies come on other threads), for up to 5 s.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each turn advances the main looper by 10 ms of scheduled time and sleeps 10 ms of real
        // time so background threads can post. After 5 s the loop gives up without failing,
        // leaving the caller's assertions to catch a timeout.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A last idle runs whatever the final turn posted, so callbacks queued just as done turned
        // true still run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
