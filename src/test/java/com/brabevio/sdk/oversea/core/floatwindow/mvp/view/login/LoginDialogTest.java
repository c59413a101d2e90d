/*
 * Drives LoginDialog and the dialogs it opens as a player would, against the local SDK server, and
 * checks what reaches the dialog's callback, the toasts and the saved account. Each test begins
 * with start() in setUp, which clears the shared outcomes and results lists and marks the SDK
 * logged out, so index-based checks count only that test's callbacks. Requests finish on other
 * threads. await and settle run the main looper until their replies are handled, so every check on
 * outcomes or toasts comes after one of them.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import static com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brabevio.sdk.oversea.core.api.InternalAPI;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.ui.dialog.ForgetPasswordDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        // This must run before every test because outcomes, results and the SDK's logged-in flag
        // are static and would otherwise carry over from the previous test.
        activity = start();
    }

    /**
     * Opens the account drop-down and returns its list. The popup is the latest one Robolectric
     * recorded, so this must run right after the click and before any other popup opens.
     */
    private ListView accountList(LoginDialog dialog) {
        click(dialog, "tr_account_pull");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(ResourcesUtils.getID("tr_account_list", activity));
    }

    /**
     * Fills both fields and taps login. An empty password is typed as is, which lets the first
     * test reach the dialog's input check.
     */
    private void logInWith(LoginDialog dialog, String account, String pwd) {
        type(dialog, "tr_input_account_et", account);
        type(dialog, "tr_input_password_et", pwd);
        click(dialog, "tr_login");
    }

    @Test
    public void accountLogin() {
        // The account must exist on the server before the dialog sends its request, or even the
        // right password would be refused.
        server().register(Map.of("account", "ann", "pwd", "pw-ann"));
        LoginDialog dialog = openLogin(activity);
        // An empty password is caught in the dialog itself: it toasts the input-error text and
        // opens nothing, so the latest dialog is still this one.
        logInWith(dialog, "ann", "");
        assertEquals(string("turing_sdk_input_error_tip"), ShadowToast.getTextOfLatestToast());
        assertSame("no loading, no request", dialog, latest());

        // A wrong password goes to the server, and its failure message reaches onFail and is also
        // shown as a toast.
        logInWith(dialog, "ann", "pw-other");
        await(() -> !outcomes.isEmpty());
        assertEquals(List.of("wrong account or password"), outcomes);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());

        // The right password reports login type 1 with the switch mode and sets the SDK's
        // logged-in flag.
        logInWith(dialog, "ann", "pw-ann");
        await(() -> outcomes.size() == 2);
        assertEquals("1>" + ComeBackDialog.TYPE_SWITCH, outcomes.get(1));
        assertTrue(SdkContext.getInstance().loggedIn);
        // A fresh dialog pre-fills the last account and lists it first in the drop-down.
        LoginDialog again = openLogin(activity);
        assertEquals("ann", text(again, "tr_input_account_et"));
        assertEquals("ann", accountList(again).getItemAtPosition(0));
    }

    @Test
    public void oneKeyAndThirdPartyLogin() throws Exception {
        // registerLoginModule is not public, so reflection installs a Facebook module whose login
        // answers 2001 right away with a uid, name and email.
        Method register = InternalAPI.class.getDeclaredMethod("registerLoginModule", String.class, TLSdkAbsLogin.class);
        register.setAccessible(true);
        register.invoke(null, "Facebook", new TLSdkAbsLogin() {
            @Override
            public void login(Activity activity, TSdkCallback callback) {
                callback.onResult(new SDKResult(2001, "{\"uid\":\"77\",\"name\":\"Fiona\",\"email\":\"fiona@mail.example\"}", "ok"));
            }
        });
        // One-key login reports type 2 with the set-password mode, and the account it creates is
        // saved with a non-empty password.
        click(openLogin(activity), "tr_login_one_key_ll");
        await(() -> !outcomes.isEmpty());
        assertEquals("2>" + ComeBackDialog.TYPE_SET_PWD, outcomes.get(0));
        assertFalse(AccountManager2.getInstance().getCurrentUser().getPwd().isEmpty());

        // Facebook login reports type 3 with the bind mode. The saved login prefixes the module's
        // uid with fb_, so uid 77 becomes account fb_77, and it keeps the module's name.
        click(openLogin(activity), "tr_login_facebook_ll");
        await(() -> outcomes.size() == 2);
        assertEquals("3>" + ComeBackDialog.TYPE_BIND, outcomes.get(1));
        assertEquals("fb_77", AccountManager2.getInstance().getLoginDate().getAccount());
        assertEquals("Fiona", AccountManager2.getInstance().getLoginDate().getName());

        // No module is registered for Line, so the tap fails without a request: the message
        // reaches onFail and a toast before any await.
        click(openLogin(activity), "tr_login_line_ll");
        assertEquals("Line login is not available.", outcomes.get(2));
        assertEquals(outcomes.get(2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPassword() {
        // Binding an email needs a logged-in account, so the test logs in first; logIn also clears
        // outcomes.
        logIn(activity, "bea", "pw-bea");
        // In mode type 1 the VerifyDialog takes an email and a code. The code is read from the
        // server's record of what it sent to that email, so settle must run after the send tap.
        Bundle args = mode("type", 1);
        VerifyDialog verify = new VerifyDialog(activity, args);
        verify.show();
        settle();
        type(verify, "tr_input_email_et", "bea@mail.example");
        click(verify, "tr_send_code");
        settle();
        type(verify, "tr_input_code_et", server().sentCode("bea@mail.example"));
        click(verify, "tr_confirm_btn");
        await(() -> !verify.isShowing());

        // The reset flow asks only for the account, and the server sends the code to the email
        // bound above, so the binding has to finish first.
        LoginDialog login = openLogin(activity);
        click(login, "tr_forget_password");
        ForgetPasswordDialog forget = (ForgetPasswordDialog) latest();
        type(forget, "tr_input_account_et", "bea");
        click(forget, "tr_send_code");
        settle();
        type(forget, "tr_input_code_et", server().sentCode("bea@mail.example"));
        type(forget, "tr_input_new_password_et", "pw-new");
        click(forget, "tr_confirm_btn");
        await(() -> !forget.isShowing());
        assertEquals(string("turing_sdk_reset_success"), ShadowToast.getTextOfLatestToast());

        // The old dialog is reused. Logging in with the new password shows the reset took effect
        // on the server.
        logInWith(login, "bea", "pw-new");
        await(() -> !outcomes.isEmpty());
        assertEquals("1>" + ComeBackDialog.TYPE_SWITCH, outcomes.get(0));
    }

    @Test
    public void passwordToggleAndAccountList() {
        // Two saved logins give the drop-down its rows, and the first one saved is expected at row
        // 0.
        AccountManager2.getInstance().saveLogin(new Gson().fromJson("{\"account\":\"cal\"}", LoginDate.class), "pw-cal");
        AccountManager2.getInstance().saveLogin(new Gson().fromJson("{\"account\":\"dan\"}", LoginDate.class), "pw-dan");
        LoginDialog dialog = openLogin(activity);
        EditText pwd = view(dialog, "tr_input_password_et");
        // The password field starts masked, and each tap on the display toggle flips it.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(dialog, "tr_password_display");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(dialog, "tr_password_display");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        ListView list = accountList(dialog);
        // Picking row 0 fills in both the account and its saved password.
        list.performItemClick(null, 0, 0);
        assertEquals("cal", text(dialog, "tr_input_account_et"));
        assertEquals("pw-cal", pwd.getText().toString());
    }

    @Test
    public void loginTypeGivesComeBackMode() {
        // A saved login with a non-empty password is needed, because the mode for type 2 depends
        // on it.
        AccountManager2.getInstance().saveLogin(new Gson().fromJson("{\"account\":\"gus\"}", LoginDate.class), "pw-gus");
        LoginDialog dialog = openLogin(activity);
        // Calls onLoginSuccess directly, so no request is made. Each call appends type>mode: 1
        // gives 1, 2 gives 4, 3, 5 and 7 give 2, and 6 gives 3.
        for (int type : new int[]{1, 2, 3, 5, 7, 6}) {
            dialog.onLoginSuccess(type);
        }
        // Saving the same login with an empty password changes the mode for type 2 from 4 to 1.
        AccountManager2.getInstance().saveLogin(AccountManager2.getInstance().getLoginDate(), "");
        dialog.onLoginSuccess(2);
        assertEquals(List.of("1>1", "2>4", "3>2", "5>2", "7>2", "6>3", "2>1"), outcomes);
    }

    @Test
    public void serverFailureRepliesAreShown() {
        // The account is registered without an email, so the code request is refused and the
        // server's message is shown as a toast.
        logIn(activity, "hugo", "pw-hugo");
        ForgetPasswordDialog forget = new ForgetPasswordDialog(activity);
        forget.show();
        type(forget, "tr_input_account_et", "hugo");
        click(forget, "tr_send_code");
        await(() -> "no email is bound to this account".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, "tr_input_code_et", "123456");
        type(forget, "tr_input_new_password_et", "pw-x");
        // A made-up code is rejected by the server; the dialog shows the reply and stays open.
        click(forget, "tr_confirm_btn");
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forget.isShowing());

        // Setting the in-memory saved password to something other than the registered one makes
        // ChangePwdDialog's request fail with the server's wrong-password reply, and the dialog
        // stays open.
        AccountManager2.getInstance().getLoginDate().setPwd("pw-stale");
        ChangePwdDialog change = new ChangePwdDialog(activity);
        change.show();
        type(change, "tr_input_new_password_et", "pw-2");
        type(change, "tr_input_repeat_new_password_et", "pw-2");
        click(change, "tr_confirm_btn");
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isShowing());
    }
}
