/*
 * Helpers that the login screen tests share. start() builds an activity, points the SDK singleton
 * at it and resets the static lists. openLogin shows a LoginDialog whose callback writes each
 * outcome as text. type and click find views by resource name and act on them, and await and
 * settle let background requests and the main looper catch up. The lists are static and shared by
 * every test in the JVM, so start() has to run before each test. Work posted by replies runs only
 * while await or settle idles the looper.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.http.HttpClient;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.AccountEndpoints;
import sdkserver.LocalSdkServer;

/**
 * What the screen tests share: the SDK on a Robolectric activity, talking to the stand-in server,
 * and a player's typing and taps.
 */
public class Screens {
    /** What the SDK reported to the game. */
    public static final List<SDKResult> results = new ArrayList<>();
    /** What LoginDialog told its callback: "type>ComeBack mode" or the failure message. */
    public static final List<String> outcomes = new ArrayList<>();

    public static Activity start() {
        // Gets the server first, so it exists before the activity or SDK makes any request.
        LocalSdkServer.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext sdk = SdkContext.getInstance();
        sdk.context = activity.getApplicationContext();
        // The login flag and both lists are static, so each test starts logged out with nothing
        // recorded.
        sdk.loggedIn = false;
        results.clear();
        outcomes.clear();
        // Every result the SDK reports to the game is added to results.
        sdk.callback = results::add;
        return activity;
    }

    public static AccountEndpoints server() {
        return LocalSdkServer.get().accounts;
    }

    public static LoginDialog openLogin(Activity activity) {
        LoginDialog dialog = new LoginDialog(activity);
        dialog.setCallback(new LoginDialog.LoginCallback() {
            @Override
            public void onSuccess(int loginType, Bundle result) {
                // Records text such as 1>1 for login type 1 with mode 1 taken from the result
                // bundle's type key.
                outcomes.add(loginType + ">" + result.getInt("type"));
            }

            @Override
            public void onFail(String msg) {
                outcomes.add(msg);
            }
        });
        dialog.show();
        return dialog;
    }

    /** Registers the account on the server and logs in with it on LoginDialog. */
    public static void logIn(Activity activity, String account, String pwd) {
        server().register(Map.of("account", account, "pwd", pwd));
        LoginDialog dialog = openLogin(activity);
        type(dialog, "tr_input_account_et", account);
        type(dialog, "tr_input_password_et", pwd);
        click(dialog, "tr_login");
        // Waits for the SDK's flag rather than a callback, then clears outcomes so the calling
        // test sees only its own.
        await(() -> SdkContext.getInstance().loggedIn);
        outcomes.clear();
    }

    public static Bundle mode(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    public static <T extends View> T view(Dialog dialog, String id) {
        // Looks the id up by its resource name in the dialog's own context.
        return dialog.findViewById(ResourcesUtils.getID(id, dialog.getContext()));
    }

    public static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static String string(String name) {
        return ResourcesUtils.getString(name, SdkContext.getInstance().context);
    }

    /** Waits for the requests under way, then runs what their replies posted. */
    public static void settle() {
        // Requests run on the HTTP client's dispatcher threads. Once none is running, idling the
        // main looper runs the callbacks their replies posted.
        await(() -> HttpClient.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // Each pass idles the main looper before checking, so replies posted there are handled
        // first. The 10 ms sleep between passes gives background threads time to progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so the helper can keep its plain void
                // signature.
                throw new IllegalStateException(e);
            }
        }
    }
}
