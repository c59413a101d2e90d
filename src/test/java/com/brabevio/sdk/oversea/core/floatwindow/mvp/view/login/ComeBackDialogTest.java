/*
 * Checks the ComeBackDialog's modes and the dialogs it leads to, using the Screens helpers to
 * start an activity, log in against the local server, find the newest dialog and type, click and
 * wait. The mode is fixed at construction through mode(KEY_TYPE, type), and the one switch-account
 * button opens a different next dialog in each mode; only the switch mode ends the session.
 * Results reported to the game collect in Screens.results, and the mail and password flows go
 * through the server, so they are checked with await.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import static com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.common.entity.EmailData;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ComeBackDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = start();
    }

    private ComeBackDialog comeBack(int type) {
        // mode builds the argument that selects the dialog's type; the dialog is shown at once so
        // its views can be clicked.
        ComeBackDialog dialog = new ComeBackDialog(activity, mode(ComeBackDialog.KEY_TYPE, type));
        dialog.show();
        return dialog;
    }

    @Test
    public void eachModeOpensWhatItsButtonOpens() {
        logIn(activity, "cid", "pw-cid");
        // Bind leads to VerifyDialog, while verify and set-password both lead to ChangePwdDialog;
        // none of these reports a result to the game.
        click(comeBack(ComeBackDialog.TYPE_BIND), "tr_switch_account");
        assertTrue(latest() instanceof VerifyDialog);
        click(comeBack(ComeBackDialog.TYPE_VERIFY), "tr_switch_account");
        assertTrue(latest() instanceof ChangePwdDialog);
        click(comeBack(ComeBackDialog.TYPE_SET_PWD), "tr_switch_account");
        assertTrue(latest() instanceof ChangePwdDialog);
        assertTrue(results.isEmpty());

        ComeBackDialog switchMode = comeBack(ComeBackDialog.TYPE_SWITCH);
        // In switch mode the button closes the dialog, reports 2010 once and marks the SDK logged
        // out.
        click(switchMode, "tr_switch_account");
        assertFalse(switchMode.isShowing());
        assertEquals(1, results.size());
        assertEquals(2010, results.get(0).code);
        assertFalse(SdkContext.getInstance().loggedIn);
    }

    @Test
    public void mailsOpenAndDelete() {
        logIn(activity, "dee", "pw-dee");
        // The mail body is HTML; the content view must show it as plain text.
        server().addMail("dee", "Hello", "<b>Welcome</b> to the game");
        ComeBackDialog comeBack = comeBack(ComeBackDialog.TYPE_SWITCH);
        View dot = view(comeBack, "point");
        // The unread dot appears only once the mail list has come back from the server.
        await(() -> dot.getVisibility() == View.VISIBLE);

        click(comeBack, "base_right_iv");
        EmailListDialog list = (EmailListDialog) latest();
        RecyclerView rows = view(list, "tr_email_list");
        // Waits until the first row has been laid out before clicking it.
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        EmailContentDialog mail = (EmailContentDialog) latest();
        await(() -> text(mail, "content").equals("Welcome to the game"));
        // The title is the resource prefix followed directly by the mail's title.
        assertEquals(string("turing_sdk_title") + "Hello", text(mail, "title"));

        click(mail, "delete");
        // Deleting closes the content dialog, empties the list and hides the dot, and all three
        // must hold at once.
        await(() -> !mail.isShowing() && rows.getAdapter().getItemCount() == 0 && dot.getVisibility() == View.GONE);
    }

    @Test
    public void changePassword() {
        logIn(activity, "eve", "pw-eve");
        // The change dialog prefills the logged-in account.
        ChangePwdDialog change = new ChangePwdDialog(activity);
        change.show();
        assertEquals("eve", text(change, "tr_input_account_et"));
        // Empty passwords are rejected first, then mismatched ones, each with its own toast.
        click(change, "tr_confirm_btn");
        assertEquals(string("turing_sdk_password_not_null"), ShadowToast.getTextOfLatestToast());
        type(change, "tr_input_new_password_et", "pw-a");
        type(change, "tr_input_repeat_new_password_et", "pw-b");
        click(change, "tr_confirm_btn");
        assertEquals(string("turing_sdk_password_not_same"), ShadowToast.getTextOfLatestToast());

        type(change, "tr_input_repeat_new_password_et", "pw-a");
        click(change, "tr_confirm_btn");
        await(() -> !change.isShowing());
        assertEquals(string("turing_sdk_change_success"), ShadowToast.getTextOfLatestToast());
        // The new password is remembered: the login screen opens with it filled in, and logging in
        // records the outcome 1>1 in Screens.outcomes.
        LoginDialog login = openLogin(activity);
        assertEquals("pw-a", text(login, "tr_input_password_et"));
        click(login, "tr_login");
        await(() -> !outcomes.isEmpty());
        assertEquals("1>1", outcomes.get(0));
    }

    @Test
    public void enterGameReportsTheLogin() throws Exception {
        logIn(activity, "fay", "pw-fay");
        assertTrue(SdkContext.getInstance().loggedIn);
        assertTrue(results.isEmpty());
        // Entering the game reports 2001 with the saved login's uid, token and account as JSON
        // data.
        click(comeBack(ComeBackDialog.TYPE_SWITCH), "tr_enter_game");
        SDKResult result = results.get(0);
        assertEquals(2001, result.code);
        LoginDate login = AccountManager2.getInstance().getLoginDate();
        JSONObject data = new JSONObject(result.data);
        assertEquals(login.getUid(), data.getString("uid"));
        assertEquals(login.getToken(), data.getString("token"));
        assertEquals("fay", data.getString("account"));
    }

    @Test
    public void unreadDotShowsWhileAMailIsUnread() {
        // Saves a login without a server round trip; the mail lists below are fed straight into
        // onEmailListLoaded rather than loaded.
        AccountManager2.getInstance().saveLogin(new Gson().fromJson("{\"account\":\"gil\"}", LoginDate.class), "pw-gil");
        ComeBackDialog comeBack = comeBack(ComeBackDialog.TYPE_SWITCH);
        View dot = view(comeBack, "point");
        // A status 0 mail is the unread one here: any one of them shows the dot, and a list
        // without one hides it.
        comeBack.onEmailListLoaded(mails("[{\"id\":1,\"status\":1},{\"id\":2,\"status\":0}]"));
        assertEquals(View.VISIBLE, dot.getVisibility());
        comeBack.onEmailListLoaded(mails("[{\"id\":1,\"status\":1}]"));
        assertEquals(View.GONE, dot.getVisibility());
        comeBack.onEmailListLoaded(mails("[{\"id\":2,\"status\":0}]"));
        // An empty list after an unread one hides the dot again, so the dot follows only the
        // latest list.
        comeBack.onEmailListLoaded(mails("[]"));
        assertEquals(View.GONE, dot.getVisibility());
    }

    /**
     * Parses a JSON array into EmailData entries for the direct onEmailListLoaded calls.
     */
    private static ArrayList<EmailData> mails(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<EmailData>>() {
        }.getType());
    }
}
