package com.onestore.iap.api;

// Stand-in for ONE store's IAP library (no registry serves it): a purchase, its data as the JSON
// text the store signed, and that signature.
public class PurchaseData {
    private final String orderId;
    private final String productId;
    private final String purchaseId;
    private final String developerPayload;
    private final String purchaseData;
    private final String signature;

    public PurchaseData(String orderId, String productId, String purchaseId, String developerPayload,
                 String purchaseData, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * ONE store's PurchaseData also has getters such as getPurchaseTime and getPackageName; here
     * those values exist only inside this signed JSON.
     */
    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
