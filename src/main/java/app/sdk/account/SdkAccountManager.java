/*
 * Wraps an online account manager in a process-wide singleton that runs SDK login. init binds it
 * to the application context and the caller's app id. login either refreshes a token silently when
 * an account is already present, or starts the account sign-in flow and waits for an
 * account-change event. TokenUpdater turns the token reply into onTokenReceived or onTokenError,
 * and the TokenCallback built here maps those onto the one stored LoginCallback, clearing it after
 * success or a hard failure. accountInfo holds the last openId and is wiped when a fresh sign-in
 * starts or the account disappears; init must run before login, isLoggedIn or refreshOpenToken.
 */
package app.sdk.account;

import app.sdk.util.Logger;
import account.manager.AccountListener;
import account.manager.OnlineAccountManager;
import app.sdk.callback.LoginCallback;
import app.sdk.callback.TokenCallback;
import app.sdk.model.AccountInfo;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class SdkAccountManager {
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static SdkAccountManager inst;

    private AccountInfo accountInfo;
    private OnlineAccountManager accountManager;
    private TokenUpdater tokenUpdater;
    private String appId;
    private String packageName;

    private LoginCallback loginCallback;// 登录接口自己的事件回调

    private Context appContext;

    public static synchronized SdkAccountManager getInstance()
    {
        if (inst == null)
        {
            inst = new SdkAccountManager();
        }
        return inst;
    }

    private SdkAccountManager() {

    }

    // 开始调用登录
    public void startVivoLogin(Activity act) {
        // Without a callback nothing is launched, so a login already finished or cleared by
        // clearLoginCallback cannot reopen the sign-in screen.
        if (loginCallback != null) {
            // 调用vivo账号登录接口
            String action = "VivoUnionSdk_Game_" + packageName;
            // The action is a fixed prefix plus the host package name, e.g. a host
            // com.example.game yields VivoUnionSdk_Game_com.example.game; the "2" argument is
            // passed through as is.
            accountManager.addAccount(packageName, action,
                    "2", act);

            // Fired after the sign-in request is issued; LoginDialog uses it to read the next
            // activity resume as a return from sign-in.
            loginCallback.onLoginStart();
        }
    }

    public void login(Activity act, LoginCallback cb)
    {
        Logger.i("SdkAccountManager", "sdk account login; isLogin=" + accountManager.isAccountPresent());

        // Stored before branching because both the token refresh and the account listener report
        // through this field; a second login call replaces any earlier callback.
        loginCallback = cb;

        // With an account present no UI is shown; otherwise the listener is registered before
        // sign-in starts so the account-added event is not missed.
        if (accountManager.isAccountPresent()) {
            // 调用静默刷新token接口
            refreshOpenToken();
        } else {
            //清空上一轮的登录信息
            accountInfo = null;
            // 从sdk跳转到登录注册界面
            accountManager.addAccountsUpdateListener(accountListener);
            startVivoLogin(act);
        }
    }

    /**
     * Watches account list changes while sign-in is pending and removes itself after the first
     * change that flips the logged-in state.
     */
    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            boolean isLogin = accountManager.isAccountPresent();
            // Compares stored info with the manager's state, e.g. no accountInfo and still no
            // account gives false == false, so the event is ignored and the listener stays
            // registered.
            if (hasAccountInfo() == isLogin) {
                //登录状态未变化
                return;
            }

            Logger.i("SdkAccountManager", "account state changed | isLogin = " + isLogin);
            if (!isLogin) {
                // 若登出，手动清除账号信息
                accountInfo = null;
            } else {
                // vivo账号已登录，刷新token
                refreshOpenToken();
            }
            // Removed only after a real state change, so unrelated account updates keep it
            // listening.
            accountManager.removeAccountsUpdateListener(accountListener);
        }
    };

    public void init(Context context, String appId) {
        // Only the first successful init takes effect; later calls, even with another app id,
        // return here.
        if (accountManager != null) {
            return;
        }
        // Bad input leaves accountManager null, so a later init with valid arguments can still
        // succeed.
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        // 获取accountManager 实例
        appContext = context.getApplicationContext();
        accountManager = OnlineAccountManager.getInstance(appContext);
        this.appId = appId;
        this.packageName = context.getPackageName();

        tokenUpdater = new TokenUpdater();
    }

    public void saveAccountInfo(String openId, String openToken) {
        accountInfo = new AccountInfo();
        accountInfo.setOpenId(openId);
        accountInfo.setOpenToken(openToken);
    }

    public String getOpenId() {
        if (accountInfo != null) {
            return accountInfo.getOpenId();
        }

        // Empty string rather than null when no token has arrived or the account was signed out.
        return "";
    }

    public boolean hasAccountInfo() {
        return accountInfo != null;
    }

    /**
     * 判断用户是否登录vivo账号
     *
     * @return 登录结果, true 已登录 false 未登录
     */
    public boolean isLoggedIn() {
        // Reads the account manager directly, so it can be true while hasAccountInfo is false,
        // e.g. before a token reply arrives.
        return accountManager.isAccountPresent();
    }

    /**
     * 清除登录回调
     */
    public void clearLoginCallback() {
        loginCallback = null;
    }

    /**
     * 获取openId/openToken，用来校验用户身份与游戏服务器通信
     */
    public void refreshOpenToken() {
        // tokenUpdater is created only in init, so this needs init to have run.
        tokenUpdater.requestOpenToken(accountManager, appId, new TokenCallback() {
            @Override
            public void onTokenError(int code, String msg) {
                Logger.i("SdkAccountManager", "code = " + code + ", msg = " + msg);
                if (loginCallback != null) {
                    // Code 2 keeps the callback so the caller can reopen sign-in; any other code,
                    // such as 0 for no account or 3 for a parse or server error, ends the login
                    // with 102.
                    if (code == 2) {
                        // 无有效账号
                        loginCallback.onTokenInvalid(false);
                    } else {
                        loginCallback.onLoginFailed(102);
                        loginCallback = null;
                    }
                }
            }

            @Override
            public void onTokenReceived(String openId, String openToken) {
                // 保存openid openToken（用来校验用户身份与游戏服务器通信）
                accountInfo = new AccountInfo();
                accountInfo.setOpenId(openId);
                accountInfo.setOpenToken(openToken);

                // Info is stored even with no callback, so a refresh started by the account
                // listener still updates getOpenId.
                if (loginCallback != null) {
                    // 回调给外层
                    loginCallback.onLoginSuccess(openId, openToken);
                    // Cleared so a later token event cannot report success a second time.
                    loginCallback = null;
                }
            }
        });
    }

}
