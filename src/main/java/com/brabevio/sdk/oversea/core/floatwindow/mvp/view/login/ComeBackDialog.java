/*
 * Dialog greeting the logged-in user, with an enter button and a second button whose label and
 * action depend on the mode passed in the Bundle under KEY_TYPE. refreshView reads
 * AccountManager2's login data and sets the mode flags, the button's text and visibility, and the
 * account line; onClick then branches on the same flags to log out, open ChangePwdDialog, or open
 * VerifyDialog. An EmailPresenter loads the email list during setup, and the title bar's right
 * button opens EmailListDialog, which asks for a reload when it reports a change, so the unread
 * dot is refreshed. dismiss reports login completion to SessionManager in SdkConfig mode 3 unless
 * the switch button caused it.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.common.entity.EmailContent;
import com.brabevio.sdk.oversea.core.common.entity.EmailData;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ComeBackListener;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.EmailView;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.EmailPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.utils.DisplayUtils;

import java.util.ArrayList;

public class ComeBackDialog extends BaseDialog<ComeBackDialog> implements EmailView {

    /**
     * Bundle key read by refreshView; a missing value defaults to TYPE_SWITCH.
     */
    public static String KEY_TYPE = "type";

    /**
     * Mode values for KEY_TYPE; any other value sets no flag, so the switch button then logs out
     * as in TYPE_SWITCH while keeping the layout's own label and account line.
     */
    public static int TYPE_SWITCH = 1;
    public static int TYPE_BIND = 2;
    public static int TYPE_VERIFY = 3;
    public static int TYPE_SET_PWD = 4;

    private ComeBackListener callback;
    /**
     * Mode flags are set only in refreshView; onClick tests bind first, then verify, then
     * set-password, and all false means log out.
     */
    private boolean isBindMode = false;
    private boolean isVerifyMode = false;
    private boolean isSetPwdMode = false;
    /**
     * Cleared by the switch button so the dismiss it triggers skips the SessionManager report; the
     * enter button sets it back to true.
     */
    private boolean reportLoginOnDismiss = true;
    private String userName;
    private String accountName;
    /**
     * Compared against "1" in refreshView; the "0" default is replaced by the login data on each
     * refresh.
     */
    private String bindStatus = "0";
    private boolean hasUnread = false;
    private BaseTitleView titleView;
    private TextView comeBackText;
    private TextView accountText;
    private Button switchButton;
    private Button enterButton;
    private ImageView unreadPoint;
    private Bundle args;

    public ComeBackDialog(Context context, Bundle args) {
        super(context);
        this.args = args;
        setCallback(new EmailPresenter(context, this));
    }

    private void initTitleBar() {
        titleView.setLeftShow(false);
        titleView.setLogoShow(true);
    }

    private void refreshView() {
        initTitleBar();
        LoginDate loginDate = AccountManager2.getInstance().getLoginDate();
        userName = loginDate.getName();
        accountName = loginDate.getAccount();
        bindStatus = loginDate.getBind_status();
        // args is fixed at construction, so every refresh takes the same branch.
        int type = args.getInt(ComeBackDialog.KEY_TYPE, ComeBackDialog.TYPE_SWITCH);
        if (type == ComeBackDialog.TYPE_SWITCH) {
            isBindMode = false;
            isVerifyMode = false;
            isSetPwdMode = false;
            switchButton.setText(ResourcesUtils.getString("turing_sdk_switch_account", mContext));
            accountText.setText(ResourcesUtils.getString("turing_sdk_account_name", mContext) + accountName);
        } else if (type == ComeBackDialog.TYPE_BIND) {
            isBindMode = true;
            switchButton.setText(ResourcesUtils.getString("turing_sdk_bind_account", mContext));
            // Bind status "1" hides the button, leaving only the enter button.
            if ("1".equals(bindStatus)) {
                switchButton.setVisibility(View.GONE);
            } else {
                switchButton.setVisibility(View.VISIBLE);
            }
            accountText.setText(ResourcesUtils.getString("turing_sdk_account_name", mContext) + accountName);
        } else if (type == ComeBackDialog.TYPE_VERIFY) {
            isVerifyMode = true;
            LoginDate loginDateVerify = AccountManager2.getInstance().getLoginDate();
            // Account status "1" labels the button for setting a password, otherwise for binding;
            // onClick reads the same status again to pick ChangePwdDialog or VerifyDialog.
            if ("1".equals(loginDate.getAccount_status())) {
                switchButton.setText(ResourcesUtils.getString("turing_sdk_set_pwd", mContext));
            } else {
                switchButton.setText(ResourcesUtils.getString("turing_sdk_bind_account", mContext));
            }
            // In verify mode, bind status "1" hides the button and shows the email; otherwise the
            // button shows only when a password is stored, and the account line shows the account
            // name for status "1" or the email otherwise.
            if ("1".equals(bindStatus)) {
                switchButton.setVisibility(View.GONE);
                accountText.setText(ResourcesUtils.getString("turing_sdk_account_name", mContext) + loginDateVerify.getEmail());
            } else {
                if (TextUtils.isEmpty(loginDateVerify.getPwd())) {
                    switchButton.setVisibility(View.GONE);
                } else {
                    switchButton.setVisibility(View.VISIBLE);
                }
                if ("1".equals(loginDateVerify.getAccount_status())) {
                    accountText.setText(ResourcesUtils.getString("turing_sdk_account_name", mContext) + accountName);
                } else {
                    accountText.setText(ResourcesUtils.getString("turing_sdk_account_name", mContext) + loginDateVerify.getEmail());
                }
            }
        } else if (type == ComeBackDialog.TYPE_SET_PWD) {
            isSetPwdMode = true;
            // Set-password mode changes only the label; the account line keeps the layout's text.
            switchButton.setText(ResourcesUtils.getString("turing_sdk_set_pwd", mContext));
        }

        // Built as the name, a comma, then the localized string, e.g. a name "abc" gives "abc,"
        // followed by that text.
        comeBackText.setText(userName + "," + ResourcesUtils.getString("turing_sdk_come_back", mContext));
    }

    @Override
    public void showEmailContent(EmailContent emailContent) {
    }

    public void setCallback(ComeBackListener callback) {
        this.callback = callback;
    }

    @Override
    public void onEmailListLoaded(ArrayList<EmailData> emailDatas) {
        // Any email with status 0 shows the dot: statuses 1, 0, 1 show it, while 1, 1 or an empty
        // list hide it.
        hasUnread = false;
        for (EmailData data : emailDatas) {
            if (data.getStatus() == 0) {
                hasUnread = true;
            }
        }
        unreadPoint.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEmailDeleted() {
    }

    @Override
    public void dismiss() {
        // In mode 3 every dismiss reports login completion unless the switch button cleared
        // reportLoginOnDismiss first.
        if (reportLoginOnDismiss && SdkConfig.mode == 3) {
            SessionManager.getInstance().onLoginFinished();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Switch button: the dialog closes first without the login report, then the follow-up
        // action runs from the flags set in refreshView.
        if (view.getId() == switchButton.getId()) {
            reportLoginOnDismiss = false;
            dismiss();
            if (!isBindMode) {
                if (!isVerifyMode) {
                    if (!isSetPwdMode) {
                        SdkContext.getInstance().userLogout();
                    } else {
                        ChangePwdDialog changePwdDialog = new ChangePwdDialog(mContext);
                        changePwdDialog.show();
                    }
                } else {
                    // The status is read again at click time, matching the label chosen in
                    // refreshView.
                    LoginDate loginDateVerify = AccountManager2.getInstance().getLoginDate();
                    if ("1".equals(loginDateVerify.getAccount_status())) {
                        ChangePwdDialog changePwdDialog = new ChangePwdDialog(mContext);
                        changePwdDialog.show();
                    } else {
                        // VerifyDialog receives the account, the name and a type: 2 from verify
                        // mode, 1 from bind mode below.
                        Bundle bundle = new Bundle();
                        bundle.putString("account", accountName);
                        bundle.putString("name", userName);
                        bundle.putInt("type", 2);
                        VerifyDialog bindAccountDialog = new VerifyDialog(mContext, bundle);
                        bindAccountDialog.show();
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("account", accountName);
                bundle.putString("name", userName);
                bundle.putInt("type", 1);
                VerifyDialog bindAccountDialog = new VerifyDialog(mContext, bundle);
                bindAccountDialog.show();
            }
        } else if (view.getId() == enterButton.getId()) {
            // Enter button: keeps the report on, so in mode 3 dismiss calls SessionManager.
            reportLoginOnDismiss = true;
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        // Binds widgets only; listeners, text and the email load are applied later in
        // setUiBeforeShow.
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_comeback",
                mContext), null);
        titleView = view.findViewById(ResourcesUtils.getID("tr_title", mContext));
        comeBackText = view.findViewById(ResourcesUtils.getID("tr_come_back", mContext));
        switchButton = view.findViewById(ResourcesUtils.getID("tr_switch_account", mContext));
        enterButton = view.findViewById(ResourcesUtils.getID("tr_enter_game", mContext));
        unreadPoint = view.findViewById(ResourcesUtils.getID("point", mContext));
        accountText = view.findViewById(ResourcesUtils.getID("tr_account", mContext));
        return view;
    }

    @Override
    public void onFail(String err) {
    }

    @Override
    public void setUiBeforeShow() {
        // Wires the buttons, fills the view from the login data, then starts the email load whose
        // result arrives in onEmailListLoaded.
        titleView.setRightShow(true);
        titleView.setRightButton("turing_sdk_email", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailListDialog emailListDialog = new EmailListDialog(mContext);
                // The listener reloads the list whenever EmailListDialog reports a change, so the
                // unread dot is recomputed.
                emailListDialog.setListener(new EmailListDialog.Listener() {
                    @Override
                    public void onEmailListChanged() {
                        callback.loadEmailList();
                    }
                });
                emailListDialog.show();
            }
        });
        switchButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        refreshView();
        callback.loadEmailList();
    }

    @Override
    public void show() {
        super.show();
        // Same sizing as ChangePwdDialog: 80% of the screen width in portrait, 50% otherwise.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            params.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.8f);
        } else {
            params.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.5f);
        }
        getWindow().setAttributes(params);
    }
}
