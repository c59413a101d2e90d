/*
 * Wraps the ONE store billing client so that callers work with plain callback interfaces instead
 * of the library's listeners. connect must run first, because it creates the PurchaseClient that
 * the login, purchase, consume, query and billing-check calls use. Each of those calls stores the
 * caller's callback in a field and then starts the async request with a shared listener, which
 * logs the outcome and forwards it. Each callback kind has only one field, so a second call of the
 * same kind replaces the callback that any pending result of the first will reach.
 */
package com.brabevio.sdk.oversea.onestore.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.List;

public class OneStorePurchaseHelper {
    // Debug tag, for logging
    static private String logTag = "OneStore IabHelper :";
    /**
     * Fixed to in-app products and used for both purchase flows and purchase queries, so no other
     * product type is requested.
     */
    public static final String productType = IapEnum.ProductType.IN_APP.getType();
    private PurchaseClient client;
    private Activity activity;
    private String publicKey;

    /**
     * Each callback field holds the most recent caller for its kind of call and is read by the
     * matching listener below. It stays null until that method has run once.
     */
    private ConnectionCallback connectionCallback;
    private QueryPurchasesCallback queryCallback;
    private PurchaseFlowCallback purchaseCallback;
    private LoginCallback loginCallback;
    private ConsumeCallback consumeCallback;
    private BillingSupportedCallback billingCallback;

    /**
     * Passed as the first argument of every PurchaseClient call.
     */
    private int apiVersion = 5;
    /**
     * Overwritten by billingListener on every result of checkBillingSupported.
     */
    private boolean billingSupported;
    /**
     * When true, a report of an outdated ONE store client also launches the update or install
     * flow. It starts false.
     */
    private boolean updateFlowEnabled = false;

    /**
     * Only stores the arguments and passes the key to PurchaseSignatureVerifier; no client exists
     * until connect is called.
     */
    public OneStorePurchaseHelper(Activity act, String key) {
        activity = act;
        publicKey = key;
        PurchaseSignatureVerifier.setPublicKey(key);
    }

