/*
 * Presents the account login dialog and hands typed credentials, a one-key login or a chosen
 * provider name to a LoginPresenter created in onCreate. The presenter reports back through
 * onLoginSuccess and onLoginFail. These update shared SdkContext flags, hide the progress
 * indicators and forward the outcome to the LoginCallback the caller set. On success the dialog
 * dismisses itself and passes a Bundle whose type entry holds a ComeBackDialog constant chosen
 * from the login type. Views are bound in onCreateView, setupViews relies on them, and the window
 * width is applied after show.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.ui.dialog.ForgetPasswordDialog;
import com.brabevio.sdk.oversea.core.ui.dialog.LoadingDialog;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ILoginPresenter;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ILoginView;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.LoginPresenter;
import com.brabevio.sdk.oversea.core.ui.popup.AccountListDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.utils.DisplayUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.ArrayList;

public class LoginDialog extends BaseDialog<LoginDialog> implements ILoginView {
    private BaseTitleView titleView;
    private EditText accountInput;
    private EditText passwordInput;
    private Button exitButton;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView versionText;
    private LoadingDialog loadingDialog;
    private ProgressBar progressBar;
    private ILoginPresenter presenter;
    private LoginCallback callback;
    /**
     * Created once and reused for every success. A type written by an earlier login stays in it
     * unless the next success overwrites it.
     */
    private Bundle resultBundle = new Bundle();

    /**
     * Starts false, so the password is masked on first display. onClick flips it together with the
     * icon and the transformation method so the three stay in step.
     */
    private boolean passwordVisible;

    private ImageView passwordToggleIcon;
    private ImageView accountPullIcon;
    private LinearLayout oneKeyLoginLayout;
    private LinearLayout facebookLayout;
    private LinearLayout lineLayout;
    private LinearLayout googleLayout;

    public LoginDialog(Context context) {
        super(context);
    }

    /**
     * Opens a popup anchored to the account field, as wide as that field's measured width and 200
     * tall, listing accounts from AccountManager2. Picking one fills both fields and closes the
     * popup. The field must already be laid out, or its measured width is 0.
     */
    private void showAccountList(){
        ArrayList<User> accountList=AccountManager2.getInstance().getAccountList();
        LogUtils.d("getAccountList accountList -->"+(accountList == null ? 0 : accountList.size()));
        AccountListDialog dialog=new AccountListDialog(mContext, ResourcesUtils.getLayoutID("turing_sdk_pop_account_list",mContext),accountInput.getMeasuredWidth(),200,accountList);
        dialog.setListener(new AccountListDialog.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(String account, String pwd) {
                accountInput.setText(account);
                passwordInput.setText(pwd);
                dialog.close();
            }
        });
        dialog.show(accountInput);

    }

    private void initTitleBar(){
        titleView.setLeftShow(false);
        titleView.setLogoShow(true);
    }

    /**
     * Hides the loading dialog only when it exists and is showing, so a second call, or one made
     * before showLoading, does nothing.
     */
    private void dismissLoading(String msg) {
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Uses the views bound in onCreateView, so it must run after that. Every clickable view shares
     * this dialog as its listener, and onClick tells them apart by id.
     */
    private void setupViews() {
        initTitleBar();
        this.exitButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);

        this.oneKeyLoginLayout.setOnClickListener(this);
        this.facebookLayout.setOnClickListener(this);

        this.forgetPasswordView.setOnClickListener(this);
        this.accountPullIcon.setOnClickListener(this);
        this.passwordToggleIcon.setOnClickListener(this);

        this.lineLayout.setOnClickListener(this);
        this.googleLayout.setOnClickListener(this);


        // Applies the current passwordVisible state so the icon and the masking agree before the
        // user first taps the toggle.
        if (this.passwordVisible) {
            this.passwordToggleIcon.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", this.mContext));
            this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.passwordToggleIcon.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", this.mContext));
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //如果facebook没开启
        if(SdkConfig.facebookEnabled==1){
            this.facebookLayout.setVisibility(View.VISIBLE);
        }else{
            this.facebookLayout.setVisibility(View.GONE);
        }

        //如果Google没开启
        if(SdkConfig.googleEnabled==1){
            this.googleLayout.setVisibility(View.VISIBLE);
        }else{
            this.googleLayout.setVisibility(View.GONE);
        }

        // Prefills both fields from the stored user whose account matches the last saved account.
        // An empty stored value or an unknown account leaves the fields as they are.
        String lastAccount=SdkContext.getInstance().preferences.getString("late_account","");
        if(!TextUtils.isEmpty(lastAccount)) {


            User user = AccountManager2.getInstance().getUser(lastAccount);
            if (user != null) {
                accountInput.setText(user.getAccount());
                passwordInput.setText(user.getPwd());
            }
        }
        versionText.setText("v1.2.0");
    }

    /**
     * Shows the loading dialog only when it is not already showing, so a repeated tap does not
     * reset it; the message is set only in that case.
     */
    private void showLoading(String msg) {
        if ((this.loadingDialog != null) && (!this.loadingDialog.isShowing())) {
            this.loadingDialog.show();
            this.loadingDialog.setMessage(msg);
        }
    }

    /**
     * Marks the session logged in, clears loginInProgress and needsRefresh, and stores the login
     * type in preferences before choosing the result type. Example: loginType 2 with a stored
     * password gives TYPE_SET_PWD, and with an empty one TYPE_SWITCH; 3, 5 and 7 give TYPE_BIND
     * and 6 gives TYPE_VERIFY. Any other value writes no type.
     */
    @Override
    public void onLoginSuccess(int loginType) {
        SdkContext.getInstance().loggedIn = true;
        SdkContext.getInstance().loginInProgress = false;
        SdkContext.getInstance().needsRefresh = false;
        LogUtils.d("alex TRLoginFragment loginSuccess type-->" + loginType);

        SdkContext.getInstance().preferences.putInt("login_type", loginType);

        this.progressBar.setVisibility(View.GONE);
        if (loginType == 1) {
            dismissLoading(ResourcesUtils.getString("turing_sdk_login_success", this.mContext));
            this.resultBundle.putInt("type", ComeBackDialog.TYPE_SWITCH);
        } else if (loginType == 2) {
            dismissLoading(ResourcesUtils.getString("turing_sdk_login_success", this.mContext));
            // The put just below is always replaced by one of the two branches, so the final value
            // depends only on whether the current user's password is empty.
            String pwd = AccountManager2.getInstance().getCurrentUser().getPwd();
            this.resultBundle.putInt("type", ComeBackDialog.TYPE_SWITCH);
            if (!TextUtils.isEmpty(pwd)) {
                this.resultBundle.putInt("type", ComeBackDialog.TYPE_SET_PWD);
            } else {
                this.resultBundle.putInt("type", ComeBackDialog.TYPE_SWITCH);
            }
        } else if ((loginType == 3) || (loginType == 5) || (loginType == 7)) {
            this.resultBundle.putInt("type", ComeBackDialog.TYPE_BIND);
        } else if (loginType == 6) {
            this.resultBundle.putInt("type", ComeBackDialog.TYPE_VERIFY);
        }
        // The session refresh and the dismiss come before the callback, so the caller receives the
        // result after this dialog has closed.
        SdkContext.getInstance().refreshSession();
        dismiss();
        // callback is used without a null check, so setCallback must have been called before any
        // login result arrives.
        this.callback.onSuccess(loginType, this.resultBundle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here with the host activity. Clicks that reach the presenter
        // depend on onCreate having run first.
        setPresenter(new LoginPresenter(this.mActivity, this));
    }

    @Override
    public View onCreateView() {
        // Inflates with no parent and resolves every view id by name through ResourcesUtils. The
        // loading dialog is created here once and then reused by showLoading and dismissLoading.
        View contentView = LayoutInflater.from(this.mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_login", this.mContext), null);
        this.titleView = contentView.findViewById(ResourcesUtils.getID("tr_title", this.mContext));
        this.accountInput = contentView.findViewById(ResourcesUtils.getID("tr_input_account_et", this.mContext));
        this.passwordInput = contentView.findViewById(ResourcesUtils.getID("tr_input_password_et", this.mContext));

        this.exitButton = contentView.findViewById(ResourcesUtils.getID("tr_register", this.mContext));
        this.loginButton = contentView.findViewById(ResourcesUtils.getID("tr_login", this.mContext));

        this.forgetPasswordView = contentView.findViewById(ResourcesUtils.getID("tr_forget_password", this.mContext));
        this.oneKeyLoginLayout = contentView.findViewById(ResourcesUtils.getID("tr_login_one_key_ll", this.mContext));

        facebookLayout = contentView.findViewById(ResourcesUtils.getID("tr_login_facebook_ll", this.mContext));
        this.accountPullIcon = contentView.findViewById(ResourcesUtils.getID("tr_account_pull", this.mContext));
        this.passwordToggleIcon = contentView.findViewById(ResourcesUtils.getID("tr_password_display", this.mContext));

        this.progressBar = contentView.findViewById(ResourcesUtils.getID("tr_fl_progress", this.mContext));
        this.lineLayout = contentView.findViewById(ResourcesUtils.getID("tr_login_line_ll", this.mContext));
        this.googleLayout = contentView.findViewById(ResourcesUtils.getID("tr_login_google_ll", this.mContext));
        this.versionText = contentView.findViewById(ResourcesUtils.getID("tr_version", this.mContext));
        this.loadingDialog = new LoadingDialog(this.mContext);
        return contentView;
    }


    @Override
    public void setUiBeforeShow() {
        setupViews();
        // Back presses and outside touches cannot close the dialog. Within this class it closes
        // only after a successful login or a confirmed exit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setPresenter(ILoginPresenter loginPresenter) {
        this.presenter = loginPresenter;
    }

    public void setCallback(LoginCallback callback){
        this.callback=callback;
    }

    /**
     * Clears loginInProgress but leaves loggedIn untouched, hides the progress bar, shows the
     * message as a toast and forwards it to the callback. The dialog stays open for another
     * attempt.
     */
    @Override
    public void onLoginFail(String errorMsg) {
        this.progressBar.setVisibility(View.GONE);
        SdkContext.getInstance().loginInProgress = false;
        dismissLoading(errorMsg);
        showShortToast(errorMsg);
        this.callback.onFail(errorMsg);
    }

    public interface LoginCallback {
        void onSuccess(int loginType, Bundle result);
        void onFail(String msg);
    }

    /**
     * Dispatches by comparing the clicked view's id with each bound view's id, so every view
     * registered in setupViews needs a distinct id.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == this.exitButton.getId()) {
            // Exit asks for confirmation first. Confirming dismisses the dialog and refreshes the
            // session without notifying the callback.
            ExitConfirmDialog exitDialog=new ExitConfirmDialog(mContext);
            exitDialog.setOnConfirmListener(new ExitConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    dismiss();
                    SdkContext.getInstance().refreshSession();

                }
            });
            exitDialog.show();

        } else if (v.getId() == this.forgetPasswordView.getId()) {
            new ForgetPasswordDialog(this.mContext).show();

        } else if (v.getId() == this.loginButton.getId()) {
            // Both fields must be non-empty before the presenter is asked to log in. Otherwise
            // only a hint toast appears and no loading dialog is shown.
            if ((!TextUtils.isEmpty(this.accountInput.getText())) && (!TextUtils.isEmpty(this.passwordInput.getText()))) {
                showLoading(ResourcesUtils.getString("turing_sdk_login_ing", this.mContext));
                String account = this.accountInput.getText().toString();
                String pwd = this.passwordInput.getText().toString();
                this.presenter.login(account, pwd);
            } else {
                showShortToast(ResourcesUtils.getString("turing_sdk_input_error_tip", this.mContext));
            }
        } else if (v.getId() == this.oneKeyLoginLayout.getId()) {
            // One-key login needs no input and shows loading at once. The provider rows below call
            // the presenter with a provider name and show no loading.
            showLoading(ResourcesUtils.getString("turing_sdk_login_ing", this.mContext));
            this.presenter.oneKeyLogin(this.mContext);
        } else if (v.getId() == this.facebookLayout.getId()) {
            this.presenter.thirdPartyLogin(mActivity, "Facebook");
        } else if (v.getId() == this.passwordToggleIcon.getId()) {
            if (this.passwordVisible) {
                this.passwordToggleIcon.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", this.mContext));
                this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                this.passwordVisible = false;
            } else {
                this.passwordToggleIcon.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", this.mContext));
                this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.passwordVisible = true;
            }
        } else if (v.getId() == this.accountPullIcon.getId()) {
            showAccountList();
        }else if(v.getId() == this.lineLayout.getId()){
            this.presenter.thirdPartyLogin(mActivity, "Line");
        } else if(v.getId() == this.googleLayout.getId()){
            this.presenter.thirdPartyLogin(mActivity, "Google");
        }
    }


    /**
     * After super.show, only the window width is overridden: 80% of the screen width in portrait
     * and 50% in landscape. Example: a portrait screen 1080 px wide gives 864 px.
     */
    @Override
    public void show() {
        super.show();
        int currentOrientation = this.mActivity.getResources().getConfiguration().orientation;
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
            params.width = ((int) (0.8F * DisplayUtils.getScreenWidth(this.mContext)));
        } else {
            params.width = ((int) (0.5F * DisplayUtils.getScreenWidth(this.mContext)));
        }

        getWindow().setAttributes(params);
    }




}
