/*
 * Fetches an openId and token for the current account asynchronously and turns the JSON reply into
 * TokenCallback calls. requestOpenToken registers a one-shot TokenInfoListener, then asks the
 * account manager for account info; the listener parses the reply and unregisters itself.
 */
package app.sdk.account;

import app.sdk.util.JsonHelper;
import app.sdk.util.Logger;
import account.manager.OnlineAccountManager;
import account.manager.TokenInfoListener;
import app.sdk.callback.TokenCallback;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUpdater {
    private static final String TAG = "ApkTokenUpdater";

    /**
     * A non-empty partnerOpenid means success and is forwarded with openToken; otherwise stat 441
     * maps to error 2 and any other stat to error 3, both carrying msg, and malformed JSON also
     * gives 3 with the exception message.
     */
    private void parseTokenResponse(String response, TokenCallback callback) {
        try {
            JSONObject result = new JSONObject(response);
            if (!TextUtils.isEmpty(JsonHelper.getString(result, "partnerOpenid"))) {
                // vivo用户登录成功，返回token和openid
                callback.onTokenReceived(JsonHelper.getString(result, "partnerOpenid"), JsonHelper.getString(result, "openToken"));
            } else {
                int responseCode = JsonHelper.getInt(result, "stat");
                if (responseCode == 441) {
                    Logger.i(TAG, "token invalid");
                    callback.onTokenError(2, JsonHelper.getString(result, "msg"));
                } else {
                    callback.onTokenError(3, JsonHelper.getString(result, "msg"));
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG,"parse account info error" + response);
            callback.onTokenError(3, e.getMessage());
        }
    }

    public void requestOpenToken(final OnlineAccountManager accountManager, final String appId,
                                 final TokenCallback callback) {
        // A null manager or callback returns without calling anything, so the caller then gets no
        // result at all.
        if (accountManager == null || callback == null) {
            return;
        }
        Logger.i(TAG, "refreshOpenToken");

        if (accountManager.isAccountPresent()) {
            //登录态监听
            final TokenInfoListener tokenListener = new TokenInfoListener() {
                @Override
                public void onTokenInfo(String openInfo) {
                    Logger.i(TAG, "get open token result");
                    // 解析出openId/openToken
                    parseTokenResponse(openInfo, callback);
                    // Removed after the first reply, so each request yields at most one callback.
                    accountManager.removeTokenListener(this);
                }
            };
            // Registered before the request is sent so a fast reply is not missed.
            accountManager.addTokenListener(tokenListener);
            accountManager.getAccountInfoForExternalApp(false, null, appId, accountManager.getSignedInfo());
        } else {
            // No account gives error 0 with an empty message, which SdkAccountManager treats as a
            // failure.
            callback.onTokenError(0, "");
        }
    }
}
