/*
 * Plays the game through GameConsole's text commands (Login, click and type with a view name,
 * show, Pay, Exit and others) and checks what the console printed: SDK results, messages to Unity,
 * toasts, shown fields and started activities. setUp gets the local SDK server, points the
 * console's output at an in-memory buffer and starts the game, so the start-up output is already
 * in the buffer when a test begins. play resets the buffer first, so each call returns only the
 * output of its own lines. Values such as the uid, password or order id are pulled from that
 * output with regular expressions.
 */
package com.pelvonia.ylhx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.facebook.internal.NativeProtocol;
import com.kochava.base.Tracker;
import com.selnelia.common.J8Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import sdkserver.LocalSdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's jobs, driven through its start (GameConsole) as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final GameConsole console = new GameConsole();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalSdkServer.get();
        // Autoflush puts every printed line into the buffer as soon as it is written.
        console.out = new PrintStream(printed, true, "UTF-8");
        activity = console.start();
    }

    /** Runs the lines and returns what the console printed for them. */
    private String play(String... lines) {
        printed.reset();
        for (String line : lines) {
            console.handle(line);
        }
        return printed.toString();
    }

    private void logIn() {
        // Opens the login screen, uses one-key login and enters the game.
        play("Login", "click Quick play", "click tr_enter_game");
    }

    @Test
    public void startAsksForStorageAndTheSdkAnswers1001() {
        String start = printed.toString();
        // The start-up output is still unread here, because no play call has reset the buffer yet.
        assertTrue(start, start.contains("permission asked: android.permission.WRITE_EXTERNAL_STORAGE"));
        assertTrue(start, start.contains("SDK -> SDKResult{code=1001"));
        // The activity's own permission helper passes the request code through unchanged.
        activity.RequestPermission(activity, Manifest.permission.CAMERA, 9);
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void loginSendsOnlyTheGameServersVerifiedLoginAndAWrongPasswordCanBeRetried() {
        // Opening the login sends nothing to the game server's login handler; only entering the
        // game after a login does.
        assertFalse(play("Login").contains("OnMessage(2;"));
        String out = play("click tr_login_one_key_ll", "click tr_enter_game");
        assertTrue(out, out.contains("SDK -> SDKResult{code=2001"));
        // Takes the uid from the 2001 result so the game server's verified login, result 1, can be
        // checked for the same sdkUserId.
        String uid = out.replaceAll("(?s).*\"uid\":\"([^\"]*)\".*", "$1");
        assertTrue(out, out.contains("OnMessage(2;{\"result\":1") && out.contains("\"sdkUserId\":\"" + uid + "\""));

        // After logout the login screen shows the saved account. show prints each field as [id]
        // text (field), and the regex takes the saved password from that line for the retry.
        String password = play("LoginOut", "Login", "show").replaceAll("(?s).*\\[tr_input_password_et\\] (\\S*) \\(field\\).*", "$1");
        out = play("type tr_input_password_et wrong", "click tr_login", "show");
        // A wrong password gives 2002 and a toast, and the field keeps what was typed.
        assertTrue(out, out.contains("SDK -> SDKResult{code=2002") && out.contains("toast: ") && out.contains("[tr_input_password_et] wrong (field)"));
        // Retyping the saved password goes through the come-back screen and yields the same uid
        // again.
        out = play("type tr_input_password_et " + password, "click tr_login", "show", "click tr_enter_game");
        assertTrue(out, out.contains("[tr_come_back]") && out.contains("SDK -> SDKResult{code=2001") && out.contains("\"sdkUserId\":\"" + uid + "\""));
    }

    @Test
    public void logoutAndTheRoleCallsReachTheSdkAndTheSavedAccountCanBePicked() {
        logIn();
        // Logout reaches Unity as message 4 with null.
        assertTrue(play("LoginOut").contains("Unity <- SDKInterface.OnMessage(4;null)"));
        String shown = play("Login", "type tr_input_account_et nobody", "type tr_input_password_et x", "click tr_account_pull", "show");
        // With the drop-down open, only its rows are shown, so no account field is printed. The
        // first row's text1 holds the saved account. A regex that does not match returns the whole
        // output, which the next assertion rules out.
        String account = shown.replaceAll("(?s).*\\[text1\\] (\\S+).*", "$1");
        String out = play("click " + account, "show");
        assertTrue(shown, !shown.contains("tr_input_account_et") && !account.equals(shown));
        // Picking the account fills it in and replaces the typed password.
        assertTrue(out, out.contains("[tr_input_account_et] " + account + " (field)") && !out.contains("[tr_input_password_et] x (field)"));
        // sentEvents is static, so clearing it leaves only the three role events: create role,
        // player info and level.
        Tracker.sentEvents.clear();
        play("CreateRole {\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"zoneId\":\"2\",\"zoneName\":\"S2\"}",
                "UpdatePlayerInfo {\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":\"4\",\"zoneId\":\"2\",\"zoneName\":\"S2\"}",
                "UpdateLevel 12");
        assertEquals(3, Tracker.sentEvents.size());
        assertEquals("create_role", Tracker.sentEvents.get(0).name);
        assertEquals("update_level", Tracker.sentEvents.get(2).name);
    }

    @Test
    public void payBuildsTheOrderFromItsFieldsAndTheRoleAndStaysUnpaid() {
        logIn();
        play("CreateRole {\"roleId\":\"r9\",\"roleName\":\"Mage\",\"roleLevel\":\"5\",\"zoneId\":\"3\",\"zoneName\":\"S3\"}", "UpdateLevel 6");
        // Pay takes price, a count, the description, product name, product id and extra. The order
        // is stored on the server even though the payment ends in 5002.
        String out = play("Pay 4.99 1 pack of gems Gems gem_5 p77");
        assertTrue(out, out.contains("SDK -> SDKResult{code=5002"));
        String orderId = out.replaceAll("(?s).*Order: (\\w+)\\).*", "$1");
        assertTrue(out, out.contains("toast: ") && !orderId.equals(out));
        Map<String, String> order = LocalSdkServer.get().orders.orders.get(orderId);
        assertEquals("gem_5", order.get("product_id"));
        assertEquals("Gems", order.get("product_name"));
        assertEquals("4.99", order.get("cost"));
        // The remark joins extra, role id and description with |, giving p77|r9|pack of gems.
        assertEquals("p77|r9|pack of gems", order.get("remark"));
        assertEquals("r9", order.get("role_id"));
        assertEquals("3", order.get("sid"));
        // Zone, role and name come from the latest CreateRole; the level 6 comes from the later
        // UpdateLevel, not the role's 5.
        assertEquals("6", order.get("level"));
        assertEquals("Mage", order.get("role_name"));

        // With too few fields the console prints an IllegalArgumentException, and the activity
        // keeps running.
        out = play("Pay 4.99 1", "show");
        assertTrue(out, out.contains("failed: java.lang.IllegalArgumentException"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareGoesThroughTheChooserToFacebookAndItsResultReachesUnity() {
        play("OpenShare");
        String out = play("click 分享到Facebook");
        assertTrue(out, out.contains("activity started: com.facebook.FacebookActivity"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Builds a protocol result for the started Facebook request and delivers it under the
        // FBShare request code, after which Unity receives message 7 with 1.
        Intent shared = NativeProtocol.createProtocolResultIntent(started.intent, new Bundle(), null);
        activity.onActivityResult(RequestCodeOffset.FBShare.toRequestCode(), Activity.RESULT_OK, shared);
        assertTrue(play("show").contains("Unity <- SDKInterface.OnMessage(7;1)"));

        // Request code 0 with a picked image opens the chooser again, with the Facebook entry
        // first.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals("分享到Facebook", chooser.getListView().getAdapter().getItem(0));
    }

    @Test
    public void exitAndTheBackKeyFinishOnlyWhenConfirmed() {
        // Cancelling the exit dialog neither reports 1003 nor finishes the activity.
        assertFalse(play("Exit", "click tr_cancel_btn").contains("code=1003"));
        assertFalse(activity.isFinishing());
        // The back key opens the same confirmation, and only confirming reports 1003 and finishes
        // the activity.
        String out = play("back", "click tr_confirm_btn");
        assertTrue(out, out.contains("SDK -> SDKResult{code=1003") && out.contains("the activity finished"));
    }

    @Test
    public void onLoadShowsThePictureAndItsButtonClosesIt() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // onLoad shows the given bitmap itself in a dialog whose button dismisses it.
        activity.onLoad(bitmap, 200, "ok");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView pic = dialog.findViewById(R.id.pic);
        assertSame(bitmap, ((BitmapDrawable) pic.getDrawable()).getBitmap());
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wireEncodingRoundTripsAnyText() {
        // Korean and Chinese text checks that encoding and decoding keep non-ASCII characters
        // intact.
        String text = "{\"uid\":\"1\",\"name\":\"플레이어 玩家\"}";
        assertEquals(text, J8Util.decodeString(J8Util.encodeString(text)));
    }
}
