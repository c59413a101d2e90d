/*
 * Supplies the parameters of a payment on request.
 */
package com.vivo.unionpay.sdk.open;

import java.util.Map;

/**
 * Gives the parameters of one payment; the map must be mutable (pay type 1 adds to it).
 */
public interface PayCallback {
    Map<String, String> getPayParams();
}
