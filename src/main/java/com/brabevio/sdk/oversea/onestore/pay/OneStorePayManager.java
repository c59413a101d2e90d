/*
 * Runs OneStore in-app payments through one instance that keeps the current order in fields shared
 * by every callback. initialize creates the purchase helper, connects it and routes activity
 * results to it. pay copies the order, marks a purchase as in progress, and launches the store
 * flow once billing is confirmed, or reconnects first. A successful purchase is checked against a
 * saved payload and its signature, consumed, and sent to the server for delivery. Leftover
 * purchases found by a query are verified and delivered using order details stored per product ID.
 */
package com.brabevio.sdk.oversea.onestore.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.PurchaseData;
import com.brabevio.sdk.oversea.core.api.InternalAPI;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.callback.Callback;
import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.pay.TLSdkAbsPay;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;
import com.brabevio.sdk.oversea.onestore.pay.entity.PayOrderRecord;
import com.brabevio.sdk.oversea.onestore.purchase.OneStorePurchaseHelper;
import com.brabevio.sdk.oversea.onestore.purchase.PurchaseSignatureVerifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneStorePayManager extends TLSdkAbsPay implements Handler.Callback {
    /**
     * Used both to register the result handler and to launch the purchase, so store results return
     * to the helper.
     */
    private static final int payRequestCode = RequestCodeOffset.OneStorePay.toRequestCode();

    private static OneStorePayManager instance = null;
    private OneStorePurchaseHelper helper;
    private TSdkCallback callback;

    private Activity activity;
    private OrderData orderData;

    private String logTag = "TROneStorePayImpl";

    /**
     * Set from the order in pay; when true, tracked revenue is divided by 100.
     */
    private boolean isBranch = false;
    /**
     * True from the start of pay until notifyResult reports any outcome. It decides whether a
     * reconnect or a finished consume launches the purchase again, and whether an update prompt is
     * shown.
     */
    private boolean inPurchaseFlow = false;

    private OneStorePayManager() {
        new Handler(Looper.myLooper(), this);
    }

    public static OneStorePayManager getInstance() {
        synchronized (OneStorePayManager.class) {
            if (instance == null) {
                instance = new OneStorePayManager();
            }
            return instance;
        }
    }

    /**
     * Order details of the purchase being handled. pay fills them from OrderData, and
     * restoreOrderInfo or loadInAppPurchases overwrite them from a stored record, so
     * notifyServerDelivery reports whichever values were set last.
     */
    private int pid;
    private String productId;
    private String orderId;
    private String amount;
    private String currency;
    private String productName;
    private int sid;
    private String roleName;
    /**
     * Order ID shown in the toast from notifyResult; set in pay and again when a delivery is
     * posted.
     */
    private String lastOrderId;

    private String account;

    /**
     * Serializes the order fields into a PayOrderRecord JSON string. launchPurchaseFlow stores it
     * under the product ID so that restoreOrderInfo and loadInAppPurchases can rebuild the order
     * later.
     */
    private String buildPayloadJson(String account, int pId, String orderId, String productId,
                                    String productName, String price,
                                    String cointype, int sid, String roleName) {
        PayOrderRecord payOrderRecord = new PayOrderRecord();

        payOrderRecord.setProductId(productId);
        payOrderRecord.setOrderId(orderId);
        payOrderRecord.setPrice(price);
        payOrderRecord.setCurrency(cointype);
        payOrderRecord.setPid(pId);
        payOrderRecord.setProductName(productName);
        payOrderRecord.setSid(sid);
        payOrderRecord.setRoleName(roleName);
        payOrderRecord.setAccount(account);
        Gson gson = new Gson();
        return gson.toJson(payOrderRecord);
    }

    /**
     * Turns a store error code into a user message. Code 36 reconnects through startSetup and code
     * 7 queries purchases again; neither sends a report. Code 1 uses the cancel text. Codes 2–6
     * and 8–12 append the code to the generic error text, so 4 gives the error text followed by "
     * :4". Any other code keeps the store's message.
     */
    private void notifyPayError(int resultCode, int errCode, String errMessage) {
        String message = errMessage;
        if (errCode == 36) {
            startSetup();
            return;
        } else if (errCode == 1) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_cancel", activity);
        } else if (errCode == 2) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "2";
        } else if (errCode == 3) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "3";
        } else if (errCode == 4) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "4";
        } else if (errCode == 5) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "5";
        } else if (errCode == 6) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "6";
        } else if (errCode == 7) {
            notifySupplementDelivery();
            return;
        } else if (errCode == 8) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "8";
        } else if (errCode == 9) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "9";
        } else if (errCode == 10) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "10";
        } else if (errCode == 11) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "11";
        } else if (errCode == 12) {
            message = ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + " :" + "12";
        }
        notifyResult(resultCode, null, message);
    }


    /**
     * Clears the purchase flag for every outcome and shows a toast for every code except 5001 and
     * 5010. For 5006, the toast reads as the message followed by "(" + the order label +
     * lastOrderId + ")". The result is passed on only when a callback is set.
     */
    private void notifyResult(int resultCode, String data, final String message) {

        if (inPurchaseFlow) {
            inPurchaseFlow = false;
        }

        if (resultCode != 5001 && resultCode != 5010) {
            ToastUtils.showLong(message + "(" + ResourcesUtils.getString("turing_sdk_text_order", activity) + lastOrderId + ")");
        }

        if (callback != null) {
            callback.onResult(new SDKResult(resultCode, data, message));
        }
    }


    /*once the item has been purchased, send it to be consumed*/
    private void consumeItem(PurchaseData purchase) {
        // Hands the purchase to the helper for consumption, and consumeListener receives the
        // result. If dispose has cleared the helper, it only logs.
        LogUtils.e(logTag + "consumeItem() :: getProductId - " + purchase.getProductId() + " getPurchaseId -" + purchase.getPurchaseId());

        if (null == helper) {
            LogUtils.e(logTag + "mIabHelper is not initialized");
            LogUtils.d("OneStore consume fail,mIabHelper is not initialized");
            return;
        }
        helper.consumePurchase(purchase, consumeListener);
    }

    /**
     * Rebuilds the order fields from the JSON record saved under the product ID at launch, then
     * sends a pay tracking event. When isBranch is set the price is divided by 100, so "199"
     * becomes "1.99". USD_Cent is reported as USD.
     */
    private void restoreOrderInfo(String itemId) {
        String payload = getPayload(itemId);

        PayOrderRecord payLedRecord = new Gson().fromJson(payload, PayOrderRecord.class);
        pid = payLedRecord.getPid();
        productId = payLedRecord.getProductId();
        orderId = payLedRecord.getOrderId();
        amount = payLedRecord.getPrice();
        currency = payLedRecord.getCurrency();
        productName = payLedRecord.getProductName();
        sid = payLedRecord.getSid();
        roleName = payLedRecord.getRoleName();

        account = payLedRecord.getAccount();

        Map<String, Object> afParams = new HashMap<>();
        afParams.put("revenue", isBranch ? String.valueOf(Double.valueOf(amount).doubleValue() / 100) : amount);
        afParams.put("currency", "USD_Cent".equals(currency) ? "USD" : currency);
        afParams.put("content_type", "Android_OneStore");
        afParams.put("order_id", orderId);
        afParams.put("goods_id", productId);
        afParams.put("account", account);
        TrackManager.getInstance().trackPayEvent(afParams);
    }

    private void savePayload(String itemId, String payload) {
        InternalAPI.savePayload(activity, itemId, payload);
    }

    /**
     * For each queried purchase whose signature verifies, loads the stored order record if there
     * is one, otherwise keeping the current fields, and then posts the delivery. A record that
     * fails to parse is only printed, and delivery still goes ahead. Purchases that fail
     * verification are skipped without any report.
     */
    private void loadInAppPurchases(List<PurchaseData> purchases) {
        LogUtils.i(logTag + "onLoadPurchaseInApp() :: purchaseDataList - " + purchases.toString());
        boolean verifySignatureStatus;
        for (PurchaseData purchase : purchases) {
            verifySignatureStatus = verifySignature(purchase);
            if (verifySignatureStatus) {
                try {
                    String payload = getPayload(purchase.getProductId());
                    if (payload != null) {
                        PayOrderRecord payLedRecord = new Gson().fromJson(payload, PayOrderRecord.class);
                        pid = payLedRecord.getPid();
                        productId = payLedRecord.getProductId();
                        orderId = payLedRecord.getOrderId();
                        amount = payLedRecord.getPrice();
                        currency = payLedRecord.getCurrency();
                        productName = payLedRecord.getProductName();
                        sid = payLedRecord.getSid();
                        roleName = payLedRecord.getRoleName();
                        account = payLedRecord.getAccount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyServerDelivery(purchase);
            }
        }
    }

    private String getPayload(String productId) {
        return InternalAPI.getPayload(activity, productId);
    }

    /**
     * Generates a developer payload and commits it to preferences for isValidPayload, then stores
     * the order JSON under the product ID. Only after both records exist does it launch the store
     * UI, so a result can never arrive before them.
     */
    private void launchPurchaseFlow() {
        String payload = PurchaseSignatureVerifier.generatePayload();
        savePayloadToPrefs(payload);
        String deployPayload = buildPayloadJson(account, pid, orderId, productId,
                productName, amount, currency, sid, roleName);
        savePayload(productId, deployPayload);
        helper.launchPurchaseFlow(activity, payRequestCode, productId, productName, payload, purchaseListener);
    }

    /**
     * Copies the current order fields, plus the store's signature, receipt JSON and order ID, into
     * the core PurchaseData. It starts consumption and posts to the server without waiting for the
     * consume result. A ret of 1 reports 5010; any other ret, or a network failure, reports 5006.
     */
    private void notifyServerDelivery(PurchaseData purchase) {
        com.brabevio.sdk.oversea.core.common.entity.PurchaseData purchaseData = new com.brabevio.sdk.oversea.core.common.entity.PurchaseData();
        purchaseData.setGoodsId(productId);
        purchaseData.setOrderId(orderId);
        purchaseData.setCurrency(currency);
        purchaseData.setCost(amount);
        purchaseData.setPid("" + pid);
        purchaseData.setSignature(purchase.getSignature());
        purchaseData.setOriginalJson(purchase.getPurchaseData());
        purchaseData.setGg_orderId(purchase.getOrderId());
        // Set here so the toast for this delivery shows the order being delivered, which may be
        // one restored from storage.
        lastOrderId = orderId;

        String developerPayload = purchase.getDeveloperPayload();
        LogUtils.d(logTag + "developerPayload -->" + developerPayload);

        consumeItem(purchase);

        InternalAPI.postOneStoreRequest(purchaseData, new ApiCallback() {
            @Override
            public void onFailure(Throwable t) {
                LogUtils.d(logTag + "doNotifyDelivery Fail -->" + t.getMessage());
                notifyResult(5006, null, "doNotifyDelivery Fail -->" + t.getMessage());
            }

            @Override
            public void onSuccess(int code, ResponseDate data) {
                LogUtils.d(logTag + "发货回调--》" + data);
                boolean flag = data.getRet() == 1;
                if (flag) {
                    LogUtils.d(logTag + "doNotifyDelivery Success");
                    notifyResult(5010, null, "doNotifyDelivery Success");
                } else {
                    LogUtils.d(logTag + "doNotifyDelivery Fail -->" + data.getMsg());
                    notifyResult(5006, null, "doNotifyDelivery Fail -->" + data.getMsg());
                }
            }
        });
    }

    /*query the purchase to see if they was successfully fetched*/
    private void queryPurchases() {

        // Results arrive in queryListener.
        helper.queryPurchases(queryListener);
    }

    /**
     * Passes the raw purchase JSON and its signature to PurchaseSignatureVerifier.
     */
    private boolean verifySignature(PurchaseData purchase) {
        return PurchaseSignatureVerifier.verify(purchase.getPurchaseData(), purchase.getSignature());
    }

    /**
     * Passes only on an exact match with the value last committed by launchPurchaseFlow, so each
     * new launch makes older payloads fail. Activity.getPreferences scopes the stored value to the
     * current activity class.
     */
    private boolean isValidPayload(String payload) {
        SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        String currentPayload = prefs.getString("PAYLOAD", "");
        LogUtils.d(logTag + "isValidPayload saved payload ::" + currentPayload);
        LogUtils.d(logTag + "isValidPayload server payload ::" + payload);
        return currentPayload.equals(payload);
    }

    private void removePayload(String productId) {
        InternalAPI.removePayload(activity, productId);
    }

    /**
     * commit writes synchronously, so the payload is stored before the purchase flow starts.
     */
    private void savePayloadToPrefs(String payload) {

        SharedPreferences.Editor edition = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        edition.putString("PAYLOAD", payload);
        edition.commit();
    }

    /**
     * Must run before pay. It creates the helper with the key from InternalAPI, stores the
     * callback, starts connecting, and registers the handler that passes results for the pay
     * request code to the helper. Calling it again replaces the helper.
     */
    public void initialize(Activity activity, TSdkCallback cb) {
        this.activity = activity;
        String publicKey = InternalAPI.getOneStoreKey();
        LogUtils.d("onestoreKey -->" + publicKey);
        // init onestore helper
        helper = new OneStorePurchaseHelper(activity, publicKey);
        this.callback = cb;
        startSetup();

        TLCallbackManager.getInstance().registerCallbackImpl(payRequestCode, new Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                helper.handleActivityResult(resultCode, data);
                return true;
            }
        });
    }

    /**
     * Sends a failed-pay tracking event for the order; a null order sends nothing. Revenue is
     * divided by 100 when pid is 33 or isBranch is set, so "500" gives "5.0". USD_Cent becomes USD
     * and RMB becomes CNY.
     */
    public void reportPayFailed(OrderData failedOrder) {
        if (failedOrder != null) {
            String cur = failedOrder.getCurrency();
            String cost = failedOrder.getAmount();


            Map<String, Object> afParams = new HashMap<>();
            afParams.put("revenue", pid == 33 || isBranch ? String.valueOf(Double.valueOf(cost).doubleValue() / 100) : cost);

            if ("USD_Cent".equals(cur)) {
                cur = "USD";
            } else if ("RMB".equals(cur)) {
                cur = "CNY";
            }
            afParams.put("currency", cur);
            afParams.put("content_type", "Android_GG");
            afParams.put("order_id", failedOrder.getOrder_id());
            afParams.put("goods_id", failedOrder.getProduct_id());
            afParams.put("role_name", failedOrder.getRoleName());
            TrackManager.getInstance().trackPayFailedEvent(afParams);
        }
    }

    /**
     * Connects the helper. On connect it resumes a pending purchase if pay set the flag; otherwise
     * it queries for purchases that still need delivery. A disconnect clears the flag, and an
     * update-required error opens the update flow only while a purchase is pending.
     */
    public void startSetup() {
        LogUtils.d(logTag + " startSetup()");
        helper.connect(new OneStorePurchaseHelper.ConnectionCallback() {
            @Override
            public void onConnected() {
                LogUtils.d(logTag + " startSetup() --->onConnected");
                if (inPurchaseFlow) {
                    launchPurchaseFlow();
                } else {
                    queryPurchases();
                }
            }

            @Override
            public void onDisconnected() {
                LogUtils.d(logTag + " startSetup() --->onDisconnected");
                inPurchaseFlow = false;
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtils.d(logTag + " startSetup() --->onErrorNeedUpdateException -->mIsInPurchaseFlow :" + inPurchaseFlow);
                if (inPurchaseFlow) {
                    helper.launchUpdateFlow(activity);
                }
            }
        });
    }

    /**
     * Releases and clears the helper. After this, pay answers 5002 and consumeItem only logs until
     * initialize runs again.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (null != helper) {
            helper.dispose();
            helper = null;
        }
    }


    /**
     * On success, first restores the order and reports 5001, which also clears the purchase flag.
     * It then answers 5006 for a mismatched payload or a bad signature, and otherwise posts the
     * delivery. On error, it sends a failed-pay event and passes the code to notifyPayError as
     * 5002.
     */
    OneStorePurchaseHelper.PurchaseFlowCallback purchaseListener = new OneStorePurchaseHelper.PurchaseFlowCallback() {
        @Override
        public void onSuccess(PurchaseData purchase) {
            restoreOrderInfo(purchase.getProductId());

            notifyResult(5001, null, "OneStore pay success");

            if (!isValidPayload(purchase.getDeveloperPayload())) {
                LogUtils.d(logTag + "launchPurchaseFlowAsync onSuccess, Payload is not valid.");
                notifyResult(5006, null, "launchPurchaseFlowAsync onSuccess, Payload is not valid.");
                return;
            }
            boolean signature = verifySignature(purchase);
            LogUtils.d(logTag + "onSuccess() :: verifyPurchase " + signature);
            if (signature) {
                notifyServerDelivery(purchase);
            } else {
                LogUtils.e(logTag + "launchPurchaseFlowAsync onSuccess, Signature is not valid.");
                notifyResult(5006, null, "launchPurchaseFlowAsync onSuccess, Signature is not valid.");
            }
        }

        @Override
        public void onError(int errCode, String message) {
            reportPayFailed(orderData);
            notifyPayError(5002, errCode, message);
        }
    };

    /**
     * Queries owned purchases again so that unconsumed ones are verified and delivered; error code
     * 7 also leads here.
     */
    @Override
    public void notifySupplementDelivery() {
        queryPurchases();
    }

    /**
     * Copies the order into the fields and keeps the previous activity when null is passed. With
     * no helper it answers 5002 at once. Otherwise it sets the purchase flag and launches once
     * billing support is confirmed; if that check fails, it reconnects through startSetup, whose
     * onConnected launches because the flag is set.
     */
    @Override
    public void pay(Activity activity, OrderData data, TSdkCallback callback) {
        if (activity != null) {
            this.activity = activity;
        }
        isBranch = data.isBranch();
        this.callback = callback;
        this.orderData = data;

        pid = data.getPid();
        productId = data.getProduct_id();
        orderId = data.getOrder_id();
        amount = data.getAmount();
        currency = data.getCurrency();
        productName = data.getProduct_name();
        sid = data.getSid();
        roleName = data.getRoleName();
        lastOrderId = data.getOrder_id();

        account = data.getAccount();
        LogUtils.d(logTag + "oneStore pay.");
        if (helper == null) {
            callback.onResult(new SDKResult(5002, null, "IabHelper is null"));
        } else {
            inPurchaseFlow = true;

            helper.checkBillingSupported(new OneStorePurchaseHelper.BillingSupportedCallback() {
                @Override
                public void onSuccess() {
                    launchPurchaseFlow();
                }

                @Override
                public void onError(int errCode, String message) {
                    startSetup();
                }
            });
        }

    }

    /**
     * After a consume, removes the stored order record for that product. If the purchase flag is
     * still set, the pending purchase is launched again; this happens when error 7 during a
     * purchase led here through a query, since that path never clears the flag. Consume errors are
     * only logged.
     */
    OneStorePurchaseHelper.ConsumeCallback consumeListener = new OneStorePurchaseHelper.ConsumeCallback() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LogUtils.d("OneStore consume success");
            removePayload(purchaseData.getProductId());
            if (inPurchaseFlow) {
                launchPurchaseFlow();
            }
        }

        @Override
        public void onError(int errCode, String message) {
            LogUtils.d("OneStore consume fail," + message);
        }
    };

    /**
     * Delivers the in-app purchases a query returns; AUTO product results are only logged. Error 7
     * queries again through notifySupplementDelivery, and other errors are only logged.
     */
    OneStorePurchaseHelper.QueryPurchasesCallback queryListener = new OneStorePurchaseHelper.QueryPurchasesCallback() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            // purchases 정보를 수신한 경우
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                loadInAppPurchases(purchaseDataList);
            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                LogUtils.e("mQueryOrderListener onSuccess -->ProductType.AUTO");
            }
        }

        @Override
        public void onError(int errCode, String message) {
            if (errCode == 7) {
                notifySupplementDelivery();
            } else {
                // onError 에 따른 에러 처리
                LogUtils.e(logTag + "onError -->" + "code ：" + errCode + ",msg :" + message);
            }
        }
    };


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
