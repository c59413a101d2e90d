package com.onestore.iap.api;

// Stand-in for ONE store's IAP library (no registry serves it): an error the store answers with.
public class IapResult {
    private final int code;
    private final String description;

    public IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", description=" + description + "}";
    }
}
