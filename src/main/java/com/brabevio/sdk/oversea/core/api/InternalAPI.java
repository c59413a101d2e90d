/*
 * Static registry and helpers shared across the SDK's modules. TSdkAPI.init fills the login-module
 * map once per platform name, and lookups and logout read it later. Order payloads sit in a
 * private SharedPreferences file keyed by product id and stay there until removePayload.
 * postOneStoreRequest builds the delivery request from a PurchaseData and sends it through
 * ApiClient together with the common parameters.
 */
package com.brabevio.sdk.oversea.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brabevio.sdk.oversea.core.common.entity.PurchaseData;
import com.brabevio.sdk.oversea.core.core.SdkContext;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK's own parts share: the login modules TSdkAPI registers by platform name, the main
 * thread, the pay module's saved order payloads and its delivery request.
 */
public class InternalAPI {
    /**
     * A plain HashMap with no locking of its own; registering the same platform again replaces the
     * earlier module.
     */
    private static final Map<String, TLSdkAbsLogin> loginModules = new HashMap<>();
    private static final String PAYLOAD_PREFS = "tr_sdk_payload";

    static void registerLoginModule(String platform, TLSdkAbsLogin login) {
        loginModules.put(platform, login);
    }

    /**
     * The login module registered under the platform name ("Facebook", ..), or null.
     */
    public static TLSdkAbsLogin getLoginModule(String platform) {
        return loginModules.get(platform);
    }

    static Collection<TLSdkAbsLogin> getLoginModules() {
        // Returns the map's live values view rather than a copy, so later registrations show up in
        // it.
        return loginModules.values();
    }

    public static void runOnUIThread(Runnable runnable) {
        // Creates a new Handler on the main looper on each call; the runnable is queued, so it
        // runs later even when this is called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Keeps an order's payload under its product id until the purchase is consumed.
     */
    public static void savePayload(Context context, String productId, String payload) {
        // apply() writes asynchronously, so the call returns before the value reaches disk; a
        // second save for the same product id overwrites the first.
        context.getSharedPreferences(PAYLOAD_PREFS, Context.MODE_PRIVATE).edit().putString(productId, payload).apply();
    }

    public static String getPayload(Context context, String productId) {
        // Null when nothing was saved for the product id or the entry was already removed.
        return context.getSharedPreferences(PAYLOAD_PREFS, Context.MODE_PRIVATE).getString(productId, null);
    }

    public static void removePayload(Context context, String productId) {
        context.getSharedPreferences(PAYLOAD_PREFS, Context.MODE_PRIVATE).edit().remove(productId).apply();
    }

    /**
     * The ONE store licence key (base64 X.509 RSA public key) the app ships as a string resource.
     */
    public static String getOneStoreKey() {
        // Reads the resource by name through the context kept in SdkContext, so init must have set
        // SdkContext.context first.
        return ResourcesUtils.getString("turing_sdk_onestore_public_key", SdkContext.getInstance().context);
    }

    /**
     * Asks the SDK's server to deliver a ONE store purchase; its state 1 means delivered.
     */
    public static void postOneStoreRequest(PurchaseData purchaseData, ApiCallback callback) {
        // The common parameters go in first and the purchase fields after them, so a common key
        // with the same name is overwritten by the purchase value.
        HashMap<String, String> params = ApiClient.getInstance().addCommonParams(new HashMap<String, String>());
        params.put("p_id", purchaseData.getPid());
        params.put("goods_id", purchaseData.getGoodsId());
        params.put("order_id", purchaseData.getOrderId());
        params.put("currency", purchaseData.getCurrency());
        params.put("cost", purchaseData.getCost());
        params.put("signature", purchaseData.getSignature());
        params.put("original_json", purchaseData.getOriginalJson());
        params.put("gg_order_id", purchaseData.getGg_orderId());
        ApiClient.getInstance().postSignedJson(ApiUrls.onestoreAppUrl, params, callback);
    }
}
