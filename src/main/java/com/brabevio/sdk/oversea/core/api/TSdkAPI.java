/*
 * Singleton facade the game drives from its Activity. init must run first: it stores the callback,
 * context, product id and channel in SdkContext, asks for missing permissions, and registers the
 * login, share, tracking and pay modules; only then do login, share, pay and logout have modules
 * to work with. Results are not returned but delivered through the TSdkCallback kept in
 * SdkContext. pay chains a server order request into the store purchase, and the role from
 * enterGame or upGradeRole overrides the role fields of every later order.
 */
package com.brabevio.sdk.oversea.core.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.ExitConfirmDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login.LoginDialog;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.permission.PermissionWrapper;
import com.brabevio.sdk.oversea.core.share.TRAbsShare;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.ServerCall;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.facebook.core.TRFacebookCore;
import com.brabevio.sdk.oversea.facebook.login.TRFacebookLogin;
import com.brabevio.sdk.oversea.facebook.share.TRFacebookShare;
import com.brabevio.sdk.oversea.kochava.track.TRKochavaTrack;
import com.brabevio.sdk.oversea.onestore.login.TROneStoreLogin;
import com.brabevio.sdk.oversea.onestore.pay.TROneStorePay;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry for the game. Results go to the game's TSdkCallback: 1001 init ok, 1002 init
 * failed, 1003 exit, 2001 login ok (data {"uid", "token", ..}), 2002 login failed, 2003 login
 * cancelled, 2010 logged out, 3001 shared, 3002 share failed, 3003 share cancelled, 3004 no share
 * dialog, 5001 paid, 5002 pay failed, 5003 pay cancelled, 5006 delivery failed, 5010 delivered.
 */
public class TSdkAPI {
    /**
     * Request code passed to requestPermissions; handleOnRequestPermissionsResult does not check
     * it, so every permission result it receives is logged.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot create separate
     * instances.
     */
    private static TSdkAPI instance;

    /**
     * Keyed by permission name; LinkedHashMap keeps the order in which permissions were added, and
     * that is the order they are requested in.
     */
    private final Map<String, PermissionWrapper> initPermissions = new LinkedHashMap<>();
    /**
     * Maps a platform name to its share module; filled in init and looked up by name in share.
     */
    private final Map<String, TRAbsShare> shareModules = new HashMap<>();
    /**
     * The Activity from init; requestInitPermissions and the purchase in pay use it, while login
     * and share take their own Activity.
     */
    private Activity activity;
    private TROneStorePay payModule;
    /**
     * Null until enterGame or upGradeRole is called; once set, it overrides the role fields of
     * each order in pay.
     */
    private RoleData roleData;

    private TSdkAPI() {
    }

    public static synchronized TSdkAPI getInstance() {
        if (instance == null) {
            instance = new TSdkAPI();
        }
        return instance;
    }

    /**
     * A permission init asks for when it is not granted yet; one entry a permission, however often
     * the game adds it (it does on each onCreate).
     */
    public void addGameInitPermission(PermissionWrapper permission) {
        initPermissions.put(permission.getPermission(), permission);
    }

    /**
     * Keeps the game's settings, asks for the init permissions, starts and joins the channel
     * modules, then reports 1001 (1002 with the error when a step fails).
     */
    public void init(Activity activity, int pid, String channel, TSdkCallback callback) {
        SdkContext sdk = SdkContext.getInstance();
        // Set before the try, so the callback is in place even when a later step throws.
        sdk.callback = callback;
        try {
            this.activity = activity;
            // Keeps the application context rather than the Activity, so the long-lived SdkContext
            // does not hold on to the Activity.
            sdk.context = activity.getApplicationContext();
            sdk.productId = pid;
            sdk.channelMark = channel;
            // Permissions are only requested here; the answer arrives later in
            // handleOnRequestPermissionsResult, and init does not wait for it.
            requestInitPermissions();

            // Order matters on failure: a throw from any step leaves every later module
            // unregistered, so a failing Facebook init means no login, share or pay modules, and
            // the game gets 1002.
            new TRFacebookCore().init(activity, pid, channel, callback);
            InternalAPI.registerLoginModule("Facebook", new TRFacebookLogin());
            InternalAPI.registerLoginModule("OneStore", new TROneStoreLogin());
            shareModules.put("Facebook", new TRFacebookShare());
            TrackManager.getInstance().addTrack(TRChannelType.Kochava, new TRKochavaTrack());
            payModule = new TROneStorePay();
            payModule.init(activity, callback);
        } catch (Exception e) {
            LogUtils.e("init failed: " + e);
            callback.onResult(new SDKResult(1002, null, e.getMessage()));
            // Returns so that 1001 is not also sent after 1002.
            return;
        }
        callback.onResult(new SDKResult(1001, null, "init success"));
    }

