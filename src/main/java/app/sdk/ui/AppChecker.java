/*
 * Holds a login or pay request until helper apps are present. A check records the caller's
 * activity, listeners and action code (0 login, 1 pay), then shows an installer dialog or
 * registers an ApkMonitor observer, and returns false so the caller holds its request. When
 * onApkInstalled reports back, the held request is replayed through UnionManager or failed with
 * 102 or pay status 2, and resetState drops the stored references. loginChecking and payChecking
 * make a second check pass straight through while one is pending. onAppChecked compares payment
 * service versions on the next activity resume to tell UnionManager whether an install happened.
 */
package app.sdk.ui;

import app.sdk.util.DeviceUtils;
import app.sdk.util.Logger;
import app.apkinstall.ApkInstaller;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionpay.sdk.open.LoginListener;
import com.vivo.unionpay.sdk.open.PayCallback;
import com.vivo.unionpay.sdk.open.PayListener;

class AppChecker {
    private Context appContext;
    private Activity activity;

    // 当前执行的接口: 0 登录, 1 支付
    private int checkedAction = -1;

    // 登录检测中标志
    private boolean loginChecking = false;
    // 支付检测中标志
    private boolean payChecking = false;

    // 登录/支付原始参数，只用于登录/支付检测
    private PayCallback payCallback;
    private PayListener payListener;
    private LoginListener loginListener;

    /**
     * -1 means no pay is held; otherwise the value from checkForPay, passed back unchanged to pay.
     */
    private int payType = -1;

    /**
     * Keeps the application context for version lookups made outside any check.
     */
    public AppChecker(Context context) {
        super();
        appContext = context.getApplicationContext();
    }

    private void openUnionPay(final Activity activity) {
        int oldVerCode = DeviceUtils.getVersionCode(activity, "com.vivo.unionpay");
        // Only a negative code means not installed here, whereas isUnionPayInstalled needs a code
        // above 0, so a code of 0 counts as installed only in this method.
        if (oldVerCode < 0) {
            // 当前未安装
            ApkInstaller installer = new ApkInstaller(activity);
            installer.showInstallDialog();
        } else {
            // 已安装，注册apk检测
            ApkMonitor.ApkCheckObserver observer = new ApkMonitor.ApkCheckObserver(activity, ApkMonitor.CMD_CHECK, null);
            // The observer is registered under the host package name and carries CMD_CHECK.
            ApkMonitor.getInstance().registerObserver(activity.getPackageName(), observer);
        }
    }

    private boolean isUnionPayInstalled() {
        int unionVer = DeviceUtils.getVersionCode(appContext, "com.vivo.unionpay");
        if (unionVer > 0) {
            return true;
        }

        return false;
    }

    /**
     * Clears the held action and references but not the checking flags; each caller resets those
     * as it needs.
     */
    private void resetState() {
        checkedAction = -1;

        // 登录/支付原始参数，只用于登录/支付检测
        payCallback = null;
        payListener = null;
        loginListener = null;

        payType = -1;
        activity = null;
    }

    /**
     * 登录、支付接口检测完成
     */
    public void finishCheck() {
        // Returns while an action is still recorded, so the flags are cleared only once
        // checkedAction is already -1.
        if (checkedAction != -1) {
            return;
        }

        loginChecking = false;
        payChecking = false;

        resetState();
    }

