/*
 * Adds camel-case accessors to OrderData that read and write its snake-case fields. A purchase
 * record can then be handled with the names the ONE store pay code uses, while the data itself
 * stays in OrderData.
 */
package com.brabevio.sdk.oversea.onestore.pay.entity;

import com.brabevio.sdk.oversea.core.common.entity.OrderData;

/**
 * The order a ONE store purchase pays for, kept as JSON under its product id until the purchase is
 * delivered: an OrderData under the names OneStorePayManager uses.
 */
public class PayOrderRecord extends OrderData {

    public String getProductId() {
        return getProduct_id();
    }

    public void setProductId(String productId) {
        setProduct_id(productId);
    }

    public String getOrderId() {
        return getOrder_id();
    }

    public void setOrderId(String orderId) {
        setOrder_id(orderId);
    }

    /**
     * Price has no field of its own: it is OrderData's amount, so setPrice and setAmount change
     * the same value.
     */
    public String getPrice() {
        return getAmount();
    }

    public void setPrice(String price) {
        setAmount(price);
    }

    public String getProductName() {
        return getProduct_name();
    }

    public void setProductName(String productName) {
        setProduct_name(productName);
    }
}
