package com.onestore.iap.api;

// Stand-in for ONE store's IAP library (no registry serves it): the product types the SDK names.
public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
