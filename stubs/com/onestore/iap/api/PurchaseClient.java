package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Stand-in for ONE store's purchase client (no registry serves it): a store on this device that
// answers on the main thread. A purchase stays UNPAID unless a test calls payNextPurchase() first.
public class PurchaseClient {
    // The stand-in store's signing key; the app ships its public half (turing_sdk_onestore_public_key).
    private static final String STORE_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDbpMAtu/wrad0mWPhlgMmaiEAt7gsplXUxdNoLVU1e0RH3j9gy1AtMte5gGFRfTomfYER3U9c9GJhb+BInTUwDJ6FX5r6THlvuwXvsjhbFAzWn8NLTxHGsuSN4J9eTGp7XFOXvfu6v8SbWAzECE47D+slA+LzosaQK2X3DIBjreGftzZ29MUG+Xu6IwT5h5JFbQreSZ8jTEA0Wsux2t3fCSL6eBGoplQtvC8QgEm6M1Rpor5KEQfA9a70JiI9FA+92Qm7CnYHitHLYjp00/HpY0QZ0aZSPNDDoxXTm0I2eM6w/ylidgcB8c55OvwFAGofgTHuW+Sa/CZmStBtzIOmHWkMTBNNVzmREV0BSxmMetVYMJWNsvqpGQNiHZp68aZcloYJ/fpRitbtMJGrWD9Mu3egckO2Ql5a/8vw10mok0nHlc6wvC1IedTUcGt5gfnT+ALqY7V9d0CqFGLOt9YTAk//QRWKkhkBo9Sp/Rj1OMPtZXTatzgJxQawCcu4lvQlHoRkuJw0Bm5IOuiVcWZIOpRmKWm91cnfg3vNoekEOrvMypRxrLqS/x+6YZNZZEbEz5DdLqWLO+YgQk6XcKfOQfrDliiFplqbGKRvforsKolmpPtq8G9UIzcPhnnbPTP+cB0/Ol/pbD0HDHMIs6KSvQiZ0MpJDDE1J92wr8WXsgW3QyTcR2tgkrMWYlKD3hDOxGXZiHQHh242sR229PbbUHNjvzwxlQfjAJBE8bL8Ivx1ojBlEC7r0cGEneAr55i9BweRKWAKIpCh8SZeSm4OaarbN6ZQqGloEIWl1RSyT/vVZaBs8t8YPaDoahKjMWaNOhNbrM7BIYToddlhIokHaNN21uEcLzLtJ9krQ5TFXxCDugJtFNf09Knje5f48tltVdGDouAWkoDZtWvf1bOndBIh2O1gKFFmsvJ6YzJHT5YRJVG/A2C02clG7HBuvpNNZyN3knOhXsvxMB6m0b2wbcRh49OEE57zAEMiSNVYHGoE9HY42Pgfu35g4800+mClSzoHdYDgGVfmctdrYerh05YRBaUsli6j7n6LPjgRj1epc4pN5CP1lvRHuswx4zFt+StSTxP3Vgv4REVI9aZrrT9Zq6dRa6tnmX+0P0A0FxdR0CWbThsXZZyr1KUDRQ5jC/A9m6ZOjmnOYyMXa321LxB6uDIZfOMLz7Hszq8Hqier86Q5LP/uePluvosiI/n3f3PDKVdZITDWUhmoQxXrEk+nKjrjRR76rN+qBM/e8NBQSTFVXXvPN32kIMh5OgbPyKVv5RQPfepFOrNrBDURKHVmoOcTMA6qj71C3+cY5jys3WCG1UB0d8l9OX4FsKnlsfdvb11BtSnRiG7UbAB4gLJCY2UQ9wtqget8o4F+9JNeNU1MzxSRzQrSNPXoQK6UPCQB7OTdUDqS8s84Gz8y3XJFJkQxmK0TJ46zs0xAYB2j4s++rpfTHEHf1Me5/GcPLEQc+Gx1oE48/1jXN8l1AUyj42qxTdpqXaFtSF16V2Pjy2aMwleCpnbsZnob9/wGCXTQNzPo7yWKxkUPp9SqtdB8RM5IlIhymq1sp";
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static boolean payNext;
    private static int orderCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchases, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public PurchaseClient(Context context, String publicKey) {
    }

    /**
     * Test control: the next purchase is paid.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        // The stand-in store is always installed and up to date.
    }

    /**
     * Binds to no store service, where ONE store's client binds to the store app's service first:
     * onConnected always follows on the main thread, and onDisconnected and
     * onErrorNeedUpdateException are never called.
     */
    public void connect(ServiceConnectionListener listener) {
        handler.post(() -> {
            connected = true;
            listener.onConnected();
        });
    }

    /**
     * Only clears the flag, where ONE store's client unbinds its service; answers still queued on
     * the handler then report onErrorRemoteException.
     */
    public void terminate() {
        connected = false;
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        answer(listener, listener::onSuccess);
    }

    /**
     * Hands back every owned purchase whatever productType is asked for, while ONE store lists
     * only purchases of that type.
     */
    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        answer(listener, () -> listener.onSuccess(new ArrayList<>(owned), productType));
    }

    /**
     * Opens no payment screen, unlike ONE store's flow; activity serves only for its package name,
     * and requestCode, productName, productType, gameUserId and promotionApplicable are ignored.
     */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload,
                                        String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        answer(listener, () -> {
            if (!payNext) {
                listener.onError(new IapResult(9, "purchase not paid"));
                return;
            }
            payNext = false;
            PurchaseData purchase = sign(activity.getPackageName(), productId, devPayload);
            owned.add(purchase);
            listener.onSuccess(purchase);
        });
    }

    public void consumeAsync(int apiVersion, PurchaseData purchase, ConsumeListener listener) {
        answer(listener, () -> {
            if (owned.remove(purchase)) {
                listener.onSuccess(purchase);
            } else {
                listener.onError(new IapResult(8, "item not owned"));
            }
        });
    }

    /**
     * Succeeds at once with no login screen, where ONE store's flow opens one on the given
     * activity.
     */
    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        answer(listener, listener::onSuccess);
    }

    /**
     * The stand-in store answers through the listeners and starts no screen, so no activity result
     * is its own.
     */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public boolean handleLoginData(Intent data) {
        return false;
    }

    private void answer(ErrorListener listener, Runnable answer) {
        handler.post(() -> {
            if (connected) {
                answer.run();
            } else {
                listener.onErrorRemoteException();
            }
        });
    }

    private static PurchaseData sign(String packageName, String productId, String devPayload) {
        try {
            String orderId = "ONESTORE" + (++orderCount);
            String purchaseId = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseId", purchaseId)
                    .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", devPayload).toString();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(STORE_PRIVATE_KEY, Base64.DEFAULT))));
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return new PurchaseData(orderId, productId, purchaseId, devPayload, json,
                    Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
