/*
 * Drives the public SDK facade end to end under Robolectric: initialization, login, logout, event
 * tracking, sharing, activity results and payment, with a local SDK server answering requests.
 * Every call reports through the single callback given to init, which appends each result code to
 * codes, so most tests assert the whole code sequence starting with the 1001 a successful init
 * gives. Work is settled either by idling the main looper or by Screens.await until an expected
 * code arrives. Login is driven through the real dialog with Screens.type and click, and the
 * payment tests first save a login and enter a role before calling pay.
 */
package com.brabevio.sdk.oversea.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.Screens;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.permission.PermissionWrapper;
import com.brabevio.sdk.oversea.core.share.model.ShareLinkBuilder;
import com.brabevio.sdk.oversea.core.share.model.SharePhotoBuilder;
import com.brabevio.sdk.oversea.core.share.model.ShareVideoBuilder;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.facebook.login.TRFacebookLogin;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.google.gson.Gson;
import com.kochava.base.Tracker;
import com.onestore.iap.api.PurchaseClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class TSdkAPITest {
    /**
     * Every result code the init callback has received, in arrival order; it fills only after a
     * test calls init.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // The local server is fetched before any SDK call; later tests reach the same instance
        // through get() for its accounts and orders.
        LocalSdkServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only INTERNET is granted here; the storage permission a test adds is left ungranted, so
        // init has to request it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    private void init() {
        // The listener keeps only the code of each result.
        TSdkAPI.getInstance().init(activity, 58, "android_ylhx", result -> codes.add(result.code));
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper, which is how work posted during init or share
        // completes inside the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(int code) {
        // Keeps polling through Screens.await until the code arrives, for outcomes a single idle
        // does not settle.
        Screens.await(() -> codes.contains(code));
    }

    @Test
    public void initAsksForThePermissionsAndStartsTheModules() {
        // Registered before init; the test then checks it was the first permission init requested.
        TSdkAPI.getInstance().addGameInitPermission(new PermissionWrapper(Manifest.permission.WRITE_EXTERNAL_STORAGE, "d", "u", true));
        init();

        // A successful init reports exactly one code, 1001.
        assertEquals(List.of(1001), codes);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(FacebookSdk.isInitialized());
        // The login module named Facebook is registered during init.
        assertTrue(InternalAPI.getLoginModule("Facebook") instanceof TRFacebookLogin);
    }

    @Test
    public void initThatFailsGives1002() {
        // A null activity makes init fail synchronously: 1002 is already recorded without idling
        // the looper.
        TSdkAPI.getInstance().init(null, 58, "android_ylhx", result -> codes.add(result.code));
        assertEquals(List.of(1002), codes);
    }

    @Test
    public void loginOpensTheLoginScreenAndReportsAFailedThenASuccessfulLogin() {
        init();
        LocalSdkServer.get().accounts.register(Map.of("account", "sdk_api_player", "pwd", "pw1"));
        // SdkConfig.mode is global state; it is set to 1 for this test and restored in finally so
        // later tests see their original value.
        int mode = SdkConfig.mode;
        SdkConfig.mode = 1;
        try {
            TSdkAPI.getInstance().login(activity);
            Dialog dialog = Screens.latest();
            assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
            Screens.type(dialog, "tr_input_account_et", "sdk_api_player");
            Screens.type(dialog, "tr_input_password_et", "wrong");
            Screens.click(dialog, "tr_login");
            // A wrong password gives 2002, and the same dialog is then reused with the right
            // password to reach 2001.
            waitFor(2002);
            Screens.type(dialog, "tr_input_password_et", "pw1");
            Screens.click(dialog, "tr_login");
            waitFor(2001);
        } finally {
            SdkConfig.mode = mode;
        }
    }

    @Test
    public void userLogoutEndsTheFacebookSessionAndGives2010() {
        init();
        // Installs a current Facebook access token so the logout can be seen to clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "user", null, null, null, null, null, null, null));

        TSdkAPI.getInstance().userLogout();

        assertNull(AccessToken.getCurrentAccessToken());
        // Logout reports 2010 right after init's code, with no login between.
        assertEquals(List.of(1001, 2010), codes);
    }

    @Test
    public void eventTrackingToAllChannelsReachesFacebookAndKochava() {
        init();
        // Debug mode plus the app events logging behavior makes the Facebook SDK log each event,
        // where ShadowLog can read it.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Map<String, Object> values = new HashMap<>();
        values.put("revenue", "0.99");
        values.put("currency", "USD");
        values.put("order_id", "o1");

        TSdkAPI.getInstance().eventTracking(TRChannelType.AllChannel, "fb_mobile_purchase", values);

        // The Facebook event must carry its name and the revenue as a numeric value to sum.
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(log -> log.msg.contains("\"_eventName\":\"fb_mobile_purchase\"") && log.msg.contains("\"_valueToSum\":0.99")));
        // Tracker.sentEvents lists what was sent to Kochava; the last entry must carry the same
        // price and order id.
        Tracker.Event event = Tracker.sentEvents.get(Tracker.sentEvents.size() - 1);
        assertEquals(6, event.type);
        assertEquals(0.99, event.price, 0.001);
        assertEquals("o1", event.orderId);
    }

    @Test
    public void shareOfALinkToFacebookOpensFacebooksShareDialogAndGetsItsResult() {
        init();
        TSdkAPI.getInstance().share(activity, "Facebook", new ShareLinkBuilder().setLinkUri(Uri.parse("https://example.com/game")).build());
        idle();

        // Sharing a link starts FacebookActivity for a result, using the request code of the
        // FBShare offset.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(RequestCodeOffset.FBShare.toRequestCode(), started.requestCode);
        // Builds the protocol result intent for that request, with an empty bundle and no error,
        // to feed back through the SDK.
        Intent shared = NativeProtocol.createProtocolResultIntent(started.intent, new Bundle(), null);
        // onActivityResult returns true when a module claims the code; the share then reports
        // 3001.
        assertTrue(TSdkAPI.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, shared));
        assertEquals(List.of(1001, 3001), codes);
    }

    @Test
    public void shareOfUnknownContentOrToAnUnknownPlatformGives3002AndPhotosOrVideosNeedTheFacebookApp() {
        init();
        // An empty anonymous TRShareContent is a content type the SDK does not handle.
        TSdkAPI.getInstance().share(activity, "Facebook", new TRShareContent() {
        });
        TSdkAPI.getInstance().share(activity, "Line", new ShareLinkBuilder().setLinkUri(Uri.parse("https://example.com/")).build());
        Uri picked = Uri.parse("content://media/1");
        // Photo and video shares to Facebook each give 3004, the code the test's name ties to
        // needing the Facebook app.
        TSdkAPI.getInstance().share(activity, "Facebook", new SharePhotoBuilder().setPhotoUri(picked).build());
        TSdkAPI.getInstance().share(activity, "Facebook", new ShareVideoBuilder().setVideoUri(picked).build());
        // Four calls give four codes, in call order after init's 1001.
        assertEquals(List.of(1001, 3002, 3002, 3004, 3004), codes);
    }

    @Test
    public void requestCodesReachTheModuleThatRegisteredThem() throws Exception {
        // Every module's request code must be non-zero, differ from 300, fit in 16 bits and not
        // collide with a Facebook request code; 300 is used below as a code no module owns.
        for (RequestCodeOffset offset : RequestCodeOffset.values()) {
            int code = offset.toRequestCode();
            assertTrue(code != 0 && code != 300 && code <= 0xffff && !FacebookSdk.isFacebookRequestCode(code));
        }
        init();
        payGem(8);
        waitFor(5002);
        // A cancelled OneStore result is claimed, reports a second 5002 and shows the cancellation
        // toast.
        assertTrue(TSdkAPI.getInstance().onActivityResult(RequestCodeOffset.OneStorePay.toRequestCode(), Activity.RESULT_CANCELED, null));
        // Code 300 belongs to no module, so it is not claimed and adds no code.
        assertFalse(TSdkAPI.getInstance().onActivityResult(300, Activity.RESULT_OK, null));
        assertEquals(List.of(1001, 5002, 5002), codes);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment cancelled"));
    }

    private void payGem(int level) {
        // Saves a login directly instead of going through the login dialog, so pay has a uid and
        // account to order with.
        AccountManager2.getInstance().saveLogin(new Gson().fromJson("{\"uid\":\"u1\",\"account\":\"acc1\"}", LoginDate.class), "pw");
        RoleData role = new RoleData();
        role.setRoleId("r9");
        role.setName("Hero");
        role.setSid(3);
        role.setLevel(7);
        // enterGame registers the role at level 7 and upGradeRole then raises it; the order test
        // checks that the order carries the raised level.
        TSdkAPI.getInstance().enterGame(role);
        role.setLevel(level);
        TSdkAPI.getInstance().upGradeRole(role);
        PayInfo payInfo = new PayInfo();
        payInfo.setProductId("gem_1");
        payInfo.setProductName("Gems");
        payInfo.setPid(58);
        payInfo.setCost("0.99");
        payInfo.setCurrency("USD");
        // The outcome arrives as codes, not a return value: 5002 when unpaid, 5001 then 5010 when
        // PurchaseClient.payNextPurchase was called first.
        TSdkAPI.getInstance().pay(payInfo);
    }

    @Test
    public void unpaidPurchaseGives5002AndAToastWithTheOrderMadeForTheRoleInGame() throws Exception {
        init();
        payGem(8);
        waitFor(5002);

        String toast = ShadowToast.getTextOfLatestToast();
        // The order id is cut from the toast between the text Order: and its last character, then
        // looked up in the local server's orders.
        Map<String, String> order = LocalSdkServer.get().orders.orders.get(toast.substring(toast.indexOf("Order: ") + 7, toast.length() - 1));
        assertEquals("gem_1", order.get("product_id"));
        assertEquals("u1", order.get("uid"));
        assertEquals("r9", order.get("role_id"));
        assertEquals("8", order.get("level"));
        // No delivered flag, since nothing was paid.
        assertNull(order.get("delivered"));
    }

    @Test
    public void paidPurchaseGives5001ThenIsDeliveredWith5010() throws Exception {
        init();
        // Arms the purchase client so the next purchase completes as paid.
        PurchaseClient.payNextPurchase();
        payGem(8);
        waitFor(5010);

        assertEquals(List.of(1001, 5001, 5010), codes);
        Tracker.Event purchase = Tracker.sentEvents.get(Tracker.sentEvents.size() - 1);
        assertEquals(0.99, purchase.price, 0.001);
        // The tracked purchase carries the order id, and that order is marked delivered with 1 on
        // the server.
        assertEquals("1", LocalSdkServer.get().orders.orders.get(purchase.orderId).get("delivered"));
    }
}