    /**
     * Receives the connection events of the client created in connect and relays them to
     * connectionCallback.
     */
    PurchaseClient.ServiceConnectionListener connectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            LogUtils.d(logTag + "Service connected");
            connectionCallback.onConnected();
        }

        @Override
        public void onDisconnected() {
            LogUtils.d(logTag + "Service disconnected");
            connectionCallback.onDisconnected();
        }

        @Override
        public void onErrorNeedUpdateException() {

            LogUtils.e(logTag + "connect onError, " + "需要更新ONE store客户端 ");
            connectionCallback.onErrorNeedUpdateException();
            // The caller is notified first, and the update flow starts afterwards, only when
            // updateFlowEnabled is set.
            if (updateFlowEnabled) {
                PurchaseClient.launchUpdateOrInstallFlow(activity);
            }
        }
    };

    /**
     * Each outcome sets billingSupported before the caller is notified, so the flag already
     * matches when the callback runs.
     */
    PurchaseClient.BillingSupportedListener billingListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {
            billingSupported = true;
            billingCallback.onSuccess();
            LogUtils.d(logTag + "isBillingSupportedAsync onSuccess");
        }

        @Override
        public void onError(IapResult result) {
            billingSupported = false;
            LogUtils.e(logTag + "isBillingSupportedAsync onError, " + result.toString());
            // The library result code is passed through, and that same number as text is used as
            // the message.
            billingCallback.onError(result.getCode() ,""+result.getCode());

        }

        @Override
        public void onErrorRemoteException() {
            billingSupported = false;
            LogUtils.e(logTag + "isBillingSupportedAsync onError, " + "无法连接ONE store服务");
            // Across the billing, query, purchase and consume listeners, 33 follows a remote
            // exception, 34 a security exception and 35 a need-update exception, each with a
            // localized message.
            billingCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store",activity));
        }

        @Override
        public void onErrorSecurityException() {
            billingSupported = false;
            LogUtils.e(logTag + "isBillingSupportedAsync onError, " + "应用状态异常下请求支付");
            billingCallback.onError(34, ResourcesUtils.getString("turing_sdk_text_app_exception",activity));
        }

        @Override
        public void onErrorNeedUpdateException() {
            billingSupported = false;
            LogUtils.e(logTag + "isBillingSupportedAsync onError, " + "需要更新ONE store客户端");
            billingCallback.onError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store",activity));
        }
    };

    /**
     * Relays the results of queryPurchases, with productType forwarded exactly as the library
     * reports it.
     */
    PurchaseClient.QueryPurchaseListener queryListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchases, String productType) {
            LogUtils.d(logTag + "queryPurchasesAsync onSuccess, " + purchases.toString());
            queryCallback.onSuccess(purchases, productType);
        }

        @Override
        public void onError(IapResult result) {
            LogUtils.e(logTag + "queryPurchasesAsync onError, " + result.toString());
            // Unlike the billing listener, this passes the full result text as the message.
            queryCallback.onError(result.getCode(), result.toString());

        }

        @Override
        public void onErrorRemoteException() {
            LogUtils.e(logTag + "queryPurchasesAsync onError, " + "无法连接ONE store服务");
            queryCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store",activity));
        }

        @Override
        public void onErrorSecurityException() {
            LogUtils.e(logTag + "queryPurchasesAsync onError, " + "应用状态异常下请求支付");
            queryCallback.onError(34, ResourcesUtils.getString("turing_sdk_text_app_exception",activity));
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtils.e(logTag + "queryPurchasesAsync onError, " + "需要更新ONE store客户端 ");
            queryCallback.onError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store",activity));
        }
    };

    /**
     * Relays the outcome of launchPurchaseFlow to the callback stored there.
     */
    PurchaseClient.PurchaseFlowListener purchaseListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LogUtils.d(logTag + "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
            purchaseCallback.onSuccess(purchaseData);
        }

        @Override
        public void onError(IapResult result) {
            LogUtils.e(logTag + "launchPurchaseFlowAsync onError, " + result.toString());

            purchaseCallback.onError(result.getCode(), result.toString());
        }

        @Override
        public void onErrorRemoteException() {
            LogUtils.e(logTag + "launchPurchaseFlowAsync onError, " + "无法连接ONE store服务 ");
            purchaseCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store",activity));
        }

        @Override
        public void onErrorSecurityException() {
            LogUtils.e(logTag + "launchPurchaseFlowAsync onError, " + "应用状态异常下请求支付 ");
            purchaseCallback.onError(34, ResourcesUtils.getString("turing_sdk_text_app_exception",activity));
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtils.e(logTag + "launchPurchaseFlowAsync onError, " + "需要更新ONE store客户端 ");
            purchaseCallback.onError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store",activity));
        }
    };

    /**
     * Relays the outcome of consumePurchase to the callback stored there.
     */
    PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LogUtils.d(logTag + "consumeAsync onSuccess, " + purchaseData.toString());
            consumeCallback.onSuccess(purchaseData);
        }

        @Override
        public void onError(IapResult result) {
            LogUtils.e(logTag + "consumeAsync onError, " + result.toString());
            consumeCallback.onError(result.getCode(), result.toString());
        }

        @Override
        public void onErrorRemoteException() {
            LogUtils.e(logTag + "consumeAsync onError, " + "无法连接ONE store服务");
            consumeCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store",activity));
        }

        @Override
        public void onErrorSecurityException() {
            LogUtils.e(logTag + "consumeAsync onError, " + "应用状态异常下请求支付");
            consumeCallback.onError(34, ResourcesUtils.getString("turing_sdk_text_app_exception",activity));
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtils.e(logTag + "consumeAsync onError, " + "需要更新ONE store客户端");
            consumeCallback.onError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store",activity));
        }
    };

    /**
     * Logs through android Log with logTag as the tag. Every library exception here is reported
     * with code 33, and only the message differs.
     */
    PurchaseClient.LoginFlowListener loginListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {
            Log.d(logTag, "launchLoginFlowAsync onSuccess");
            loginCallback.onSuccess();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(logTag, "launchLoginFlowAsync onError, " + result.toString());
            loginCallback.onError(result.getCode(), result.toString());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(logTag, "launchLoginFlowAsync onError, " + "无法连接ONE store服务");
            loginCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store",activity));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(logTag, "launchLoginFlowAsync onError, " + "应用状态异常下请求支付");
            loginCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_app_exception",activity));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(logTag, "launchLoginFlowAsync onError, " + "需要更新ONE store客户端 ");
            loginCallback.onError(33, ResourcesUtils.getString("turing_sdk_text_update_one_store",activity));
        }
    };

    /**
     * Does not need connect, because it calls the library's static method with the given activity.
     */
    public void launchUpdateFlow(Activity activity) {
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }

    /**
     * Requires connect to have run first, since client is used directly.
     */
    public void launchLoginFlow(Activity activity, int requestCode, LoginCallback callback) {
        loginCallback = callback;
        client.launchLoginFlowAsync(apiVersion, activity, requestCode, loginListener);
    }

    public void launchPurchaseFlow(Activity activity, int requestCode, String sku, String devPayload, String packagename, PurchaseFlowCallback callback) {
        purchaseCallback = callback;
        // Without a prior connect, the caller gets error 36 at once, before this method returns,
        // instead of a listener result.
        if (client == null) {
            callback.onError(36, "PurchaseClient == null");
        } else {
            // Always requests the fixed in-app productType, and the outcome reaches callback
            // through purchaseListener.
            client.launchPurchaseFlowAsync(apiVersion, activity, requestCode, sku, devPayload, productType, packagename, "", false, purchaseListener);
        }
    }

    public void consumePurchase(PurchaseData purchase, ConsumeCallback callback) {
        consumeCallback = callback;
        // Requires connect first; the result arrives through consumeListener.
        client.consumeAsync(apiVersion, purchase, consumeListener);
    }

    /**
     * Each call creates a new PurchaseClient and replaces the field, and connection events go to
     * the newest callback.
     */
    public void connect(ConnectionCallback callback) {
        connectionCallback = callback;
        client = new PurchaseClient(activity, publicKey);
        client.connect(connectionListener);
    }

    /**
     * 未消费过的订单
     */
    public void queryPurchases(QueryPurchasesCallback callback) {
        // Requires connect first; the result arrives through queryListener.
        queryCallback = callback;
        // Only in-app products are queried. The product type is passed through for the caller to
        // use.
        client.queryPurchasesAsync(apiVersion, productType, queryListener);
    }

    public void checkBillingSupported(BillingSupportedCallback callback) {
        billingCallback = callback;
        // Requires connect first; billingListener sets billingSupported and notifies the callback.
        client.isBillingSupportedAsync(apiVersion, billingListener);
    }


    /**
     * Before connect this only logs and returns. Otherwise it terminates the client, which stays
     * in the field.
     */
    public void dispose() {
        if (client == null) {
            LogUtils.d(logTag + "PurchaseClient is not initialized");
            return;
        }
        client.terminate();
    }

    /**
     * The first argument is compared with -1, the value of Activity.RESULT_OK. Only that value
     * passes the data to the client, and any other value reports error 37 to purchaseCallback as a
     * cancellation.
     */
    public void handleActivityResult(int requestCode, Intent data) {
        // 支付回调
        if (requestCode == -1) {
            // When handlePurchaseData returns false, only a log line is written and no callback
            // runs here.
            if (!client.handlePurchaseData(data)) {
                Log.e(logTag, "onActivityResult handlePurchaseData false ");
            }
        } else {
            Log.e(logTag, "onActivityResult user canceled");
            purchaseCallback.onError(37, ResourcesUtils.getString("turing_sdk_text_pay_cancel",activity));
        }
    }

    /**
     * Follows the same rule as handleActivityResult: -1 passes the data to handleLoginData, and
     * any other value gives loginCallback error 37.
     */
    public void handleLoginActivityResult(int requestCode, Intent data) {


        if (requestCode == -1) {
            if (!client.handleLoginData(data)) {
                Log.e(logTag, "onActivityResult handleLoginData false ");
            }
        } else {
            Log.e(logTag, "onActivityResult user canceled");
            loginCallback.onError(37, "user login canceled");
        }

    }

    // Callback interface when a purchase is finished
    public interface PurchaseFlowCallback {
        void onSuccess(PurchaseData purchaseData);

        /**
         * errorCode is either a library result code or one of the fixed codes 33 to 37 set in this
         * class.
         */
        void onError(int errorCode, String message);
    }

    public interface LoginCallback {
        void onSuccess();

        void onError(int errorCode, String message);
    }

    public interface ConsumeCallback {
        void onSuccess(PurchaseData purchaseData);

        void onError(int errorCode, String message);
    }

    public interface QueryPurchasesCallback {
        void onSuccess(List<PurchaseData> purchases, String productType);

        void onError(int errorCode, String message);
    }

    public interface ConnectionCallback {
        /**
         * Called from connectionListener once the client created in connect reports the service as
         * connected.
         */
        void onConnected();

        void onDisconnected();

        /**
         * Runs before any update flow is launched from connectionListener.
         */
        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedCallback {
        /**
         * When this runs, billingSupported has already been set to true.
         */
        void onSuccess();

        void onError(int errorCode, String message);
    }
}
