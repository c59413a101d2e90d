/*
 * Receives the status that ends one payment.
 */
package com.vivo.unionpay.sdk.open;

/**
 * The caller's payment result, as the pay app reports it (2 when the pay app could not be had).
 */
public interface PayListener {
    void onPayResult(int status);
}