    void onAppChecked(int oldVerCode, boolean installing) {
        Logger.w("AppChecker", "onAppChecked, oldVerCode = " + oldVerCode + ", forceInstall = " + installing);

        // When installing, the verdict waits for the next activity resume, e.g. old code 5 and
        // code 6 after resume report a new install; otherwise no install is reported at once.
        if (installing) {
            // 回到页面时比较版本号，判断是否安装了新版本
            UnionManager.getInstance().setResumeListener(new UnionManager.ResumeListener() {
                @Override
                public void onActivityResumed2(Activity activity) {
                    Logger.w("AppChecker", "onActivityCallback, oldVerCode = " + oldVerCode + ", new activity name = " + activity.getClass().getCanonicalName());
                    int newCode = DeviceUtils.getVersionCode(AppChecker.this.activity, "com.vivo.unionpay");
                    if (newCode > oldVerCode) {
                        UnionManager.getInstance().setApkFlags(true, installing);
                    } else {
                        UnionManager.getInstance().setApkFlags(false, installing);
                    }

                    // One-shot: the listener clears itself after the first resume.
                    UnionManager.getInstance().clearResumeListener();
                }
            });
        } else {
            UnionManager.getInstance().setApkFlags(false, false);
        }
    }

    /**
     * apk安装结果回调
     */
    public void onApkInstalled(boolean installed, boolean forceInstall) {
        Logger.w("AppChecker", "onApkInstalled, result = " + installed + ", mCheckedAction = " + checkedAction + ", forceInstall = " + forceInstall);

        // Only a failed forced install aborts; a failed optional install falls through to the
        // replay branch.
        if (!installed && forceInstall) {
            // 安装失败
            switch (checkedAction) {
                case 0:
                    // Login fails with 102 and no token or openId; the checking flag is cleared
                    // after resetState.
                    UnionManager.getInstance().notifyLoginError(102, null, null);
                    resetState();
                    loginChecking = false;
                    break;
                case 1:
                    UnionManager.getInstance().notifyPayStatus(2);
                    resetState();
                    payChecking = false;
                    break;
                default:
                    break;
            }
        } else {
            // 继续原来的登录/支付流程
            switch (checkedAction) {
                case 0:
                    // Missing references return without resetState, so checkedAction and
                    // loginChecking stay set.
                    if (activity == null || loginListener == null) {
                        return;
                    }

                    // Replays the held login; loginChecking stays true here, unlike in the failure
                    // branch.
                    UnionManager.getInstance().login(activity, loginListener);
                    resetState();
                    break;
                case 1:
                    if (activity == null || payCallback == null || payListener == null) {
                        return;
                    }

                    UnionManager.getInstance().pay(activity, payCallback, payListener, payType);
                    resetState();
                    break;
                default:
            }
        }
    }

    public boolean checkForPay(Activity activity, PayCallback payCallback, PayListener payListener, int payType) {
        // A call while one is held goes on at once and leaves the held one to its replay.
        if (payChecking) {
            return true;
        }
        // Drops any earlier held request before storing this one.
        resetState();
        payChecking = true;
        // 支付检测
        checkedAction = 1;
        this.activity = activity;
        // 登录/支付原始参数，只用于登录/支付检测
        this.payCallback = payCallback;
        this.payListener = payListener;
        this.payType = payType;

        // False tells the caller to hold the pay until onApkInstalled replays it.
        openUnionPay(activity);

        return false;
    }

    public boolean checkForLogin(Activity activity, String appId, LoginListener loginListener) {
        // With the payment service installed, login goes on at once and no checking state is
        // touched.
        boolean isUnionInstalled = isUnionPayInstalled();
        if (isUnionInstalled) {
            return true;
        }

        // 返回true，继续接口行为
        if (loginChecking) {
            return true;
        }
        resetState();

        loginChecking = true;
        // 记录接口行为，检测结束后，分发
        checkedAction = 0;
        this.activity = activity;
        this.loginListener = loginListener;

        int accountVer = DeviceUtils.getVersionCode(activity, "com.bbk.account");
        // An account app version below 24, negative codes included, shows the installer and keeps
        // the login held until onApkInstalled.
        if (accountVer < 24) {
            Logger.i("AppChecker", "login force install");
            new ApkInstaller(activity).showInstallDialog();
        } else {
            Logger.i("AppChecker", "login from sdk");
            // 从sdk跳转到登录界面
            UnionManager.getInstance().dispatchActivityTask(activity);
            resetState();
            loginChecking = false;
        }
        return false;
    }
}
