/*
 * Bridges a Unity game to a third-party game SDK. On creation it registers a storage permission
 * and initialises the SDK, then forwards lifecycle, activity-result, permission and back-key
 * events to it. Game calls that arrive through the inherited hooks (Login, Pay, CreateRole and
 * others) become SDK requests. The SDK answers through onResult with numeric codes: a login
 * success starts a server check on a worker thread, and login, logout and share outcomes are
 * passed on to Unity through U3DInterface.SendMessage. Link shares and picked media both go
 * through showShareSelectDialog.
 */
package com.pelvonia.ylhx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnelia.common.CommonBaseActivity;
import com.selnelia.common.J8Util;
import com.selnelia.common.MessageType;
import com.selnelia.common.U3DInterface;
import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkAPI;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.api.TSdkFileCallback;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.permission.PermissionWrapper;
import com.brabevio.sdk.oversea.core.share.model.ShareLinkBuilder;
import com.brabevio.sdk.oversea.core.share.model.SharePhotoBuilder;
import com.brabevio.sdk.oversea.core.share.model.ShareVideoBuilder;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both the SDK result callback and the file callback, so onResult, onSuccess, onFail
 * and onLoad all arrive here.
 */
public class MainActivity extends CommonBaseActivity implements TSdkCallback, TSdkFileCallback {
    private String TAG = "MainActivity: ";
    /**
     * Entries shown in the share dialog; each entry's position must match the which cases in
     * showShareSelectDialog, where index 0 means Facebook.
     */
    private String[] mSharePlatforms = {"分享到Facebook"};
    /**
     * Passed to the SDK at init and set on every PayInfo; mChannel is likewise used for init and
     * as the channel mark on role and pay data.
     */
    private int mPid = 58;
    private String mChannel = "android_ylhx"; 
    /**
     * Request codes checked in onActivityResult only after the SDK declines a result; they must
     * stay distinct so image and video picks reach different branches.
     */
    private final int IMAGE_CODE = 0; // 图库请求码
    private final int VIDEO_CODE = 300; // 图库请求码
    /**
     * Fixed values written as protocol and package into the login verification payload in
     * onResult.
     */
    private String protocol = "21010";
    private String spackage = "21010001";
    /**
     * Holds the request last built by Pay so that the UI-thread runnable can read it.
     */
    private PayInfo payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "调用初始化接口");
        sdkInit();
    }

    /**
     * The storage permission is added to the SDK before init is called. Its description is filled
     * with the label from getAppName, which is formatted as the text null if the label could not
     * be read.
     */
    private void sdkInit() {
        // 添加SDK需要的存储权限
        PermissionWrapper storagePermission = new PermissionWrapper(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                String.format(ResourcesUtils.getString("turing_sdk_permission_storage_desc", this), getAppName()),
                ResourcesUtils.getString("turing_sdk_permission_storage_usage", this), true);
                TSdkAPI.getInstance().addGameInitPermission(storagePermission);

        TSdkAPI.getInstance().init(this, mPid, mChannel, this);
    }

    /**
     * Returns this package's app label, or null when the package lookup fails or returns no info.
     */
    private String getAppName() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            return packageInfo != null ? packageInfo.applicationInfo.loadLabel(
                    packageManager).toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode -->" + requestCode + ",data -->" + data);
        // The SDK sees every result first; a true return means it consumed the result, and the
        // picker handling below is skipped.
        if (TSdkAPI.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Results with no data or no URI are ignored, for example when a picker is cancelled.
        if (null != data) {
            Uri uri = data.getData();
            if (null == uri) {
                return;
            }
            // Example: requestCode 300 with a video URI becomes a video share; any other code is
            // ignored.
            switch (requestCode) {
                case IMAGE_CODE: // 选择图片 通过uri转成分享的
                    showShareSelectDialog(new SharePhotoBuilder().setPhotoUri(uri).build());
                    break;
                case VIDEO_CODE:// 选择视频 通过uri转成分享的
                    showShareSelectDialog(new ShareVideoBuilder().setVideoUri(uri).build());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG + "onResume");
        TSdkAPI.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        TSdkAPI.getInstance().onDestory();
        super.onDestroy();
        LogUtils.d(TAG + "onDestroy() -->" + hashCode());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d(TAG + "onRestart()-->" + this.hashCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d(TAG + "onRequestPermissionsResult-->" + permissions.toString());
        // Forwards every permission result to the SDK, including results for requests made through
        // RequestPermission.
        TSdkAPI.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        LogUtils.d(TAG + "shouldShowRequestPermissionRationale -->" + super.shouldShowRequestPermissionRationale(permission));
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onResult(SDKResult result) {
        LogUtils.d(TAG, "result -->" + result);
        // Codes are grouped as 1xxx init and exit, 2xxx login and account, 3xxx share and 5xxx
        // payment and delivery; any code not listed falls to default.
        switch (result.code) {
            case 1001: // 初始化成功
                showMsg("初始化成功");
                break;
            case 1002: // 初始化失败
                break;
            case 1003: // 退出游戏
                Log.d(TAG, "退出游戏");
                // An exit confirmed by the SDK closes this activity.
                finish();
                break;
            case 1006:
                break;
            case 2001: // 登录成功
                Log.d(TAG, "登录成功");

                // The verification is a blocking HTTP post, so it runs on its own thread; Android
                // forbids network I/O on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 调用服务端接口用于验证
                        JSONObject jsonObject = null;

                        try {
                            // result.data must be a JSON object holding uid. Protocol and package
                            // are added and uid is written back unchanged, so the posted object is
                            // the SDK data plus those two keys.
                            jsonObject = new JSONObject(result.data);

                            String uid = jsonObject.optString("uid");

                            jsonObject.put("protocol", protocol);
                            jsonObject.put("package", spackage);

                            jsonObject.put("uid", uid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String postData = jsonObject.toString();
                        // The endpoint comes from the game.loginUrl system property when it is
                        // set, otherwise from the built-in default.
                        String postApi = System.getProperty("game.loginUrl", "https://auth.example/apil/a21010");
                        // J8Util encodes the JSON text before sending and decodes the reply before
                        // it reaches Unity, so the server must use the same scheme in both
                        // directions.
                        String postDataEnc = J8Util.encodeString(postData);
                        httpUrl = postApi;
                        Print("请求链接:" + httpUrl);

                        Print("请求密文:" + postDataEnc);

                        Map<String, String> params = new HashMap<String, String>();
                        // The encoded payload is sent as a single form field named data, posted as
                        // UTF-8.
                        params.put("data", postDataEnc);
                        String strReturn = J8Util.submitPostData(httpUrl, params, "utf-8");
                        Print("PHP返回密文===" + strReturn);

                        // Unity receives the decoded server reply as ON_LOGIN, not the SDK data,
                        // and this call is made from the worker thread.
                        U3DInterface.SendMessage(MessageType.ON_LOGIN, J8Util.decodeString(strReturn));
                    }
                }).start();
                break;
            case 2002: // 登录失败
                showMsg(result.msg);
                Log.d(TAG, "登录失败：" + result.msg);
                break;
            case 2003: // 登录取消
                Log.d(TAG, "登录取消");
                break;
            case 2004: // 切换账号成功
                Log.d(TAG, "切换账号成功");
                break;
            case 2010: // 注销
                Log.d(TAG, "退出账号");
                // Logout sends ON_LOGOUT with a null message, which U3DInterface delivers as the
                // text "4;null".
                U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
                break;
            case 2005: // 登出失败
                Log.d(TAG, "登出失败");
                break;
            case 5001: // 支付成功
                Log.d(TAG, "支付成功");
                showMsg("支付成功");
                break;
            case 5002: // 支付失败
                Log.d(TAG, "支付失败");
                break;
            case 5003: // 支付取消
                Log.d(TAG, "支付取消");
                break;
            case 5004: // 支付繁忙
                Log.d(TAG, "支付繁忙");
                break;
            case 3001: // 分享成功
                showMsg("分享成功");
                Log.d(TAG, "分享成功");
                // Share success and failure reach Unity as "1" and "0"; a cancelled share (3003)
                // sends nothing to Unity.
                U3DInterface.SendMessage(MessageType.ON_SHARE_RESULT, "1");
                break;
            case 3002: // 分享失败
                showMsg("分享失败");
                Log.d(TAG, "分享失败");
                U3DInterface.SendMessage(MessageType.ON_SHARE_RESULT, "0");
                break;
            case 3003: // 分享取消
                showMsg("分享取消");
                Log.d(TAG, "分享取消");
                break;
            case 5010: // 发货成功
                showMsg("发货成功");
                Log.d(TAG, "发货成功");
                break;
            case 5006: // 发货失败
                Log.d(TAG, "发货失败");
                break;
            default:
                // Codes not handled above are shown using the result's string form.
                showMsg(result.toString());
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG + "onNewIntent");
    }

    /**
     * Requests the permission only when it is not yet granted; the answer comes back through
     * onRequestPermissionsResult with the given code.
     */
    public void RequestPermission(Activity act, String permission, int code) {
        int per = ContextCompat.checkSelfPermission(act, permission);
        if (per != PackageManager.PERMISSION_GRANTED) {
            // 没有权限,进行权限申请
            ActivityCompat.requestPermissions(act, new String[]{permission}, code);
        }
    }

    /**
     * 对back键的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                // The back key always goes to the SDK, and the SDK's return value decides whether
                // the event counts as consumed; other keys get the default handling.
                return TSdkAPI.getInstance().onKeyDown(this, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a share chooser for any content, whether a link, photo or video; tapping an entry
     * starts the SDK share, and the outcome returns through onResult as 3001 to 3003.
     */
    private void showShareSelectDialog(final TRShareContent shareContent) {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setIcon(android.R.drawable.ic_menu_share)
                .setTitle("分享").setItems(mSharePlatforms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With null content a tap only closes the dialog and nothing is shared.
                        if (null == shareContent) {
                            return;
                        }
                        switch (which) {
                            case 0:
                                TSdkAPI.getInstance().share(MainActivity.this, "Facebook", shareContent);
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window parentWindow = getWindow();
        // The immersive flags are set again on every focus change, so the system bars are hidden
        // again after they reappear, for example when a dialog closes.
        parentWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    }

    /**
     * Upload results from the file callback are only reported in a short toast.
     */
    @Override
    public void onSuccess(String imageUrl, int code) {
        ToastUtils.showShort("上传图片成功url-->" + imageUrl + "\n+状态码:" + code);
    }

    @Override
    public void onFail(String message) {
        LogUtils.d("获取失败-->" + message);
        ToastUtils.showShort(message);
    }

    /**
     * Always shows the status code in a toast; a null bitmap stops there, otherwise the image is
     * shown in a dialog built from dialog_pic, whose btn view dismisses it.
     */
    @Override
    public void onLoad(Bitmap bitmap, int code, String message) {
        ToastUtils.showShort("状态码:" + code);
        if (null == bitmap) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pic, null);
        dialog.setContentView(contentView);
        ImageView img = contentView.findViewById(R.id.pic);
        View btn = contentView.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        img.setImageBitmap(bitmap);
    }

    private void showMsg(String msg) {
    }

    @Override
    public void Login() {
        super.Login();

        Log.d(TAG, "调用登录接口");
        // The SDK call is posted to the UI thread of UnityPlayer.currentActivity instead of
        // running on the caller's thread. Login, LoginOut, Exit and Pay all do this, while the
        // role methods call the SDK directly.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TSdkAPI.getInstance().login(MainActivity.this);
            }
        });
    }

    @Override
    public void LoginOut() {
        super.LoginOut();

        Log.d(TAG, "调用登出接口");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TSdkAPI.getInstance().userLogout();
            }
        });
    }

    @Override
    public void CreateRole(String param) {
        super.CreateRole(param);

        Log.d(TAG, "调用创角接口");

        // roleName, roleId, zoneId, roleLevel and zoneName are inherited fields read after the
        // super call. zoneId and roleLevel must hold decimal integers, or Integer.valueOf throws
        // NumberFormatException. roleId is used as both the remark and the role id.
        RoleData data = new RoleData();
		data.setName(roleName);
		data.setRemark(roleId);
		data.setSid(Integer.valueOf(zoneId));
		data.setChannel_mark(mChannel);
		data.setRoleId(roleId);
		data.setLevel(Integer.valueOf(roleLevel));
		data.setAreaName(zoneName);

		// enterGame reports the new role, then a create_role event with an empty argument map is
		// tracked on all channels.
		TSdkAPI.getInstance().enterGame(data);
		HashMap<String, Object> argMap = new HashMap<>();
		TSdkAPI.getInstance().eventTracking(TRChannelType.AllChannel, "create_role", argMap);
    }

    @Override
    public void UpdatePlayerInfo(String param) {
        super.UpdatePlayerInfo(param);

        Log.d(TAG, "调用角色接口");

        RoleData data = new RoleData();
		data.setName(roleName);
		data.setRemark(roleId);
		data.setSid(Integer.valueOf(zoneId));
		data.setChannel_mark(mChannel);
		data.setRoleId(roleId);
		data.setLevel(Integer.valueOf(roleLevel));
		data.setAreaName(zoneName);
		// Uses the same role data as CreateRole, but sends it as a role upgrade and tracks it as
		// update_role.
		TSdkAPI.getInstance().upGradeRole(data);

		HashMap<String, Object> argMap = new HashMap<>();
		TSdkAPI.getInstance().eventTracking(TRChannelType.AllChannel, "update_role", argMap);
    }

    @Override
    public void UpdateLevel(int level) {
        super.UpdateLevel(level);

        Log.d(TAG, "调用更新等级接口");

        // Builds the same role data as UpdatePlayerInfo, with the level taken from roleLevel, and
        // tracks it as update_level.
        RoleData data = new RoleData();
		data.setName(roleName);
		data.setRemark(roleId);
		data.setSid(Integer.valueOf(zoneId));
		data.setChannel_mark(mChannel);
		data.setRoleId(roleId);
		data.setLevel(Integer.valueOf(roleLevel));
		data.setAreaName(zoneName);
		TSdkAPI.getInstance().upGradeRole(data);

		HashMap<String, Object> argMap = new HashMap<>();
		TSdkAPI.getInstance().eventTracking(TRChannelType.AllChannel, "update_level", argMap);
    }

    @Override
    public void Exit() {
        super.Exit();

        Log.d(TAG, "调用退出接口");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK handles the exit; if a 1003 result arrives, onResult finishes the
                // activity.
                TSdkAPI.getInstance().exitGame(MainActivity.this);
            }
        });
    }

    @Override
    public void OpenShare() {
        super.OpenShare();
        // Shares a fixed page link through the same chooser used for picked media.
        Uri linkUri = Uri.parse("https://www.facebook.com/ExamplePage/");
        ShareLinkBuilder linkBuilder = new ShareLinkBuilder().setLinkUri(linkUri);
        showShareSelectDialog(linkBuilder.build());
    }

    @Override
    public void Pay(String payInfoStr) {
        super.Pay(payInfoStr);
        Log.d(TAG, "调用支付接口");
        // <金额> <数量> <商品描述> <商品名称> <商品ID> <用户数据> *当前信息用空格隔开，商品描述可含空格：后三项从末尾取
        String[] params = payInfoStr.split(" ");
        int last = params.length - 1;
        String money = params[0];
        // The second token must parse as an int, or parseInt throws.
        int quantity = Integer.parseInt(params[1]);
        // copyOfRange's end index is exclusive, so last - 2 stops just before the product name.
        String productDesc = TextUtils.join(" ", Arrays.copyOfRange(params, 2, last - 2));
        String productName = params[last - 2];
        String productId = params[last - 1];
        String payload = params[last] + "|" + roleId + "|" + productDesc;

         payInfo = new PayInfo();

        payInfo.setProductId(productId);
        payInfo.setPid(mPid);
        payInfo.setSid(Integer.valueOf(zoneId));
		payInfo.setRoleName(roleName);
        payInfo.setRemark(payload);
        payInfo.setChannel_mark(mChannel);
        // Currency is always USD, and the cost is the first token passed on as raw text.
        payInfo.setCurrency("USD");
		payInfo.setCost(money);
        payInfo.setProductName(productName);

        payInfo.setRoleId(roleId);
        payInfo.setLevel(Integer.valueOf(roleLevel));
		payInfo.setAreaName(zoneName);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TSdkAPI.getInstance().pay(payInfo);
            }
        });
    }
}
