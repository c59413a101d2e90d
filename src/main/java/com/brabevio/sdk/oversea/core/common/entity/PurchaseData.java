/*
 * A mutable holder that is filled one field at a time from a completed store purchase before it is
 * sent. Every value is a string, cost and pid included.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A store purchase as it is sent to the SDK's server for delivery.
 */
public class PurchaseData {
    private String goodsId;
    private String orderId;
    private String currency;
    /**
     * cost is free text, so its format, cents or a decimal, is whatever the caller sets.
     */
    private String cost;
    /**
     * Kept as a string, unlike OrderData's int pid, so a pid of 7 must be set as "7".
     */
    private String pid;
    private String signature;
    private String originalJson;
    /**
     * gg_orderId is held apart from orderId, and neither setter checks or converts its value.
     */
    private String gg_orderId;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getGg_orderId() {
        return gg_orderId;
    }

    public void setGg_orderId(String gg_orderId) {
        this.gg_orderId = gg_orderId;
    }
}