    private void requestInitPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionWrapper wrapper : initPermissions.values()) {
            // Collects only the permissions not yet granted; when all are granted, no dialog is
            // shown.
            if (ContextCompat.checkSelfPermission(activity, wrapper.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(wrapper.getPermission());
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs each outcome; grantResults is indexed in step with permissions.
        for (int i = 0; i < permissions.length; i++) {
            LogUtils.d("permission " + permissions[i] + " granted: " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }

    /**
     * True when the result belongs to one of the SDK's modules.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return TLCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        LogUtils.d("TSdkAPI onResume");
    }

    public void onDestory() {
        // Releases the pay module, which is set only in init, so init must have run before this.
        payModule.dispose();
    }

    /**
     * Opens the login screen. A login is handed to the game as 2001, in mode 3 once the welcome-back
     * dialog closes; a failed attempt gives 2002.
     */
    public void login(final Activity activity) {
        LoginDialog dialog = new LoginDialog(activity);
        dialog.setCallback(new LoginDialog.LoginCallback() {
            @Override
            public void onSuccess(int loginType, Bundle result) {
                // In mode 3 the login is finished by ComeBackDialog, which gets the login bundle;
                // otherwise SessionManager finishes it directly.
                if (SdkConfig.mode == 3) {
                    new ComeBackDialog(activity, result).show();
                } else {
                    SessionManager.getInstance().onLoginFinished();
                }
            }

            @Override
            public void onFail(String msg) {
                // Reads the callback from SdkContext at the time of the failure, so it is the one
                // init stored.
                SdkContext.getInstance().callback.onResult(new SDKResult(2002, null, msg));
            }
        });
        dialog.show();
    }

    /**
     * Asks the player; yes gives 1003, no gives nothing.
     */
    public void exitGame(Activity activity) {
        ExitConfirmDialog dialog = new ExitConfirmDialog(activity);
        dialog.setOnConfirmListener(new ExitConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                SdkContext.getInstance().callback.onResult(new SDKResult(1003, null, "exit"));
            }
        });
        dialog.show();
    }

    /**
     * The back key asks like exitGame and is taken; other keys are not.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns true only for the back key, telling the Activity the event is consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        exitGame(activity);
        return true;
    }

    /**
     * Logs out of every login module, then ends the session (2010).
     */
    public void userLogout() {
        // Each registered module logs out in turn with the game's callback, and only then does
        // SdkContext end the session.
        for (TLSdkAbsLogin module : InternalAPI.getLoginModules()) {
            module.loginOut(SdkContext.getInstance().callback);
        }
        SdkContext.getInstance().userLogout();
    }

    /**
     * The role in game: orders are made for it.
     */
    public void enterGame(RoleData data) {
        // Replaces any earlier role; upGradeRole does the same, so the latest call wins.
        roleData = data;
    }

    public void upGradeRole(RoleData data) {
        roleData = data;
    }

    public void eventTracking(TRChannelType type, String eventName, Map<String, Object> valueMap) {
        TrackManager.getInstance().eventTracking(type, eventName, valueMap);
    }

    /**
     * Shares through the platform's share module; 3002 when there is none.
     */
    public void share(Activity activity, String platform, TRShareContent content) {
        TRAbsShare module = shareModules.get(platform);
        // With no module for the name, whether the platform is unknown or init has not run, the
        // game gets 3002 and nothing is shared.
        if (module == null) {
            SdkContext.getInstance().callback.onResult(new SDKResult(3002, null, "No share module for " + platform));
            return;
        }
        module.share(activity, content, SdkContext.getInstance().callback);
    }

    /**
     * Creates the order on the SDK's server for the current login and the role in game, then runs
     * the store's purchase for it; 5002 when the server makes no order.
     */
    public void pay(PayInfo payInfo) {
        final TSdkCallback callback = SdkContext.getInstance().callback;
        // ServerCall.params supplies the base parameters; the account comes from the current
        // login, so pay needs a finished login.
        HashMap<String, String> params = ServerCall.params();
        params.put("account", AccountManager2.getInstance().getLoginDate().getAccount());
        params.put("p_id", String.valueOf(payInfo.pid));
        params.put("channel_mark", payInfo.channel_mark);
        params.put("product_id", payInfo.productId);
        params.put("product_name", payInfo.productName);
        params.put("cost", payInfo.cost);
        params.put("currency", payInfo.currency);
        params.put("remark", payInfo.remark);
        params.put("area_name", payInfo.areaName);
        params.put("sid", String.valueOf(payInfo.sid));
        params.put("role_id", payInfo.roleId);
        params.put("role_name", payInfo.roleName);
        params.put("level", String.valueOf(payInfo.level));
        // The role fields from PayInfo are set first and overwritten here when a role is known:
        // PayInfo level 5 with enterGame level 12 sends level 12.
        if (roleData != null) {
            params.put("sid", String.valueOf(roleData.getSid()));
            params.put("role_id", roleData.getRoleId());
            params.put("role_name", roleData.getName());
            params.put("level", String.valueOf(roleData.getLevel()));
        }
        // The order request goes out asynchronously, so pay returns at once and the outcome
        // reaches the game only through the callback.
        ApiClient.getInstance().postSignedJson(ApiUrls.addApiOrderUrl, params, new ServerCall() {
            @Override
            public void onReply(ResponseDate data) {
                // The reply's data is parsed by Gson into OrderData and passed, with the Activity
                // from init, to the store purchase, which reports to the same callback.
                payModule.pay(activity, new Gson().fromJson(data.getData(), OrderData.class), callback);
            }

            @Override
            public void onError(String msg) {
                // When the server makes no order, the flow ends here with 5002 and the store is
                // never opened.
                callback.onResult(new SDKResult(5002, null, msg));
            }
        });
    }
}
